package app.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.download.util.AppSettings
import com.telrania.idm.R
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * Applies night mode and the colour theme before super.onCreate, so the first layout inflation
 * already uses them.
 */
open class ThemedBaseActivity : AppCompatActivity(), HasAndroidInjector {

    @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>
    @Inject lateinit var settings: AppSettings

    override fun androidInjector(): AndroidInjector<Any> {
        return androidInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first, because settings is read just below.
        AndroidInjection.inject(this)
        // Night mode: 2 = night, 1 = day
        val localNightMode = if (settings.isDarkThemeEnabled()) {
            2
        } else {
            1
        }
        AppCompatDelegate.setDefaultNightMode(localNightMode)

        val theme = settings.theme

        // Unknown theme values fall back to indigo.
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
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
    }
}
