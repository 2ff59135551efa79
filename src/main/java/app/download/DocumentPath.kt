/*
 * Resolves either a plain file path or a document tree URI with an optional child name to a
 * DocumentFile, for deleting, renaming or getting its Uri. The three-argument constructor packs
 * base and child into one marker-joined string. init splits that string back into basePath and
 * childName and turns open(2)-style flags into ParcelFileDescriptor modes. delete, getUri and
 * rename all go through resolveFile, which can create a missing child. A successful rename updates
 * childName for later calls.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import app.download.util.extractExtension
import app.download.util.isContentUri
import androidx.documentfile.provider.DocumentFile
import java.io.File

/**
 * 基于路径抽象，提供可读可写的能力。
 */
class DocumentPath(val context: Context, var rawPath: String, flags: Int = O_RDWR)
{
    /**
     * Holds ParcelFileDescriptor mode bits, not the open(2) bits passed in, and resolveFile tests
     * MODE_CREATE against it.
     */
    val flags: Int
    var basePath: String
    /**
     * Stays null when the path has no split marker or nothing follows it.
     */
    var childName: String? = null

    /**
     * 构造方法。
     * @param context Context 上下文。
     * @param basePath String 父路径。
     * @param document String 子路径。
     */
    constructor(context: Context, basePath: String, document: String) :
            this(context, "${basePath.replaceFirst(CONTENT.toRegex(), CONTENT_HOOKER)}$SPLIT_HOOKER$document", O_RDWR)

    /**
     * Example: O_WRONLY or O_CREAT or O_TRUNC, which is 0x241, yields MODE_WRITE_ONLY, MODE_CREATE
     * and MODE_TRUNCATE, while flags of 0 fall back to MODE_READ_ONLY.
     */
    init
    {
        // 将 open(2) 标志转换为 ParcelFileDescriptor 模式。
        var flag = 0

        if (flags and O_APPEND == O_APPEND)
        {
            flag = flag or ParcelFileDescriptor.MODE_APPEND
        }

        if (flags and O_CREAT == O_CREAT)
        {
            flag = flag or ParcelFileDescriptor.MODE_CREATE
        }

        if (flags and O_TRUNC == O_TRUNC)
        {
            flag = flag or ParcelFileDescriptor.MODE_TRUNCATE
        }

        if (flags and O_RDWR == O_RDWR)
        {
            flag = flag or ParcelFileDescriptor.MODE_READ_WRITE
        }

        if (flags and O_WRONLY == O_WRONLY)
        {
            flag = flag or ParcelFileDescriptor.MODE_WRITE_ONLY
        }

        this.flags = if (flag != 0) flag else ParcelFileDescriptor.MODE_READ_ONLY

        // 采用钩子的方式，利用文本分割子路径。
        if (rawPath.startsWith(CONTENT_HOOKER))
        {
            rawPath = rawPath.replaceFirst(CONTENT_HOOKER.toRegex(), CONTENT)
            // dropLastWhile removes a trailing empty piece, so a string ending in the marker gives
            // no childName.
            val arr = rawPath.split(SPLIT_HOOKER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            basePath = arr[0]

            if (arr.size > 1)
            {
                childName = if (arr[1].startsWith("/")) arr[1].substring(1) else arr[1]
            }
        }
        else
        {
            basePath = rawPath
        }
    }

    // 0 表示成功，-1 表示失败。
    fun delete(): Int
    {
        // Goes through resolveFile, so with the create mode bit a missing child is first created,
        // then deleted.
        val file = resolveFile()

        return if (file != null && file.delete()) 0 else -1
    }

    fun getDocumentFile(): DocumentFile?
    {
        // Unlike resolveFile this never creates the child, and for a plain path it returns the
        // base file without appending childName.
        return if (basePath.isNotEmpty() && (basePath.startsWith(CONTENT) || basePath.startsWith(CONTENT_HOOKER)))
        {
            try
            {
                val file = DocumentFile.fromTreeUri(context, Uri.parse(basePath)) ?: return null

                if (childName.isNullOrEmpty()) file else file.findFile(childName!!)
            }
            catch (e: Exception)
            {
                e.printStackTrace()
                null
            }
        }
        else
        {
            DocumentFile.fromFile(File(basePath))
        }
    }

    fun resolveFile(): DocumentFile?
    {
        if (basePath.isContentUri())
        {
            try
            {
                val root = DocumentFile.fromTreeUri(context, Uri.parse(basePath)) ?: return null

                if (childName.isNullOrEmpty())
                {
                    return root
                }

                val child = root.findFile(childName!!)
                // Paths built with the three-argument constructor carry only MODE_READ_WRITE, so
                // they never take the create branch.
                val forceCreate = flags and ParcelFileDescriptor.MODE_CREATE == ParcelFileDescriptor.MODE_CREATE

                if (child == null && forceCreate)
                {
                    // Falls back to a generic binary type when the extension maps to no MIME type.
                    var mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extractExtension(childName))
                    mime = mime ?: "application/octet-stream"
                    // A failed createFile yields null rather than an exception.
                    return root.createFile(mime, childName!!)
                }

                return child
            }
            catch (e: Exception)
            {
                e.printStackTrace()
                return null
            }
        }

        return if (childName.isNullOrEmpty()) DocumentFile.fromFile(File(basePath)) else DocumentFile.fromFile(File(basePath, childName))
    }

    fun getUri(): Uri?
    {
        return resolveFile()?.uri
    }

    fun rename(name: String, delete: Boolean): Int
    {
        var newName: String? = name

        if (name.startsWith(CONTENT_HOOKER))
        {
            // A marker-encoded name is parsed like a full path, and only its child name is used as
            // the new name; with delete set, any existing target is removed first.
            val p = DocumentPath(context, name)

            if (delete)
            {
                val root = p.resolveFile()
                if (root != null && root.exists())
                    root.delete()
            }

            newName = p.childName
        }

        val root = resolveFile()
        return if (root != null && root.renameTo(newName!!))
        {
            childName = newName
            0
        }
        else
        {
            -1
        }
    }

    companion object
    {
        private const val CONTENT = "content://"
        private const val CONTENT_HOOKER = "__IDM__CONTENT__"
        private const val SPLIT_HOOKER = "__IDM__SPLIT__"

        // These values match the Linux open(2) flags, and init maps them to ParcelFileDescriptor
        // modes.
        const val O_WRONLY: Int = 0x1
        const val O_RDWR: Int = 0x2
        const val O_CREAT: Int = 0x40
        const val O_TRUNC: Int = 0x200
        const val O_APPEND: Int = 0x400
    }
}
