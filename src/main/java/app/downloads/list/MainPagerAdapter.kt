package app.downloads.list

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.browser.DownloaderListFragment

class MainPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        // Must match the number of when branches below. Any other position falls back to the
        // list of all downloads.
        return 4
    }

    override fun createFragment(position: Int): Fragment {
        return  when (position) {
            0 -> DownloaderListFragment.newInstance(0)
            1 ->  DownloaderListFragment.newInstance(1)
            2 -> DownloaderListFragment.newInstance(2)
            3 -> DownloaderListFragment.newInstance(3)
            else -> DownloaderListFragment.newInstance(0)
        }
    }
}
