package app.billing

import app.download.DownloadItem

/**
 * Most events come in single and list forms, so a listener has to handle both.
 */
interface TaskStateListener {

    fun onTaskInserted(task: DownloadItem)

    fun onTaskChanged(task: DownloadItem)

    fun onTasksInserted(tasks: List<DownloadItem>)

    fun onTaskDeleted(task: DownloadItem)

    fun onTasksDeleted(tasks: List<DownloadItem>)

    fun onTasksChanged(tasks: List<DownloadItem>)

    fun onTaskStarted(task: DownloadItem)

    fun onTaskStopped(task: DownloadItem)

    fun onTaskFinished(task: DownloadItem)

    fun onTasksFinished(tasks: List<DownloadItem>)
}
