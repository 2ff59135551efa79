/*
 * Shows a two-slide intro using the app's chosen colour theme and closes itself when the user
 * finishes or skips. The stored theme setting must be applied before the superclass onCreate
 * builds the window. Each slide is the same fragment class, told which layout to inflate through
 * its arguments.
 */
package com.telrania.idm.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import dagger.android.AndroidInjection
import app.browser.IntroSlideFragment
import app.download.util.AppSettings
import com.github.paolorotolo.appintro.AppIntro
import com.telrania.idm.R

class DownloaderIntro: AppIntro() {

    lateinit var settings: AppSettings

    override fun onCreate(savedInstanceState: Bundle?) {

        // Injection runs first so that settings is populated before its theme value is read.
        AndroidInjection.inject(this)

        // Maps settings.theme to a style: 0 gives indigo, 1 green and 2 red. Any other value falls
        // back to indigo.
        val theme = when (settings.theme) {
            0 -> {
                R.style.AppThemeIndigo
            }
            1 -> {
                R.style.AppThemeGreen
            }
            2 -> {
                R.style.AppThemeRed
            }
            else -> {
                R.style.AppThemeIndigo
            }
        }
        // The theme is set before super.onCreate, which is required for the window to use it.
        setTheme(theme)

        super.onCreate(savedInstanceState)

        addSlide(IntroSlideFragment().apply {
            // The slide reads its layout resource id from the "layoutResId" argument.
            arguments = Bundle().apply {
                this.putInt("layoutResId", R.layout.intro_slide_layout)
            }
        })

        addSlide(IntroSlideFragment().apply {
            arguments = Bundle().apply {
                this.putInt("layoutResId", R.layout.intro_slide_layout2)
            }
        })

        isProgressButtonEnabled = true

        setFadeAnimation()
    }

    /**
     * Done and skip both end with finish(), so the intro closes either way.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        finish()
    }
}
