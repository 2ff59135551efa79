/*
 * Checks the data layer built through the same DatabaseModule providers as the app: download rows
 * moving between the status lists, history and bookmarks keeping one entry for each URL, and the
 * migration of a version 1 database file. Writes run through onWorker, and each list read waits
 * with awaitValue until the LiveData value meets its condition, so every assert sees the change
 * that came before it.
 */
package app.download.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import app.di.BrowserHistoryDaoProvider
import app.di.BrowserHistoryStoreProvider
import app.di.IdmDbProvider
import app.di.DownloadItemDaoProvider
import app.di.DownloadSourceProvider
import app.di.DatabaseModule
import app.di.BookmarkDaoProvider
import app.di.BookmarkStoreProvider
import app.download.BookmarkItem
import app.download.BrowserHistoryItem
import app.download.DownloadItem
import com.telrania.idm.database.IdmDb
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.awaitValue
import testutil.onWorker

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val module = DatabaseModule()
    /**
     * Lazy, so the migration test can create the old database file before the first access opens
     * it.
     */
    private val db: IdmDb by lazy { IdmDbProvider(module) { app }.get() as IdmDb }
    /**
     * Wraps a fixed value as a javax.inject Provider for the generated provider classes.
     */
    private fun <T> provider(value: T) = Provider { value }

    /**
     * One download row with the given URL, status and error, named after the last path segment of
     * its URL.
     */
    private fun download(url: String, status: Int, error: Int = 0) = DownloadItem(
        null, 0, url, null, "/sdcard/IDM", url.substringAfterLast('/'), null, "video/mp4", null,
        1000, 10, 0, 0, 0, 0, status, error, 0, null, 0, true, 0, null, System.nanoTime(), 0, 0,
        0, null, null, 1000L, null, 0, null, null, 0, 0, 0, 0, false)

    @Test
    fun `download records move between the status lists`() {
        val dao = DownloadItemDaoProvider(module, provider(db)).get() as DownloadItemDao
        val source = DownloadSourceProvider(module, provider(dao)).get() as DownloadRepository
        val lists = DownloadListViewModel(source)
        // insert returns the new row id, which is read back below.
        val id = onWorker { dao.insert(download("http://host/a.mp4", 0)) }
        onWorker { dao.insert(download("http://host/b.mp4", 3)) }

        // Both rows are in the full list; a.mp4, at status 0, is active and b.mp4, at status 3, is
        // completed.
        assertEquals(2, lists.allDownloads.awaitValue { it.size == 2 }.size)
        assertEquals("a.mp4", lists.activeDownloads.awaitValue { it.size == 1 }[0]!!.fileName)
        assertEquals("b.mp4", lists.completedDownloads.awaitValue { it.size == 1 }[0]!!.fileName)

        val row = onWorker { source.getDownloadsById(id)[0] }
        // Status 4 with error 3 moves the row into the failed list and out of the active one.
        row.status = 4
        row.errorCode = 3
        onWorker { source.dao.update(row) }
        assertEquals(3, lists.failedDownloads.awaitValue { it.size == 1 }[0]!!.errorCode)
        lists.activeDownloads.awaitValue { it.isEmpty() }

        onWorker { source.dao.delete(row) }
        lists.failedDownloads.awaitValue { it.isEmpty() }
        // Only b.mp4 is left after the delete.
        assertEquals(1, onWorker { dao.count })
    }

    @Test
    fun `one URL visited twice is one history entry, and deleted entries are gone`() {
        val store = BrowserHistoryStoreProvider(module, provider(BrowserHistoryDaoProvider(module, provider(db)).get() as BrowserHistoryDao)).get() as BrowserHistoryStore
        val history = BrowserHistoryViewModel(store)
        onWorker { store.insert(BrowserHistoryItem(url = "http://host/", title = "First")) }
        // The second insert of the same URL replaces the entry's title instead of adding a row.
        onWorker { store.insert(BrowserHistoryItem(url = "http://host/", title = "Second")) }

        val entry = history.pagedList.awaitValue { it.size == 1 && it[0]!!.title == "Second" }[0]!!
        // The delete task runs on the worker, like the other writes.
        onWorker { DeleteHistoryTask(history, entry).run() }
        history.pagedList.awaitValue { it.isEmpty() }
    }

    @Test
    fun `bookmarks are added once a URL, listed and deleted`() {
        val store = BookmarkStoreProvider(module, provider(BookmarkDaoProvider(module, provider(db)).get() as BookmarkDao)).get() as BookmarkStore
        val bookmarks = BookmarkViewModel(store)
        onWorker { store.insert(BookmarkItem(url = "http://host/a", title = "A")) }
        // The second insert of the same URL is dropped: the sorted titles stay A and B.
        onWorker { store.insert(BookmarkItem(url = "http://host/a", title = "A again")) }
        onWorker { store.insert(BookmarkItem(url = "http://host/b", title = "B")) }

        val listed = bookmarks.pagedList.awaitValue { it.size == 2 }
        assertEquals(listOf("A", "B"), listed.map { it!!.title }.sorted())
        onWorker { DeleteBookmarksTask(bookmarks, arrayOf(listed.first { it!!.title == "A" }!!)).call() }
        assertEquals("B", bookmarks.pagedList.awaitValue { it.size == 1 }[0]!!.title)
    }

    @Test
    fun `a version 1 database is migrated with its rows kept`() {
        // The file is created at the path the app's database uses, so opening the database finds
        // it.
        val file = app.getDatabasePath("idm.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // The version 1 schema of both tables, with no bookmark table and no expected size
            // column.
            execSQL("CREATE TABLE DOWNLOAD_ITEM (_id INTEGER PRIMARY KEY AUTOINCREMENT, QUEUE_POSITION INTEGER NOT NULL, URL TEXT NOT NULL, " +
                "PARENT_URL TEXT, DESTINATION TEXT NOT NULL, FILE_NAME TEXT, FILE_PATH TEXT, FILE_TYPE TEXT, SUGGESTED_NAME TEXT, TOTAL_SIZE INTEGER NOT NULL, " +
                "COMPLETED_SIZE INTEGER NOT NULL, NUM_CONNECTIONS INTEGER NOT NULL, NUM_ACTIVE_CONNECTIONS INTEGER NOT NULL, ELAPSE_TIME INTEGER NOT NULL, " +
                "DOWNLOAD_SPEED INTEGER NOT NULL, DOWNLOAD_STATUS INTEGER NOT NULL, ERROR_CODE INTEGER NOT NULL, NUM_PIECES INTEGER NOT NULL, BITFIELD TEXT, " +
                "PIECE_LENGTH INTEGER NOT NULL, RESUMEABLE INTEGER NOT NULL, DOWNLOAD_PERCENT INTEGER NOT NULL, COOKIES TEXT, CREATE_TIME INTEGER NOT NULL, " +
                "START_TIME INTEGER NOT NULL, COMPLETED_TIME INTEGER NOT NULL, MAX_DOWNLOAD_SPEED INTEGER NOT NULL, USER_NAME TEXT, PASSWORD TEXT)")
            execSQL("CREATE TABLE BROWSER_HISTORY_ITEM (_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, TITLE TEXT, CREATE_TIME INTEGER, LAST_ACCESS_TIME INTEGER)")
            execSQL("CREATE INDEX IDX_BROWSER_HISTORY_ITEM_URL ON BROWSER_HISTORY_ITEM (URL)")
            execSQL("INSERT INTO DOWNLOAD_ITEM VALUES (7, 0, 'http://host/old.zip', NULL, '/sdcard/IDM', 'old.zip', NULL, NULL, NULL, 500, 500, " +
                "1, 0, 0, 0, 3, 0, 0, NULL, 0, 1, 100, NULL, 1, 2, 3, 0, NULL, NULL)")
            execSQL("INSERT INTO BROWSER_HISTORY_ITEM VALUES (1, 'http://host/', 'Home', 1, 1)")
            // Marked as version 1, so opening it runs the migration from 1.
            version = 1
            close()
        }

        // The first use of db here opens the file and migrates it.
        val source = DownloadRepository(db.getDownloadDao())
        val row = onWorker { source.getDownloadsById(7) }.single()
        assertEquals("old.zip", row.fileName)
        // The migrated row gets -1 as its expected size.
        assertEquals(-1L, row.getExpectedSize())
        assertEquals(1, onWorker { db.getBrowserHistoryDao().count })
        // The insert only works if the migration created the bookmark table.
        onWorker { db.getBookmarkDao().insert(BookmarkItem(url = "http://host/", title = "Home")) }
    }
}
