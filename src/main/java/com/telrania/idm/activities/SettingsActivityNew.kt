package com.telrania.idm.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.activities.ThemedBaseActivity
import app.browser.SettingsFragment
import com.telrania.idm.R
import java.util.HashMap

class SettingsActivityNew: ThemedBaseActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

  private var viewCache: HashMap<Int, View?>? = null

  /**
   * Builds the fragment whose class name is in pref.fragment, gives it the preference's arguments, and
   * sets the caller as target so it can report back.
   */
  override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
    val args = pref.extras

    val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, pref.fragment)
    fragment.arguments = args
    fragment.setTargetFragment(caller, 0)

    // Replace the existing Fragment with the new Fragment
    supportFragmentManager.beginTransaction().apply {
      replace(R.id.settings, fragment, null)
      addToBackStack(null)
      commit()
    }

    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings_new)

    // A new SettingsFragment is placed on the first onCreate; a recreated activity keeps the
    // screens the fragment manager restored.
    if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
      replace(R.id.settings, SettingsFragment(), null)
      commit()
    }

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
    supportActionBar
      .let {
        it?.setDisplayHomeAsUpEnabled(true)
      }
  }

  override fun onSupportNavigateUp(): Boolean {
    // When popBackStackImmediate() returns true the activity stays open; otherwise it finishes and returns the
    // superclass result.
    val result = if (supportFragmentManager.popBackStackImmediate()) {
      true
    } else {
      finish()
      super.onSupportNavigateUp()
    }

    return result
  }
}
