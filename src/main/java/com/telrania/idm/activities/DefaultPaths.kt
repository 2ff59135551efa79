/*
 * Looks up the primary external storage root on every call and returns its absolute path as a
 * string, with nothing cached.
 */
package com.telrania.idm.activities

import android.os.Environment

object DefaultPaths {
    /** Where the folder picker starts when it is given no folder: the storage root. */
    fun defaultPath(): String = Environment.getExternalStorageDirectory().absolutePath
}
