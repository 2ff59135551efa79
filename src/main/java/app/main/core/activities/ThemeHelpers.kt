package app.main.core.activities

import android.app.Activity
import dagger.android.AndroidInjection

/** Hands [activity] its settings, from which it then takes its theme. */
fun applyTheme(activity: Activity) = AndroidInjection.inject(activity)
