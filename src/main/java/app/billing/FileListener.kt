package app.billing

/**
 * File events keyed by gid; remarks may be null when a download is added.
 */
interface FileListener {

    fun onFileNameChanged(gid: Long, oldName: String)

    fun onDownloadAdded(gid: Long, url: String, fileName: String, destination: String, size: Long, remarks: String?)
}
