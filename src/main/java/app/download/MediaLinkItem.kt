/*
 * Wraps one media link found on a page with its quality label and head info, so lists can sort
 * links best quality first and show a file-type icon. Construction parses the label into
 * qualityValue and picks iconRes from headInfo's ext; both are set once, so assigning a new
 * headInfo later leaves iconRes as it was.
 */
package app.download

import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import app.media.sniff.FileExtensions

/**
 * Sorts by quality number, highest first; icon chosen once from headInfo's ext.
 */
class MediaLinkItem(val quality: String?, val url: String?, var headInfo: DownloadHeadInfo?, var referer: String?) : Comparable<MediaLinkItem>
{
    var qualityValue: Int = 0
    val iconRes: Int

    init
    {
        try
        {
            // All non-digits are stripped, so "1080p" gives 1080 and null gives 0.
            val digits = quality?.replace("\\D+".toRegex(), "") ?: "0"

            // Digit runs too long for Int throw here and fall back to 0.
            val intVal = try
            {
                when (digits.isNotEmpty())
                {
                    // For "1920x1080" the digits join into 19201080, which still fits an Int and
                    // becomes the value.
                    true -> digits.toInt()
                    false -> 0
                }
            }
            catch (e: Exception)
            {
                0
            }

            qualityValue = intVal
        }
        catch (e: NumberFormatException)
        {
            e.printStackTrace()
        }

        val ext = headInfo?.ext

        // The first matching category wins, so order matters for overlapping extensions.
        this.iconRes = when
        {
            // A missing headInfo or ext gives the unknown-file icon.
            ext == null -> R.drawable.ic_unknown_file
            FileExtensions.isVideo(ext) -> R.drawable.ic_video_file
            FileExtensions.isAudio(ext) -> R.drawable.ic_music_file
            FileExtensions.isImage(ext) -> R.drawable.ic_image_file
            FileExtensions.isDocument(ext) -> R.drawable.ic_document_file
            FileExtensions.isExecutable(ext) -> R.drawable.ic_program
            else -> R.drawable.ic_unknown_file
        }
    }

    /**
     * In the mixed case, when one value is non-zero the other counts as 0 even with a null label,
     * so "720p" sorts before a null quality.
     */
    override fun compareTo(other: MediaLinkItem): Int = when
    {
        // Both qualities null: order by name; a null own name counts as equal.
        this.quality == null && other.quality == null -> headInfo?.name?.compareTo(other.headInfo?.name ?: "") ?: 0
        // Values are never negative, so the subtraction cannot overflow; 1080 sorts before 720.
        this.qualityValue != 0 || other.qualityValue != 0 -> other.qualityValue - this.qualityValue
        // Both values are 0: compare the raw quality text instead.
        this.quality != null -> this.quality.compareTo(other.quality ?: "")
        else -> 0
    }

    /**
     * The text is for logs; null parts print as "null".
     */
    override fun toString() = "Name ->> ${headInfo?.origName}, Size ->> ${headInfo?.fileSize}, Type - ${headInfo?.fileType}, " +
            "Quality ->> $quality, URL ->> $url"
}
