/*
 * Gives the download screens access to the download table through DownloadSource.dao.
 * DownloadRepository wraps a DownloadItemDao with direct list lookups. DownloadListViewModel
 * builds four paged LiveData lists from DAO factories, and each of them loads PAGE_SIZE items per
 * page.
 */
package app.download.db

import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import app.download.DownloadItem

/** The download records, as the list screens and the download service reach them. */
interface DownloadSource {
    val dao: DownloadItemDao
}

class DownloadRepository(override val dao: DownloadItemDao) : DownloadSource {
    /** The downloads in progress (statuses 0 to 2). */
    val activeDownloads: List<DownloadItem>
        get() = dao.activeDownloads

    fun getDownloadsById(id: Long): List<DownloadItem> = dao.getDownloadsById(id)
}

/** The four download lists of the main screen's tabs: all, active, completed and failed. */
class DownloadListViewModel(source: DownloadSource) : ViewModel() {
    val allDownloads = LivePagedListBuilder(source.dao.allFactory, PAGE_SIZE).build()
    val activeDownloads = LivePagedListBuilder(source.dao.activeFactory, PAGE_SIZE).build()
    /**
     * 3 and 4 are the status values read for the completed and failed lists, while the active list
     * uses its own factory.
     */
    val completedDownloads = LivePagedListBuilder(source.dao.getFactoryByStatus(3), PAGE_SIZE).build()
    val failedDownloads = LivePagedListBuilder(source.dao.getFactoryByStatus(4), PAGE_SIZE).build()
}

/**
 * Every list pages by 20. When LivePagedListBuilder is given only a page size, it also prefetches
 * 20 ahead and loads 3 × 20 = 60 items at first.
 */
internal const val PAGE_SIZE = 20
