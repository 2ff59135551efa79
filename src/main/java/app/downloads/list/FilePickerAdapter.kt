/*
 * Lists files for a picker using a view holder: a recycled row keeps its looked-up views in its
 * tag, so findViewById runs only when a row is first inflated. Row 0 may be a sentinel File named
 * "|^", which is drawn as ".." with an up icon. Other entries show their name, plus a size for
 * files, or a folder icon and no size for directories.
 */
package app.downloads.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.telrania.idm.R
import java.io.File
import java.text.DecimalFormat

class FilePickerAdapter( context: Context,  val files: List<File>)
    : ArrayAdapter<File>(
        context,
        R.layout.file_picker_list_item, android.R.id.text1, files) {

    override fun getView(position: Int, convertViewIn: View?, parent: ViewGroup): View {
        var convertView = convertViewIn

        val holder: ViewHolder

        if (convertView == null) {
            val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = vi.inflate(R.layout.file_picker_list_item, parent, false)

            holder = ViewHolder()

            holder.icon = convertView!!.findViewById<View>(R.id.file_picker_image) as ImageView
            holder.name = convertView.findViewById<View>(R.id.file_picker_text) as TextView
            holder.size = convertView.findViewById<View>(R.id.file_picker_size) as TextView

            // Storing the holder in the tag is what lets the else branch below reuse it.
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val file = files.get(position)

        // "|^" in the first row stands for the parent directory
        if (position == 0 && file!!.name == "|^") {
            // Size visibility is set on every branch because a recycled row may last have shown a
            // file.
            holder.size?.visibility = View.GONE
            holder.name?.text = ".."
            holder.icon?.setImageResource(R.drawable.ic_up_black_24)
        }  else {
            val fileName = file!!.name
            holder.name?.text = fileName
            if (file!!.isFile) {
                holder.icon?.setImageResource(R.drawable.ic_filter_none_black_24dp)
                holder.size?.visibility = View.VISIBLE
                val sizeView = holder.size
                if (sizeView != null) {
                    val length = file.length()
                    val sizeText: String
                    if (length < 0) {
                        sizeText = "-"
                    } else if (length == 0L) {
                        sizeText = "0"
                    } else {
                        val units = arrayOf("B", "KB", "MB", "GB", "TB")
                        // Sizes are scaled by powers of 1024: 1048576 bytes gives digitGroups 2
                        // and shows "1 MB"; the pattern keeps at most two decimals.
                        val digitGroups = (Math.log10(length.toDouble()) / Math.log10(1024.0)).toInt()
                        val format = DecimalFormat("#,##0.##")
                        sizeText = format.format(length.toDouble() / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
                    }
                    sizeView.text = sizeText
                }
            } else {
                holder.icon?.setImageResource(R.drawable.ic_folder_black_24dp)
                holder.size?.visibility = View.GONE
            }
        }

        return convertView!!
    }

    /**
     * Holds a row's views; the fields stay null until the row is inflated.
     */
    inner class ViewHolder {
        var icon: ImageView? = null
        var name: TextView? = null
        var size: TextView? = null
    }
}
