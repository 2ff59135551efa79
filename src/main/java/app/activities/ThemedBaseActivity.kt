package app.activities

import android.os.Bundle
import app.download.util.AppSettings
import com.telrania.idm.R
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import o.b.c.k
import o.b.c.m_2

/**
 * Applies night mode and the colour theme before super.onCreate, so the first layout inflation
 * already uses them.
 */
open class ThemedBaseActivity : k(), HasAndroidInjector {

    @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>
    @Inject lateinit var settings: AppSettings

    override fun androidInjector(): AndroidInjector<Any> {
        return androidInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first, because settings is read just below.
        AndroidInjection.inject(this)
        // Night mode: 2 = night, 1 = day
        val localNightMode = if (settings.isDarkThemeEnabled) {
            2
        } else {
            1
        }
        val currNightMode = m_2.f
        // Only the night modes -1 to 3 are applied
        if ((localNightMode == -1
                        || localNightMode == 0
                        || localNightMode == 1
                        || localNightMode == 2
                        || localNightMode == 3)) {
            // Only on change: stores the mode, then calls d() on each live m_2 reference while
            // holding h_3.
            if (m_2.f != localNightMode) {
                m_2.f = localNightMode
                synchronized(m_2.h_3) {
                    for (ref in m_2.g_3) {
                        val mode: m_2? = ref.get()
                        mode?.d()
                    }
                }
            }
        }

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
