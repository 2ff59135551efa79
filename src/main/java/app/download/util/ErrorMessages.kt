/*
 * Maps numeric download error codes to string resources and builds the user-facing message.
 * getErrorMessage resolves the text through getErrorStringRes and appends a retry hint for codes
 * 1, 2 and 6.
 */
package app.download.util

import android.content.Context
import com.telrania.idm.R

object ErrorMessages {

    fun getErrorMessage(context: Context, code: Int): String {
        // For example, code 2 gives the timeout text followed by a space and the retry text, while
        // code 3 gives the file-not-found text alone.
        val showRetry = (code == 1 || code == 2 || code == 6)
        val msg = context.resources.getString(getErrorStringRes(code))
        return if (showRetry) {
            msg + " " + context.resources.getString(R.string.error_msg_retry)
        } else {
            msg
        }
    }

    /**
     * Codes not listed, such as 4 or 100, map to a generic unknown-other string instead of
     * failing.
     */
    fun getErrorStringRes(code: Int): Int {
        return when (code) {
            0 -> R.string.error_msg_success
            1 -> R.string.error_msg_unknown
            2 -> R.string.error_msg_timeout
            3 -> R.string.error_msg_file_not_found
            6 -> R.string.error_msg_network_error
            8 -> R.string.error_msg_resume_unsupported
            9 -> R.string.error_msg_no_space
            13 -> R.string.error_msg_file_exists
            14 -> R.string.error_msg_rename_failed
            15 -> R.string.error_msg_open_file
            16 -> R.string.error_msg_create_file
            17 -> R.string.error_msg_file_rw
            18 -> R.string.error_msg_create_folder
            19 -> R.string.error_msg_connect
            22 -> R.string.error_msg_expired
            23 -> R.string.error_msg_redirect
            24 -> R.string.error_msg_auth
            28 -> R.string.error_msg_bad_arg
            29 -> R.string.error_msg_server_error
            99 -> R.string.error_msg_wifi_only
            else -> R.string.error_msg_unknown_other
        }
    }
}
