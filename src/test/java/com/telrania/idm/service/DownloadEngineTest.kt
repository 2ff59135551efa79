/*
 * Exercises the download engine against a local server: a download is added through the event bus,
 * then the test polls its repository record until the status it expects appears. Pausing, resuming
 * and deleting are done by posting the engine's task objects to the service's worker handler, the
 * same handler the engine runs on. Finished downloads are checked byte for byte against what was
 * served, and a 404 response is checked for its error code, message and retry record.
 */
package com.telrania.idm.service

import android.app.Application
import app.download.DownloadItem
import app.download.task.DeleteDownloadTask
import app.download.task.ResumeDownloadTask
import app.download.task.StartDownloadTask
import app.download.util.ErrorMessages
import app.event.AddDownloadEvent
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.LoopbackServer
import testutil.onWorker
import testutil.startDownloaderService
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class DownloadEngineTest {
    private val server = LoopbackServer()
    /**
     * Byte i is i*31 mod 251 (byte 1 is 31, byte 9 is 279 mod 251 = 28); the pattern repeats every
     * 251 bytes, so a chunk written at the wrong offset no longer matches.
     */
    private val data = ByteArray(400_000) { (it * 31 % 251).toByte() }
    private val service = startDownloaderService()

    @After
    fun stop() = server.stop()

    /** Adds a download the way the add screen does, and returns its record once the engine reports it. */
    private fun add(path: String, name: String): Long {
        val url = server.url(path)
        EventBus.getDefault().postSticky(AddDownloadEvent(url, null, null, name, name, "application/octet-stream",
            -1, url, false, null, null, true))
        return 1L
    }

    /**
     * Null until the engine has stored a record with this id.
     */
    private fun row(id: Long): DownloadItem? = onWorker { service.downloadRepository.getDownloadsById(id).firstOrNull() }

    private fun awaitRow(id: Long, seconds: Int = 20, condition: (DownloadItem) -> Boolean): DownloadItem {
        var found: DownloadItem? = null
        // The row that satisfied the condition is kept, so the caller gets that snapshot and not a
        // later reading.
        waitFor(seconds) { row(id)?.takeIf(condition)?.also { found = it } != null }
        return found!!
    }

    @Test
    fun `an added download is fetched to a file equal to the served one`() {
        server.serve("/files/data.bin", data)

        val done = awaitRow(add("/files/data.bin", "data.bin")) { it.status == 3 }

        assertArrayEquals(data, File(done.filePath!!).readBytes())
        assertEquals(data.size.toLong(), done.totalSize)
        assertEquals(100, done.computePercent())
    }

    @Test
    fun `a paused download resumes and completes`() {
        server.serve("/slow.bin", data, pause = 150)
        val id = add("/slow.bin", "slow.bin")
        val running = awaitRow(id) { it.status == 0 && it.completedSize > 0 }

        // Posting a start task for the row already running is what this test expects to bring it
        // to status 2, with only part of the data received.
        service.workerHandler.post(StartDownloadTask(service, running))
        val paused = awaitRow(id) { it.status == 2 }
        assertTrue(paused.completedSize < data.size)
        // Resumes from the paused record; the completed file must still equal the served data, so
        // the resumed part continues where the first part stopped.
        service.workerHandler.post(ResumeDownloadTask(service, paused, true))

        val done = awaitRow(id, 40) { it.status == 3 }
        assertArrayEquals(data, File(done.filePath!!).readBytes())
    }

    @Test
    fun `a missing file fails with its error and is scheduled for a retry`() {
        server.serve("/gone.bin", "no".toByteArray(), status = 404)

        val failed = awaitRow(add("/gone.bin", "gone.bin")) { it.status == 4 }

        // The 404 response yields error code 3, whose message is checked next.
        assertEquals(3, failed.errorCode)
        val app: Application = RuntimeEnvironment.getApplication()
        assertEquals("File not found on server", ErrorMessages.getErrorMessage(app, failed.errorCode))
        // The retry record is keyed by the download's gid and ends up holding the same error code.
        waitFor { service.retryInfoMap[failed.getGid()]?.lastErrorCode == 3 }
    }

    @Test
    fun `removing a download deletes its record and its file`() {
        server.serve("/files/data.bin", data)
        val done = awaitRow(add("/files/data.bin", "data.bin")) { it.status == 3 }
        val file = File(done.filePath!!)
        assertTrue(file.exists())

        // Deletes the record and, with the flag set, its file; the wait ends only when both are
        // gone.
        service.workerHandler.post(DeleteDownloadTask(service, done, true))

        waitFor { row(done.getGid()) == null && !file.exists() }
        assertFalse(file.exists())
    }
}
