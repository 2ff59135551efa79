package app.billing

import app.download.BookmarkItem

/**
 * Callbacks for BookmarkItem changes, in single and batch forms.
 */
interface ItemListener {

    fun onTasksLoaded(tasks: List<BookmarkItem>)

    fun onTaskAdded(task: BookmarkItem)

    fun onTaskUpdated(task: BookmarkItem)

    fun onTasksUpdated(tasks: List<BookmarkItem>)
}
