package app.downloads.list

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        // Must match the number of when branches below. Any other position falls back to the
        // in-progress list.
        return 4
    }

    override fun createFragment(position: Int): Fragment {
        return  when (position) {
            0 -> InProgressDownloadsFragment.newInstance()
            1 ->  FinishedDownloadsFragment.newInstance()
            2 -> WebsiteListFragment.newInstance()
            3 -> WebBrowserFragment()
            else -> InProgressDownloadsFragment.newInstance()
        }
    }
}
