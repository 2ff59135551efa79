/*
 * Holds a SharedPreferences reference and has no members of its own.
 */
package app.download.util

import android.content.SharedPreferences

class PreferenceStore(val prefs: SharedPreferences) {
}
