package testutil

import android.content.ComponentName
import android.content.Intent
import com.telrania.idm.service.DownloaderService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private var lastService: DownloaderService? = null

/**
 * Plays the system's part for the download service: creates it as the system would and answers
 * the screens' bindService with its binder. The previous test's service is destroyed first, so it
 * no longer hears the shared event bus nor drives the shared engine.
 */
fun startDownloaderService(): DownloaderService {
    lastService?.onDestroy()
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(DownloaderService::class.java).create().get()
    val intent = Intent(app, DownloaderService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(app, DownloaderService::class.java), service.onBind(intent))
    lastService = service
    return service
}
