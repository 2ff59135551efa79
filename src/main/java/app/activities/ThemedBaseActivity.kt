/*
 * Base activity that injects Dagger dependencies and applies night mode and a colour theme from
 * AppSettings before the views are created. While it is in the foreground, it also handles copy
 * and share events from EventBus. onCreate has to inject first, because settings is lateinit and
 * is read straight after. linkActions is registered in onResume and unregistered in onPause, so
 * only the screen in front reacts to these events.
 */
package app.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.download.util.AppSettings
import app.event.CopyToClipboardEvent
import app.event.ShareLinkEvent
import com.telrania.idm.R
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class ThemedBaseActivity : AppCompatActivity(), HasAndroidInjector {

    /**
     * Returned from androidInjector(), so fragments hosted here can be injected through this
     * activity.
     */
    @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>
    @Inject lateinit var settings: AppSettings

    override fun androidInjector(): AndroidInjector<Any> {
        return androidInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this injection first, reading settings below throws
        // UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        val localNightMode = if (settings.isDarkThemeEnabled()) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
        // setDefaultNightMode applies to the whole app, not only this activity.
        AppCompatDelegate.setDefaultNightMode(localNightMode)

        val theme = settings.theme

        // Theme 0 maps to indigo, 1 to green and 2 to red. Any other stored value falls back to
        // indigo.
        val themeResId = when (theme) {
            0 -> {
                R.style.AppThemeIndigoNoActionbar
            }
            1 -> {
                R.style.AppThemeGreenNoActionbar
            }
            2 -> {
                R.style.AppThemeRedNoActionbar
            }
            else -> R.style.AppThemeIndigoNoActionbar
        }
        // The theme is set before super.onCreate and before any subclass inflates views, so those
        // views pick up its attributes.
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
    }

    /**
     * Copies and shares for the screen in front; a subscriber of its own, so that screens which
     * register themselves on the bus keep doing so.
     */
    private val linkActions = object {
        // Puts the event's text on the clipboard as a plain-text clip, labelled with event.label.
        @Subscribe
        fun onCopy(event: CopyToClipboardEvent) {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(event.label, event.text))
        }

        @Subscribe
        fun onShare(event: ShareLinkEvent) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = event.type
                putExtra(Intent.EXTRA_SUBJECT, event.subject)
                putExtra(Intent.EXTRA_TEXT, event.content)
            }
            // Always goes through a chooser titled with text_share_url, rather than a default
            // handler.
            startActivity(Intent.createChooser(intent, getString(R.string.text_share_url)))
        }
    }

    override fun onResume() {
        super.onResume()
        // EventBus rejects a second registration of the same subscriber. Pairing this with the
        // unregister in onPause keeps exactly one registration while resumed.
        EventBus.getDefault().register(linkActions)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(linkActions)
        super.onPause()
    }
}
