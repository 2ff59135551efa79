/*
 * Shows a single intro slide by inflating the layout resource ID passed under "layoutResId" in its
 * arguments.
 */
package app.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telrania.idm.R

class IntroSlideFragment : Fragment() {
    var layoutResId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default applies both when the key is missing and when there is no arguments bundle
        // at all.
        layoutResId = arguments?.getInt("layoutResId", R.layout.intro_slide_layout)
            ?: R.layout.intro_slide_layout
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout resource that was given to us
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
