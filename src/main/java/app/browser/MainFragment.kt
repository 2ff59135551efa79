/*
 * Hosts the main screen: a tab strip over a pager of download lists, plus a floating button that
 * opens an add-download dialog. The pager's adapter is given this fragment, and TabLayoutMediator
 * binds tab_layout to that pager with one title per position from tabTitles. The add dialog is
 * built only when the host is MainActivity; its input layout is shared by the paste button and the
 * OK listener, so both work on the same views. An optional ad manager follows the fragment's
 * lifecycle, resumed in onResume and released in onDestroy.
 */
package app.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import app.ads.AdManager
import app.activities.CancelDialogOnClick
import app.activities.PasteClipboardListener
import app.activities.StartDownloadClickListener
import app.downloads.list.MainPagerAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayoutMediator
import com.telrania.idm.R
import com.telrania.idm.activities.MainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class MainFragment : BaseFragment() {

    companion object {
        /**
         * Indexed by tab position, so it must have an entry for every page the pager adapter
         * supplies; a position past the end throws.
         */
        val tabTitles: List<String> = listOf("All","Active","Completed", "Error")
    }

    @JvmField
    var helper: FirebaseRemoteConfig? = null
    /**
     * Set from outside; while it or its provider is null, the resume and release calls below do
     * nothing.
     */
    var downloadTracker: AdManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadTracker?.provider?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        downloadTracker?.provider?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {


            // Any other host gets no dialog from the button.
            if (activity is MainActivity) {
                val activity = this@MainFragment.activity as MainActivity
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(
                    R.string.text_add_new_download
                )
                val inputLayout = LayoutInflater.from(activity)
                    .inflate(
                        R.layout.url_input_layout_new,
                        null,
                        false
                    )

                // Built on the same inflated layout as the paste listener, so both act on the same
                // input fields; the dialog holds no other state.
                val confirmListener = StartDownloadClickListener(inputLayout, activity, null)

                inputLayout.findViewById<ImageButton>(R.id.paste_button).apply {
                    setOnClickListener(PasteClipboardListener(inputLayout, activity, null))
                }

                builder.setView(inputLayout)
                builder.setPositiveButton(R.string.button_ok, confirmListener)
                    .setNegativeButton(R.string.button_cancel, CancelDialogOnClick)
                builder.show()
            }
        }

        requireView().findViewById<ViewPager2>(R.id.pager).apply {
            // Swiping is off, so switching pages goes through the tabs.
            isUserInputEnabled = false
        }

        requireView().findViewById<ViewPager2>(R.id.pager).apply {
            // The adapter has to be set before attach() below, which needs a pager that already
            // has an adapter to build its tabs.
            requireView().findViewById<ViewPager2>(R.id.pager).apply { adapter = MainPagerAdapter(this@MainFragment)
            }
        }

        TabLayoutMediator(requireView().findViewById(R.id.tab_layout), requireView().findViewById(R.id.pager)) { tab, position ->
            // Configure the tab here
            tab.text =tabTitles[position]
            requireView().findViewById<ViewPager2>(R.id.pager).run {
                currentItem = tab.position
            }
        }.attach()

    }
}
