package app.download.db

import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import app.download.DownloadItem

/** The download records, as the list screens and the download service reach them. */
interface ListingSourceProvider {
    val dao: ListingDao
}

class ListingSourceImpl(override val dao: ListingDao) : ListingSourceProvider {
    /** The downloads in progress (statuses 0 to 2). */
    val allListings: List<DownloadItem>
        get() = dao.allListings

    fun getListingsByGroup(id: Long): List<DownloadItem> = dao.getListingsByGroup(id)
}

/** The four download lists of the main screen's tabs: all, active, completed and failed. */
class ListingViewModel(source: ListingSourceProvider) : ViewModel() {
    val recentListings = LivePagedListBuilder(source.dao.featuredFactory, PAGE_SIZE).build()
    val topListings = LivePagedListBuilder(source.dao.allFactory, PAGE_SIZE).build()
    val featuredListings = LivePagedListBuilder(source.dao.getListingsFactoryByType(3), PAGE_SIZE).build()
    val allListings = LivePagedListBuilder(source.dao.getListingsFactoryByType(4), PAGE_SIZE).build()
}

internal const val PAGE_SIZE = 20
