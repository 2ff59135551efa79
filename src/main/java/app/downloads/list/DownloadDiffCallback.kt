/*
 * Tells RecyclerView's DiffUtil how download rows change: rows are matched by gid and compared by
 * equality. For a changed row, a Bundle payload carries only the groups of fields that differ, so
 * a bound view can update just those parts. Returning null when no group differs leaves DiffUtil
 * to do a full rebind.
 */
package app.downloads.list

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.download.DownloadItem
import java.text.DecimalFormat

class DownloadDiffCallback : DiffUtil.ItemCallback<DownloadItem>() {
    override fun areItemsTheSame(old: DownloadItem, new: DownloadItem): Boolean {
        return old.gid == new.gid
    }

    override fun areContentsTheSame(old: DownloadItem, new: DownloadItem): Boolean {
        return old == new
    }

    override fun getChangePayload(old: DownloadItem, new: DownloadItem): Any? {
        val bundle = Bundle()

        if (old.computePercent() != new.computePercent()) {
            bundle.putInt("DOWNLOAD_PERCENT", new.computePercent())
        }

        if (old.percentOrUnknown != new.percentOrUnknown) {
            bundle.putInt("PROGRESS_STATUS", new.percentOrUnknown)
        }

        val newDownloadStatus = new.status
        // Speed text is recomputed when status or speed changes; any status other than 0 sends an
        // empty string.
        if (old.status != newDownloadStatus || old.downloadSpeed != new.downloadSpeed) {
            var sizeText = ""
            // The speed text is only filled in for status 0
            if (newDownloadStatus == 0) {
                if (new.downloadSpeed > 0) {
                    val speed = new.downloadSpeed
                    val readable: String
                    if (speed < 0) {
                        readable = "-"
                    } else if (speed == 0L) {
                        readable = "0"
                    } else {
                        val units = arrayOf("B", "KB", "MB", "GB", "TB")
                        // digitGroups is the power of 1024 at or below the speed: 1536 gives
                        // log1024 of about 1.06, so 1, and 1536/1024 formats as "1.5 KB", sent as
                        // "1.5 KBps".
                        val digitGroups = (Math.log10(speed.toDouble()) / Math.log10(1024.0)).toInt()
                        val format = DecimalFormat("#,##0.##")
                        readable = format.format(speed.toDouble() / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
                    }
                    sizeText = StringBuilder().append(readable).append("ps").toString()
                } else {
                    sizeText = "0 Bps"
                }
            }
            bundle.putString("DOWNLOAD_SPEED", sizeText)
        }

        // A change to status, error code, resumability or sizeText resends the whole status group,
        // with sizeText under "MESSAGE".
        val message = old.status != new.status || old.errorCode != new.errorCode || old.resumable != new.resumable || old.sizeText != new.sizeText

        if (message) {
            val downloadStatus: Int = new.status
            val errorCode: Int = new.errorCode

            bundle.putString("MESSAGE", new.sizeText)

            bundle.putInt("ERROR_CODE", errorCode)
            bundle.putLong("ITEM_GID", new.gid)
            bundle.putInt("DOWNLOAD_STATUS", downloadStatus)
            bundle.putInt("DOWNLOAD_STATUS_ICON", new.statusIcon)
        }

        if (old.status != new.status || old.speedLimit != new.speedLimit) {
            bundle.putLong("MAX_DOWNLOAD_SPEED", new.speedLimit)
        }

        if (old.fileName != new.fileName || old.resumable != new.resumable) {
            bundle.putString("FILE_NAME", new.fileName)
        }

        // A bitfield change resends piece count, decoded bitfield, piece length, suffix data and
        // total size together, so they arrive as one matching set.
        if (old.bitfield != new.bitfield) {

            bundle.putInt("NUM_PIECES", new.numPieces)
            bundle.putByteArray("BITFIELD", new.decodedData)
            bundle.putInt("PIECE_LEN", new.pieceLength)
            bundle.putString("PARTIAL_INFO", new.dataSuffix)
            bundle.putLong("FILE_SIZE", new.totalSize)
        }

        return if (bundle.size() > 0) bundle else null
    }
}
