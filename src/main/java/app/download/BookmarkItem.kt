package app.download

/** One row of BOOKMARK_ITEM. */
data class BookmarkItem(
    @JvmField var id: Long? = null,
    @JvmField var url: String,
    @JvmField var title: String,
    @JvmField var favicon: String? = null,
    @JvmField var createTime: Long = System.currentTimeMillis(),
    @JvmField var lastAccessTime: Long = createTime,
    @JvmField var lastModifiedTime: Long = createTime,
)
