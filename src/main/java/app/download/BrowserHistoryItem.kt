package app.download

/** One row of BROWSER_HISTORY_ITEM: a page the browser showed. */
data class BrowserHistoryItem(
    @JvmField var gid: Long? = null,
    @JvmField var url: String?,
    @JvmField var title: String?,
    @JvmField var createTime: Long? = System.currentTimeMillis(),
    @JvmField var lastAccessTime: Long? = createTime,
)
