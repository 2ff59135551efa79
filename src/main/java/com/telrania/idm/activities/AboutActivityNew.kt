/*
 * Shows the About screen with a toolbar that has an up arrow. It fills the app name and a
 * formatted version line, and closes when the up arrow is pressed.
 */
package com.telrania.idm.activities

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.activities.ThemedBaseActivity
import com.telrania.idm.R

class AboutActivityNew : ThemedBaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

        val appName = getString(R.string.app_name_full)
        var appVersion = ""
        try {
            // Inserts the installed package's versionName into the app_version_format string; if
            // the package lookup fails, the version TextView is set to an empty string.
            appVersion = getString(R.string.app_version_format,
                    packageManager.getPackageInfo(packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            // the version text stays empty
        }
        findViewById<TextView>(R.id.app_name).text = appName
        findViewById<TextView>(R.id.app_version).text = appVersion
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val itemId = item?.itemId
        // The home id belongs to the toolbar up arrow; the activity finishes, and the item still
        // goes to super.
        if (itemId != null && itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
