/*
 * Serves a document tree from a temporary folder under the external storage authority, so code
 * using the documents contract reads and writes real files. install() makes the folder and
 * registers the provider, and every id is turned into a file below that folder. query lists a
 * document or its children, call creates or deletes a document, and openFile opens its file; the
 * rest of the provider answers null or 0.
 */
package testutil

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import java.nio.file.Files
import org.robolectric.Robolectric

/**
 * Plays the system's document provider for an SD card: one tree over a temporary folder, under
 * the external storage authority, answering the documents contract's queries, calls and opens.
 * (Robolectric's resolver reaches a DocumentsProvider's queries in a form it refuses, so this is a
 * plain provider.) Document ids are paths below the folder; the tree's own is "sd".
 */
class DocumentTree : ContentProvider() {
    /**
     * The tree's id "sd" maps to the folder itself, and "sd/Movies" to folder/Movies once "sd" and
     * then "/" are removed.
     */
    private fun file(id: String) = File(folder, id.removePrefix("sd").removePrefix("/"))

    /**
     * Every row gets the same create, delete and write flags, whether it is a file or a folder.
     */
    private fun row(cursor: MatrixCursor, id: String) {
        val file = file(id)
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.name)
            .add(Document.COLUMN_MIME_TYPE, if (file.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
            .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE or Document.FLAG_SUPPORTS_DELETE or Document.FLAG_SUPPORTS_WRITE)
            .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
    }

    override fun onCreate() = true

    /** A document's children for a children URI, else the document itself. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        // With no projection the cursor has only the id and name columns.
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME))
        val id = DocumentsContract.getDocumentId(uri)
        // A children query needs a folder, because list() is non-null only for one; each child's
        // id is the parent's id plus "/" and the name.
        if (uri.lastPathSegment == "children") file(id).list()!!.forEach { row(cursor, "$id/$it") } else row(cursor, id)
        return cursor
    }

    /** The contract's create and delete calls name their document under "uri". */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val uri = extras!!.getParcelable("uri", Uri::class.java)!!
        val id = DocumentsContract.getDocumentId(uri)
        return Bundle().apply {
            if (method == "android:createDocument") {
                // The new id is the parent id plus the requested display name, and an empty file
                // is created for it.
                val child = "$id/${extras.getString(Document.COLUMN_DISPLAY_NAME)}"
                file(child).createNewFile()
                // The new document's URI is built on the caller's tree URI, so later calls that
                // use it resolve to this provider.
                putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, child))
            } else if (method == "android:deleteDocument") {
                file(id).delete()
            }
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Set by install(); reading a document before install() throws, since the property is not
         * yet initialised.
         */
        lateinit var folder: File

        /** Registers the provider as the system would, and returns the tree a user picks. */
        fun install(): Uri {
            folder = Files.createTempDirectory("sd").toFile()
            // Registered under the external storage authority, so resolver calls for that
            // authority reach this provider.
            Robolectric.buildContentProvider(DocumentTree::class.java).create("com.android.externalstorage.documents")
            // The tree URI whose root id "sd" maps to the new folder.
            return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "sd")
        }
    }
}
