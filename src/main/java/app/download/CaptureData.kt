package app.download

/**
 * The download that waits for a fresh link: the browser's capture mode compares each found link
 * with these values and hands the first match to the download with [captureGid].
 */
data class CaptureData(
    val captureGid: Long,
    val saveName: String,
    val originalName: String,
    val captureType: String,
    val captureSize: Long,
)
