package com.telrania.idm.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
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
import app.activities.IntValueListener
import app.activities.PurchaseQueryListener
import app.activities.ThemedBaseActivity
import app.activities.hasPermission
import app.billing.FileListener
import app.billing.HeadInfoListener
import app.billing.ResetListener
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
import w.a.a.l
import w.b.a.a.x
import o.b.c.j
import o.b.h.i.g
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.Date
import java.util.HashMap

class MainActivity : ThemedBaseActivity(), ResetListener, PermissionCallback,
  FileListener, HeadInfoListener {

  private var downloaderService: DownloaderService? = null
  private var mainFragment: MainFragment? = null
  private var adHelper: StringArrayCache? = null
  private var billingConfig: w.b.a.a.f? = null
  private var billingManager: w.b.a.a.a? = null
  private var viewCache: HashMap<Int, View?>? = null
  private var showAds = true
  private val handler = Handler()

  override fun onHeadInfoReceived(info: DownloadHeadInfo) {
    w.a.a.c.b().i(OpenUrlEvent(info.url, null))
    openBrowser()
  }

  override fun onReset() {
    finish()
  }

  /**
   * Any failure in the host lookup is only logged and leaves cached null, so the download is still
   * added, just without the two cached values.
   */
  override fun onHeadInfoFailed(info: DownloadHeadInfo) {
    var cached: Array<String>? = null

    try {
      val host = Uri.parse(info.url).host
      cached = adHelper!!.getCached(host)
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
          // Only a cached array of exactly two entries supplies these two fields; any other length
          // passes null for both.
          cached != null && cached.size == 2 -> cached[0]
          else -> null
        },
        when {
          cached != null && cached.size == 2 -> cached[1]
          else -> null
        },
        info.isStartDownload
    )

    startDownloaderService()
    w.a.a.c.b().i(event)
  }

  override fun onDownloadAdded(
    gid: Long,
    saveName: String,
    originalName: String,
    captureType: String,
    fileSize: Long,
    url: String
  ) {
    postDownloadRequest(saveName, originalName, captureType, fileSize, url, gid)
  }

  override fun onPermissionGranted(permission: String?) {
    invalidateOptionsMenu()
    showMainFragment()
  }

  /**
   * One MainFragment instance is reused for the activity's lifetime, tagged with its simple class
   * name; onPurchaseEvent finds it again by that tag.
   */
  private fun showMainFragment() {
    var f = mainFragment

    if (f == null) {
      f = MainFragment()
      mainFragment = f
    }

    o.o.b.a(supportFragmentManager).apply {
      g(R.id.idm_fragment_container, f, MainFragment::class.java.simpleName)
      j()
    }
  }

  /**
   * This only acts while the service is bound; otherwise the rename is dropped and no toast shows.
   * The toast appears once the task is posted, before it has run.
   */
  override fun onFileNameChanged(id: Long, name: String) {
    downloaderService?.let {
      val allowedType = it.connectivityChecker.hasAllowedType()
      it.handler.post(UpdateDownloadUrlTask(it, id, name, allowedType))

      Toast.makeText(this, resources.getString(R.string.text_link_update_success), Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * Flag 3 means completed and 4 means failed. Any other flag (the menu passes -1) is worded as
   * "all". The flag itself goes unchanged into ClearDownloadEvent.
   */
  private fun confirmDelete(flag: Int) {
    val builder = j.a(this).apply {
      val delete = when (flag) {
        3 -> "completed"
        4 -> "failed"
        else -> "all"
      }

      a.f = resources.getString(R.string.text_delete_confirm, delete)
      e(R.string.button_ok) { dialog, _ ->
        dialog.dismiss()
        w.a.a.c.b().f(ClearDownloadEvent(flag))
      }

      c(R.string.button_cancel, CancelClickListener)
    }

    builder.a().show()
  }

  private fun openBrowser() {
    val intent = Intent(this, BrowserActivityNew::class.java)
    // NEW_DOCUMENT opens the browser as its own entry in recents instead of stacking it on this
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    startActivity(intent)
  }

  private fun startDownloaderService() {
    val intent = Intent(this, DownloaderService::class.java)
    intent.putExtra("COMMAND", 1)

    // From API 26 a background app may not call startService, so the service must call
    // startForeground soon after this or the system stops it.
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
      it.n(true)
      it.p(R.drawable.ic_launcher_foreground)
    }

    showMainFragment()

    // Rating prompt: set up the singleton, record install date and launch count
    if (q.a.a.a.f == null) {
      synchronized(q.a.a.a::class.java) {
        if (q.a.a.a.f == null) {
          q.a.a.a.f = q.a.a.a(this)
        }
      }
    }
    val rater = q.a.a.a.f
    // d is the launch-count threshold tested below. c is paired with the install date and e with
    // the remind interval in the day checks.
    rater.c = 3
    rater.d = 10
    rater.e = 2
    val rateOptions = rater.b
    rateOptions.a = true
    rateOptions.b = WeakReference<q.a.a.f>(IntValueListener)
    // The install date is written only while it is still 0, so the first launch fixes it and later
    // launches keep it.
    if (rater.a.getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_install_date", 0L) == 0L) {
      val editor = rater.a.getSharedPreferences("android_rate_pref_file", 0).edit()
      editor.putLong("android_rate_install_date", Date().time)
      editor.apply()
    }
    val rateContext = rater.a
    // This runs on every onCreate, so recreating the activity (for example on rotation) also
    // counts as a launch. With d = 10, the tenth onCreate is the first that can show the dialog.
    val launchTimes = rateContext.getSharedPreferences("android_rate_pref_file", 0)
      .getInt("android_rate_launch_times", 0) + 1
    val launchEditor = rateContext.getSharedPreferences("android_rate_pref_file", 0).edit()
    launchEditor.putInt("android_rate_launch_times", launchTimes)
    launchEditor.apply()

    // Show the rating dialog once the launch count and the day thresholds are reached
    if (rater.a.getSharedPreferences("android_rate_pref_file", 0)
          .getBoolean("android_rate_is_agree_show_dialog", true)
        && rater.a.getSharedPreferences("android_rate_pref_file", 0)
          .getInt("android_rate_launch_times", 0) >= rater.d
        && q.a.a.a.a(rater.a.getSharedPreferences("android_rate_pref_file", 0)
          .getLong("android_rate_install_date", 0L), rater.c)
        && q.a.a.a.a(rater.a.getSharedPreferences("android_rate_pref_file", 0)
          .getLong("android_rate_remind_interval", 0L), rater.e)
    ) {
      // Showing a dialog on a finishing activity would leak its window, so the prompt is skipped.
      if (!isFinishing) {
        val sdk = Build.VERSION.SDK_INT
        // Theme id 0 keeps the builder's default dialog theme. Only API 21 and 22 get the custom
        // style.
        val builder = AlertDialog.Builder(
            this,
            if (sdk == 21 || sdk == 22) R.style.CustomLollipopDialogStyle else 0
        )
        builder.setMessage(getString(R.string.rate_dialog_message))
        builder.setTitle(getString(R.string.rate_dialog_title))
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false)
        // The listener is held weakly and may already be cleared; the button handlers then receive
        // null.
        val listenerRef: Reference<q.a.a.f>? = rateOptions.b
        val listener = listenerRef?.get()
        builder.setPositiveButton(getString(R.string.rate_dialog_ok), q.a.a.b(rateOptions, this, listener))
        // a is set to true above, so the neutral button is always added here.
        if (rateOptions.a) {
          builder.setNeutralButton(getString(R.string.rate_dialog_cancel), q.a.a.c(this, listener))
        }
        builder.setNegativeButton(getString(R.string.rate_dialog_no), q.a.a.d(this, listener))
        builder.create().show()
      }
    }

    // Refuse to run under a different package name
    if (packageName != "com.telrania.idm") {
      throw NullPointerException()
    }

    // The manager created here is released by f() in onDestroy.
    billingManager = w.b.a.a.a(this, billingConfig).apply {
      b()
      a(x.d().apply { a() }, PurchaseQueryListener(this@MainActivity))
    }
  }

  @SuppressLint("RestrictedApi")
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)

    if (menu is g) {
      menu.s = true
    }

    return true
  }

  override fun onDestroy() {
    super.onDestroy()
    billingManager?.f()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    val id = item?.itemId

    if (id != null) {
      if (id == R.id.browser_menu) {
        openBrowser()
        return true
      } else if (id == R.id.settings_menu) {
        val setIntent = Intent(this, SettingsActivityNew::class.java)
        startActivity(setIntent)

        return true
      } else if (id == R.id.menu_clear_completed) {
        confirmDelete(3)
        return true
      } else if (id == R.id.menu_clear_error) {
        confirmDelete(4)
        return true
      } else if (id == R.id.menu_clear_all) {
        // -1 falls through to the "all" wording in confirmDelete.
        confirmDelete(-1)
        return true
      } else if (id == R.id.other_apps_menu) {
        // A market: URI throws ActivityNotFoundException when no store app handles it, so the web
        // URL is tried next.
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
        // Any failure is only logged, and the item still counts as handled.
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
        val frag = RemoveAdsFragment()

        o.o.b.a(supportFragmentManager).apply {
          f(0, frag, RemoveAdsFragment::class.java.simpleName, 1)
          k()
        }

        return true
      } else if (id == R.id.exit_menu) {
        // The exit event goes out before this activity finishes.
        w.a.a.c.b().f(ExitEvent(System.currentTimeMillis()))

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
      // The browser item depends on storage permission; onPermissionGranted calls
      // invalidateOptionsMenu so this is checked again.
      findItem(R.id.browser_menu).isVisible = hasPermission(
          this@MainActivity,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      )

      // While showAds is true the remove-ads item is hidden; otherwise it keeps the visibility set
      // in the menu resource.
      if (showAds) {
        findItem(R.id.remove_ads_menu).isVisible = false
      }
    }

    return true
  }

  @l
  fun onPurchaseEvent(event: PurchaseEvent) {
    // Clearing downloadTracker after releasing its provider means a second success event finds no
    // tracker and skips the ad teardown.
    if (event.success) {
      showAds = true
      supportFragmentManager.I(MainFragment::class.java.simpleName)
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

      j.a(this).apply {
        f(R.string.text_success)
        b(R.string.text_purchase_success_msg)
        e(R.string.button_ok, DismissButtonListener)
      }.a().show()
    }
  }

  override fun onResume() {
    super.onResume()
  }

  /**
   * Each step here is undone in onStop: registration by n(this), the binding by unbindService.
   */
  override fun onStart() {
    super.onStart()
    w.a.a.c.b().k(this)
    // The service is started before binding, so it keeps running after onStop unbinds.
    startDownloaderService()
    bindService(
        Intent(this, DownloaderService::class.java),
        serviceConnection,
        Context.BIND_AUTO_CREATE
    )

    if (!hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      o.o.b.a(supportFragmentManager).apply {
        g(R.id.idm_fragment_container, StoragePermissionFragment(), null)
        e()
        j()
      }
    }

    w.a.a.c.b().f(AdsEvent(View.GONE))
  }

  override fun onStop() {
    // stopCallback is cleared before the reference is dropped, so the service cannot call back
    // into a stopped activity.
    downloaderService?.stopCallback = null
    downloaderService = null

    w.a.a.c.b().n(this)
    unbindService(serviceConnection)

    super.onStop()
  }

  private fun postDownloadRequest(
    saveName: String,
    originalName: String,
    captureType: String,
    fileSize: Long,
    url: String,
    gid: Long
  ) {
    val captureData = CaptureData(gid, saveName, originalName, captureType, fileSize)
    val event = OpenUrlEvent(url, captureData)

    w.a.a.c.b().i(event)
    openBrowser()
  }

  object CancelClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.cancel()
    }
  }

  private val serviceConnection = object: ServiceConnection {
    override fun onServiceConnected(className: ComponentName, binder: IBinder) {
      // The cast assumes the service runs in this process and returns its LocalBinder.
      downloaderService = (binder as DownloaderService.LocalBinder).service
      downloaderService?.stopCallback = this@MainActivity
    }

    // This runs only when the connection is lost unexpectedly, so stopCallback is left as it was.
    override fun onServiceDisconnected(arg0: ComponentName) {
      downloaderService = null
    }
  }

  companion object {
    private const val DEFAULT_FLAG = 0
  }
}
