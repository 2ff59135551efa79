/*
 * Hosts the download list screen and connects it to a bound DownloaderService, the browser
 * activity and in-app billing. Callbacks from fragments and dialogs become EventBus events.
 * Add-download requests are posted sticky after the service is started, and open-URL requests are
 * posted sticky before the browser activity is launched, so a subscriber that registers later
 * still receives them. onStart registers on the EventBus, starts and binds the service, and onStop
 * undoes each step. downloaderService is non-null only between onServiceConnected and onStop or a
 * disconnect.
 */
package com.telrania.idm.activities

import org.greenrobot.eventbus.EventBus

import android.Manifest
import android.annotation.SuppressLint
import androidx.appcompat.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.activities.DismissButtonListener
import app.activities.RateButtonListener
import app.activities.PurchaseQueryListener
import app.activities.ThemedBaseActivity
import app.activities.hasPermission
import app.billing.LinkUpdateListener
import app.billing.HeadInfoListener
import app.billing.ServiceStopListener
import app.browser.MainFragment
import app.browser.PermissionCallback
import app.browser.RemoveAdsFragment
import app.browser.StoragePermissionFragment
import app.download.CaptureData
import app.download.task.UpdateDownloadUrlTask
import app.download.util.StringArrayCache
import app.event.AddDownloadEvent
import app.event.AdsEvent
import app.event.ClearDownloadEvent
import app.event.ExitEvent
import app.event.OpenUrlEvent
import app.event.PurchaseEvent
import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import com.telrania.idm.service.DownloaderService
import org.greenrobot.eventbus.Subscribe
import androidx.appcompat.view.menu.MenuBuilder
import hotchemi.android.rate.AppRate
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import java.util.HashMap

class MainActivity : ThemedBaseActivity(), ServiceStopListener, PermissionCallback,
  LinkUpdateListener, HeadInfoListener {

  /**
   * Set in onServiceConnected and cleared in onStop and onServiceDisconnected, so every use must
   * allow for null, as onLinkUpdated does with its safe call.
   */
  @JvmField
  var downloaderService: DownloaderService? = null
  /**
   * Kept so showMainFragment reuses one MainFragment instance instead of building a new one on
   * each call.
   */
  private var mainFragment: MainFragment? = null
  /**
   * Looked up by URL host in onAddDownload. An entry is used only when it holds exactly two
   * strings, which become the two values after isAllowHtml in AddDownloadEvent.
   */
  @JvmField
  var credentialCache: StringArrayCache? = null
  /**
   * onCreate dereferences this with !!, so it has to be non-null by then or onCreate throws.
   */
  @JvmField
  var billing: Billing? = null
  private var billingManager: ActivityCheckout? = null
  private var viewCache: HashMap<Int, View?>? = null
  /**
   * Read by onPrepareOptionsMenu to set the remove-ads item's visibility, and assigned by
   * onPurchaseEvent.
   */
  var showAds = true
  private val handler = Handler()

  /**
   * The null second argument means no capture data, unlike postDownloadRequest, which sends the
   * same event with a CaptureData.
   */
  override fun onOpenInBrowser(info: DownloadHeadInfo) {
    EventBus.getDefault().postSticky(OpenUrlEvent(info.url, null))
    openBrowser()
  }

  /**
   * The service reaches this through stopCallback, which onServiceConnected points at this
   * activity, so the screen closes when the service stops.
   */
  override fun onServiceStopped() {
    finish()
  }

  override fun onAddDownload(info: DownloadHeadInfo) {
    var cached: Array<String>? = null

    // Any failure here, such as a null cache hitting !!, is logged and leaves cached null. The
    // download still goes ahead, without the cached values.
    try {
      val host = Uri.parse(info.url).host
      cached = credentialCache!!.getCached(host)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    val event = AddDownloadEvent(
        info.url,
        info.userAgent,
        info.cookies,
        info.origName,
        info.name,
        info.fileType,
        info.fileSize,
        info.url,
        info.isAllowHtml,
        when {
          // Both values come only from an array of exactly two entries. For example, cached [a, b]
          // yields a and b, while [a], a longer array or null yields null for both.
          cached != null && cached.size == 2 -> cached[0]
          else -> null
        },
        when {
          cached != null && cached.size == 2 -> cached[1]
          else -> null
        },
        info.isStartDownload
    )

    // The service start is asynchronous, but a sticky post keeps the event for a subscriber that
    // registers afterwards, so the event is not lost.
    startDownloaderService()
    EventBus.getDefault().postSticky(event)
  }

  /**
   * Only forwards to postDownloadRequest, moving gid to the last position.
   */
  override fun onCaptureRequested(
    gid: Long,
    saveName: String,
    originalName: String,
    captureType: String,
    fileSize: Long,
    url: String?
  ) {
    postDownloadRequest(saveName, originalName, captureType, fileSize, url, gid)
  }

  /**
   * Invalidating the menu re-runs onPrepareOptionsMenu, where the browser item depends on the
   * storage permission. The main fragment then replaces the permission fragment that onStart may
   * have shown.
   */
  override fun onPermissionGranted(permission: String) {
    invalidateOptionsMenu()
    showMainFragment()
  }

  /**
   * The fragment is created on first use and reused afterwards. replace removes whatever fragment
   * is in the container, StoragePermissionFragment included. The simple-name tag is what
   * onPurchaseEvent uses to find it again.
   */
  private fun showMainFragment() {
    var f = mainFragment

    if (f == null) {
      f = MainFragment()
      mainFragment = f
    }

    supportFragmentManager.beginTransaction().apply {
      replace(R.id.idm_fragment_container, f, MainFragment::class.java.simpleName)
      commit()
    }
  }

  /**
   * Does nothing if no service is bound. Otherwise the task runs on the service's worker handler
   * with the connectivity result taken now, and the toast appears when the task is posted, before
   * it has run.
   */
  override fun onLinkUpdated(id: Long, url: String) {
    downloaderService?.let {
      val allowedType = it.connectivityChecker.hasAllowedType()
      it.workerHandler.post(UpdateDownloadUrlTask(it, id, url, allowedType))

      Toast.makeText(this, resources.getString(R.string.text_link_update_success), Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * The flag picks only the confirmation text: 3 shows completed, 4 failed, and any other value
   * all. The flag itself goes unchanged into ClearDownloadEvent.
   */
  private fun confirmDelete(flag: Int) {
    val builder = AlertDialog.Builder(this).apply {
      val delete = when (flag) {
        3 -> "completed"
        4 -> "failed"
        else -> "all"
      }

      setMessage(resources.getString(R.string.text_delete_confirm, delete))
      // The clear event is posted only on OK. Cancel goes through CancelClickListener and posts
      // nothing.
      setPositiveButton(R.string.button_ok) { dialog, _ ->
        dialog.dismiss()
        EventBus.getDefault().post(ClearDownloadEvent(flag))
      }

      setNegativeButton(R.string.button_cancel, CancelClickListener)
    }

    builder.create().show()
  }

  private fun openBrowser() {
    val intent = Intent(this, BrowserActivityNew::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    startActivity(intent)
  }

  /**
   * From API 26 a background start has to use startForegroundService, which obliges the service to
   * call startForeground promptly. Older versions use startService. Both send the COMMAND extra
   * with value 1.
   */
  private fun startDownloaderService() {
    val intent = Intent(this, DownloaderService::class.java)
    intent.putExtra("COMMAND", 1)

    if (Build.VERSION.SDK_INT >= 26) {
      startForegroundService(intent)
    } else {
      startService(intent)
    }
  }

  override fun onBackPressed() {
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    // Look the toolbar up once and keep it in the view cache
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache!![R.id.toolbar]
    if (view == null) {
      view = findViewById<View>(R.id.toolbar)
      viewCache!![R.id.toolbar] = view
    }
    setSupportActionBar(view as Toolbar?)
    supportActionBar?.let {
      it.setDisplayShowHomeEnabled(true)
      it.setIcon(R.drawable.ic_launcher_foreground)
    }

    // The main fragment is shown here every time. onStart may then replace it with the permission
    // fragment when storage access is missing.
    showMainFragment()

    // Rating prompt: counts the launches and asks once the install is 3 days old, after 10 launches
    AppRate.with(this).setInstallDays(3).setLaunchTimes(10).setRemindInterval(2)
        .setShowLaterButton(true).setOnClickButtonListener(RateButtonListener).monitor()
    AppRate.showRateDialogIfMeetsConditions(this)

    // Refuse to run under a different package name
    if (packageName != "com.telrania.idm") {
      throw NullPointerException()
    }

    // The manager created here is stopped in onDestroy.
    billingManager = Checkout.forActivity(this, billing!!).apply {
      start()
      // Requests all purchases. The results are delivered to a PurchaseQueryListener built with
      // this activity.
      loadInventory(Inventory.Request.create().apply { loadAllPurchases() }, PurchaseQueryListener(this@MainActivity))
    }
  }

  /**
   * MenuBuilder is restricted support-library API. The type check limits the call to that
   * implementation, which then shows icons for items in the overflow menu.
   */
  @SuppressLint("RestrictedApi")
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)

    if (menu is MenuBuilder) {
      menu.setOptionalIconsVisible(true)
    }

    return true
  }

  override fun onDestroy() {
    super.onDestroy()
    billingManager?.stop()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId

    if (id != null) {
      if (id == R.id.browser_menu) {
        openBrowser()
        return true
      } else if (id == R.id.settings_menu) {
        val setIntent = Intent(this, SettingsActivityNew::class.java)
        startActivity(setIntent)

        return true
      } else if (id == R.id.menu_clear_completed) {
        // 3 and 4 are the flags confirmDelete maps to completed and failed.
        confirmDelete(3)
        return true
      } else if (id == R.id.menu_clear_error) {
        confirmDelete(4)
        return true
      } else if (id == R.id.menu_clear_all) {
        // -1 matches neither 3 nor 4, so confirmDelete falls to its all branch.
        confirmDelete(-1)
        return true
      } else if (id == R.id.other_apps_menu) {
        // If no app handles the market: scheme, ActivityNotFoundException triggers the web
        // fallback for the same search.
        try {
          startActivity(Intent(
              Intent.ACTION_VIEW,
              Uri.parse("market://search?q=" + "pub:" + "Sample Studio")
          ))
        } catch (anfe: ActivityNotFoundException) {
          startActivity(Intent(
              Intent.ACTION_VIEW,
              Uri.parse(
                  "http://play.google.com/store/search?q=" + "pub:" + "Sample Studio"
              )
          ))
        }

        return true
      } else if (id == R.id.rate_menu) {
        val appPackageName = this.packageName
        try {
          // Same market-first, web-fallback pattern, here for this app's own store page keyed by
          // the runtime package name.
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
          startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
          startActivity(Intent(
              Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
          ))
        }

        return true
      } else if (id == R.id.how_to_menu) {
        startActivity(Intent(this, DownloaderIntro::class.java))
        return true
      } else if (id == R.id.feedback_menu) {
        // Any failure building or launching the chooser is logged, and the item still counts as
        // handled.
        try {
          val i = Intent(Intent.ACTION_SEND)
          i.type = "text/email"
          i.putExtra(
              Intent.EXTRA_EMAIL, arrayOf("support" + "@" + "samplestudio.example", "info" + "@" + "samplestudio.example")
          )
          i.putExtra(Intent.EXTRA_SUBJECT, "Feedback on - " + resources.getString(R.string.app_name))
          i.putExtra(Intent.EXTRA_TEXT, "")
          startActivity(Intent.createChooser(i, "Send Feedback"))
        } catch (e: Exception) {
          e.printStackTrace()
        }

        return true
      } else if (id == R.id.remove_ads_menu) {
        // Added with no container view. commitAllowingStateLoss lets the commit go through even
        // after state was saved, at the cost of the transaction not being restored.
        val frag = RemoveAdsFragment()

        supportFragmentManager.beginTransaction().apply {
          add(frag, RemoveAdsFragment::class.java.simpleName)
          commitAllowingStateLoss()
        }

        return true
      } else if (id == R.id.exit_menu) {
        // ExitEvent carries the current time in milliseconds and reaches current subscribers
        // before this activity finishes.
        EventBus.getDefault().post(ExitEvent(System.currentTimeMillis()))

        finish()
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    menu?.apply {
      // The browser item is visible only with write-storage permission. onPermissionGranted
      // invalidates the menu so this is re-evaluated once the permission is granted.
      findItem(R.id.browser_menu).isVisible = hasPermission(
          this@MainActivity,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      )

      if (showAds) {
        findItem(R.id.remove_ads_menu).isVisible = false
      }
    }

    return true
  }

  /**
   * EventBus calls this only while the activity is registered, between onStart and onStop. An
   * unsuccessful purchase changes nothing.
   */
  @Subscribe
  fun onPurchaseEvent(event: PurchaseEvent) {
    if (event.success) {
      showAds = true
      // Finds the main fragment by its simple-name tag, empties and hides its native ad container,
      // releases the tracker's provider and drops the tracker.
      supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName)
        ?.let {
          it as MainFragment

          it.downloadTracker?.let { tracker ->
            tracker.containerView.findViewById<LinearLayout>(R.id.nativeAdContainer)?.let { layout ->
              layout.removeAllViews()
              layout.visibility = View.GONE
            }
          }

          it.downloadTracker?.provider?.release()
          it.downloadTracker = null
        }

      AlertDialog.Builder(this).apply {
        setTitle(R.string.text_success)
        setMessage(R.string.text_purchase_success_msg)
        setPositiveButton(R.string.button_ok, DismissButtonListener)
      }.create().show()
    }
  }

  override fun onResume() {
    super.onResume()
  }

  /**
   * Each step here is undone in onStop: registration by unregister, the binding by unbindService.
   */
  override fun onStart() {
    super.onStart()
    EventBus.getDefault().register(this)
    // The service is started as well as bound, so it keeps running after unbindService in onStop.
    startDownloaderService()
    bindService(
        Intent(this, DownloaderService::class.java),
        serviceConnection,
        Context.BIND_AUTO_CREATE
    )

    // Without storage permission, the permission fragment takes over the container and is kept off
    // the back stack. onPermissionGranted puts the main fragment back.
    if (!hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      supportFragmentManager.beginTransaction().apply {
        replace(R.id.idm_fragment_container, StoragePermissionFragment(), null)
        disallowAddToBackStack()
        commit()
      }
    }

    // Posted on every start, after registration, with View.GONE as the value.
    EventBus.getDefault().post(AdsEvent(View.GONE))
  }

  override fun onStop() {
    // The stop callback is cleared first, so the stopped activity is no longer asked to finish by
    // the service.
    downloaderService?.stopCallback = null
    downloaderService = null

    EventBus.getDefault().unregister(this)
    unbindService(serviceConnection)

    super.onStop()
  }

  fun postDownloadRequest(
    saveName: String,
    originalName: String,
    captureType: String,
    fileSize: Long,
    url: String?,
    gid: Long
  ) {
    // The gid, names, type and size travel with the URL as CaptureData inside a sticky
    // OpenUrlEvent, and the browser activity is then opened.
    val captureData = CaptureData(gid, saveName, originalName, captureType, fileSize)
    val event = OpenUrlEvent(url, captureData)

    EventBus.getDefault().postSticky(event)
    openBrowser()
  }

  /**
   * A shared listener with no state. cancel, unlike dismiss, also triggers any cancel listener set
   * on the dialog.
   */
  object CancelClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.cancel()
    }
  }

  private val serviceConnection = object: ServiceConnection {
    override fun onServiceConnected(className: ComponentName, binder: IBinder) {
      // The cast expects the service's binder to be its DownloaderService.LocalBinder. Registering
      // this activity as stopCallback lets the service call onServiceStopped.
      downloaderService = (binder as DownloaderService.LocalBinder).service
      downloaderService?.stopCallback = this@MainActivity
    }

    override fun onServiceDisconnected(className: ComponentName) {
      // Called when the connection is lost unexpectedly. Clearing the reference makes later calls
      // see no service until it reconnects.
      downloaderService = null
    }
  }

  companion object {
    private const val DEFAULT_FLAG = 0
  }
}
