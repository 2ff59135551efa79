package com.telrania.idm.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import app.activities.ThemedBaseActivity
import app.browser.SettingsFragment
import com.telrania.idm.R
import java.util.HashMap

class SettingsActivityNew: ThemedBaseActivity(), o.z.f.e_2 {

  private var viewCache: HashMap<Int, View?>? = null

  /**
   * Builds the fragment whose class name is in pref.s, gives it the preference's arguments, and
   * sets the caller as target so it can report back.
   */
  override fun e(caller: o.z.f?, pref: Preference?): Boolean {
    val args = pref!!.g()

    val fragment = supportFragmentManager.L().a(classLoader, pref.s)
    fragment.arguments = args
    fragment.setTargetFragment(caller, 0)

    // Replace the existing Fragment with the new Fragment
    o.o.b.a(supportFragmentManager).apply {
      g(R.id.settings, fragment, null)
      c(null)
      j()
    }

    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings_new)

    // A new SettingsFragment is placed on every onCreate, including when the activity is
    // recreated.
    o.o.b.a(supportFragmentManager).apply {
      g(R.id.settings, SettingsFragment(), null)
      j()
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
        it?.m(true)
      }
  }

  override fun onSupportNavigateUp(): Boolean {
    // When Y() returns true the activity stays open; otherwise it finishes and returns the
    // superclass result.
    val result = if (supportFragmentManager.Y()) {
      true
    } else {
      finish()
      super.onSupportNavigateUp()
    }

    return result
  }
}
