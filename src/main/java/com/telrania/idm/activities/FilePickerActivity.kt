/*
 * Lets the user browse local storage and return either a chosen file or the current directory to
 * the caller through setResult. The starting path, hidden-file visibility, extension filter and
 * directory mode come from intent extras read in onCreate. The listing is filled by loadDirectory,
 * which runs from onStart once read permission is held or from the permission callback.
 * loadDirectory rebuilds the shared files list in place, filtering by extension and hidden state,
 * sorting directories first, and prepending a parent entry. Taps and the back key change
 * currentDir and reload, so loadDirectory is the single point that syncs the list with currentDir.
 */
package com.telrania.idm.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.activities.CreateFolderClickListener
import app.activities.DismissDialogListener
import app.activities.ThemedBaseActivity
import app.downloads.list.FilePickerAdapter
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import java.io.File
import java.io.FilenameFilter
import java.util.Collections

class FilePickerActivity : ThemedBaseActivity(), AdapterView.OnItemClickListener,
    View.OnClickListener {
    lateinit var currentDir: File
    private lateinit var rootDir: File
    /**
     * The adapter is built on this exact list, so loadDirectory must mutate it in place rather
     * than replace it.
     */
    private lateinit var files: MutableList<File>
    private var adapter: FilePickerAdapter? = null
    private var acceptedExtensions: Array<String>? = null
    private var showHidden = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.file_picker_empty_view)

        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<ListView>(R.id.listView).onItemClickListener = this
        val emptyView: View = layoutInflater.inflate(R.layout.picker_no_item, null, false)

        findViewById<ListView>(R.id.listView).emptyView = emptyView

        rootDir = Environment.getExternalStorageDirectory()

        files = ArrayList()
        adapter = FilePickerAdapter(this, files)
        findViewById<ListView>(R.id.listView).adapter = adapter

        // With no extension extra this stays empty, and ExtensionFilter then accepts directories
        // only.
        acceptedExtensions = arrayOf()

        val path = intent.getStringExtra("file_path") ?: DefaultPaths.defaultPath()
        currentDir = if(path.isNotEmpty() && (path.startsWith("content://") || path.startsWith("__IDM__CONTENT__"))) {
            File(rootDir.absolutePath)
        } else File(path)

        if (intent.hasExtra("show_hidden_files")) {
            showHidden = intent.getBooleanExtra("show_hidden_files", false)
        }
        if (intent.hasExtra("accepted_file_extensions")) {
            acceptedExtensions = intent.getStringArrayListExtra("accepted_file_extensions")!!
                .toTypedArray()
        }
        findViewById<Button>(R.id.dialogButtonOK).setOnClickListener(this)
        findViewById<Button>(R.id.dialogButtonCancel).setOnClickListener(this)

        if (intent.hasExtra("pick_directory")) {
            findViewById<LinearLayout>(R.id.filePickerDirectory).visibility = View.VISIBLE
            setTitle(R.string.text_select)
        } else {
            findViewById<LinearLayout>(R.id.filePickerDirectory).visibility = View.VISIBLE
            findViewById<Button>(R.id.dialogButtonOK).visibility = View.GONE
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.file_picker_menu, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        // The SD-card item opens the document-tree picker, which needs Lollipop, so it is hidden
        // on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && menu != null) {
            menu.findItem(R.id.menu_sd)?.isVisible = false
        }

        // New folders can only be made in directory-picking mode.
        if (!intent.hasExtra("pick_directory") && menu != null) {
            menu.findItem(R.id.menu_create_folder)?.isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
                R.id.menu_sd -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                            // FORWARD_RESULT sends the tree picker's result to this activity's
                            // caller, so finishing right after is safe for the result.
                            addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            startActivity(this)
                        }
                        finish()
                    }
                }
                android.R.id.home -> finish()
                R.id.menu_create_folder -> {
                    AlertDialog.Builder(this).apply {
                        setTitle(R.string.text_new_folder)

                        val d = LayoutInflater.from(this@FilePickerActivity)
                            .inflate(R.layout.new_directory_layout, null, false)

                        val t = d.findViewById<TextInputEditText>(R.id.dir_name)
                        setView(d)
                        setPositiveButton(
                            R.string.button_ok,
                            CreateFolderClickListener(t, this@FilePickerActivity)
                        )
                        setNegativeButton(R.string.button_cancel, DismissDialogListener)

                        create().show()
                    }
                }
            }

            return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back climbs one level until currentDir has no parent, and can go above rootDir. Only at
        // the filesystem top does it fall through to the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentDir.parent != null) {
            currentDir = currentDir.parentFile
            loadDirectory()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the parent placeholder whenever a parent exists. At rootDir the tap is
        // ignored, so list navigation never climbs above the storage root.
        if (position == 0 && currentDir.parent != null) {
            if (currentDir.absolutePath == rootDir.absolutePath) {
                return
            }
            currentDir = currentDir.parentFile
            loadDirectory()
            return
        }
        val file = findViewById<ListView>(R.id.listView).getItemAtPosition(position) as File
        if (file.isFile) {
            val intent = Intent()
            // The picked path is returned both as the intent data URI and as the "file_path"
            // extra.
            intent.data = Uri.parse(file.absolutePath)
            intent.putExtra("file_path", file.absolutePath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            currentDir = file
            loadDirectory()
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
                R.id.dialogButtonOK -> {
                    val intent = Intent()
                    // OK returns the directory currently shown, not a tapped entry.
                    intent.data = Uri.parse(currentDir.absolutePath)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                R.id.dialogButtonCancel -> finish()
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Request code 145 matches the request made in onStart. The listing loads only if both
            // requested permissions were granted.
            145 -> {
                when {
                    grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED -> loadDirectory()
                    else -> {
                        Toast.makeText(this, resources
                            .getString(R.string.text_cant_read_storage),
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun loadDirectory() {
        findViewById<TextView>(R.id.currentDir).text = currentDir.absolutePath
        files.clear()
        // listFiles returns null when the directory can't be read, which leaves only the optional
        // parent entry in the list.
        val fileList: Array<File>? = currentDir.listFiles(ExtensionFilter(acceptedExtensions))
        if (fileList != null && fileList.isNotEmpty()) {
            for (file in fileList) {
                if (!file.isHidden || showHidden) {
                    files.add(file)
                }
            }
            // Sorting happens before the placeholder is inserted, so the placeholder always stays
            // at index 0.
            Collections.sort(files, DirectoryFirstComparator())
        }
        // placeholder entry that stands for the parent directory
        if (currentDir.parent != null) {
            files.add(0, File("|^"))
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // Below Marshmallow, or when read access is already granted, the directory loads straight
        // away. Otherwise loading waits for onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
            this,
        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 145)
        } else loadDirectory()
    }

    private inner class ExtensionFilter constructor(private val extensions: Array<String>?) :
        FilenameFilter {
        override fun accept(file: File, name: String): Boolean {
            // Directories always pass so the user can keep browsing. Files need a case-sensitive
            // suffix match, e.g. with [".mp4"] the file "clip.mp4" passes and "clip.MP4" does not.
            if (File(file, name).isDirectory) {
                return true
            }
            if (extensions != null && extensions.isNotEmpty()) {
                for (ext in extensions) {
                    if (name.endsWith(ext)) {
                        return true
                    }
                }
            }
            return false
        }
    }

    private inner class DirectoryFirstComparator : Comparator<File> {
        /**
         * Directories sort before files, and ties are ordered by name ignoring case. For example,
         * the directories "b" and "a" and the file "A.txt" sort as a, b, A.txt.
         */
        override fun compare(o1: File?, o2: File?): Int {
            if (o1 === o2) {
                return 0
            } else if (o1!!.isDirectory && o2!!.isFile) {
                return -1
            } else if (o1.isFile && o2!!.isDirectory) {
                return 1
            }
            return o1.name.compareTo(o2!!.name, ignoreCase = true)
        }
    }
}
