/*
 * Base for dialog fragments that get AppSettings through Dagger Android injection in onAttach,
 * before super.onAttach. Subclasses override releaseResources, which runs right after the view is
 * destroyed.
 */
package app.browser

import android.content.Context
import androidx.fragment.app.DialogFragment
import dagger.android.support.AndroidSupportInjection
import app.download.util.AppSettings

open class BaseDialogFragment : DialogFragment() {

    lateinit var settings: AppSettings

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    open fun releaseResources() {}

}
