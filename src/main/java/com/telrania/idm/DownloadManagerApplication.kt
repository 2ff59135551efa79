/*
 * Sets up the application process. In onCreate it builds the Dagger component and injects the
 * dispatching injector that androidInjector() returns, then initializes the Audience Network ads
 * SDK. Class loading turns on vector drawables from resources before any activity runs.
 */
package com.telrania.idm

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import app.di.AppComponent
import com.facebook.ads.AudienceNetworkAds
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

class DownloadManagerApplication : MultiDexApplication(), HasAndroidInjector {
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): AndroidInjector<Any> {
        // Returns the field injected in onCreate; a call made before component.inject(this) reads
        // an uninitialized lateinit and throws.
        return androidInjector
    }

    override fun onCreate() {
        super.onCreate()
        val component = AppComponent.builder().application(this).build()
        component.inject(this)

        AudienceNetworkAds.initialize(this)
    }

    companion object {
        init {
            // Vector drawables
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
