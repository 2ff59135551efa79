/*
 * Registers services in place of the system so the screens' binds succeed: the download service,
 * made once per call, and the store for billing. Each call to startDownloaderService shuts down
 * the service from the previous call before making the next one, keeping one live service at a
 * time.
 */
package testutil

import android.content.ComponentName
import android.content.Intent
import com.android.vending.billing.StoreStandIn
import com.telrania.idm.service.DownloaderService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Top-level, so it survives from one test to the next in the same JVM and lets the next call find
 * the previous service.
 */
private var lastService: DownloaderService? = null

/**
 * Plays the system's part for the download service: creates it as the system would and answers
 * the screens' bindService with its binder. The previous test's service is destroyed first, so it
 * no longer hears the shared event bus nor drives the shared engine.
 */
fun startDownloaderService(): DownloaderService {
    lastService?.let {
        it.onDestroy()
        // What it still had queued reaches the shared engine before the next service takes it over.
        it.workerHandler.looper.thread.join(10_000)
    }
    val app = RuntimeEnvironment.getApplication()
    // create() runs the service's onCreate only; there is no start command.
    val service = Robolectric.buildService(DownloaderService::class.java).create().get()
    val intent = Intent(app, DownloaderService::class.java)
    // From now on a bindService for this intent connects to this service's binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(app, DownloaderService::class.java), service.onBind(intent))
    lastService = service
    return service
}

/**
 * Plays the system's part for the app store: the billing library's bind reaches the store's
 * stand-in, which offers the two products the purchase screen asks for.
 */
fun installStore() {
    // The billing bind intent names the store's package, so the registration matches only that
    // package's intent.
    val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName("com.android.vending", "BillingService"),
        StoreStandIn(mapOf("idm_full" to "Remove ads", "idm_full_yearly" to "Remove ads for a year")))
}
