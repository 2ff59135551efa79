/*
 * Confirm handler for the file picker's new-folder dialog. It creates a folder named by the text
 * field inside the picker's current directory, closes the dialog and shows a success or failure
 * toast. It then reloads the listing so the new folder appears.
 */
package app.activities

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.FilePickerActivity
import java.io.File

class CreateFolderClickListener(private val folderNameInput: TextInputEditText, private val pickerActivity: FilePickerActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Hiding the keyboard is best effort: a NullPointerException here is swallowed so that
        // folder creation still goes ahead.
        try {
            val imm = pickerActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(folderNameInput.windowToken, 0)
        } catch (npe: NullPointerException) {
        }

        val directory = pickerActivity.currentDir
        // The name is trimmed of spaces and control characters (every char up to ' '), so "  docs
        // " becomes "docs".
        val folderName = folderNameInput.text.toString().trim { it <= ' ' }

        val newFolder = File(directory, folderName)
        // Anything already at that path counts as success, so mkdir runs only when nothing is
        // there yet.
        var success = newFolder.exists()

        if (!success) {
            success = newFolder.mkdir()
        }

        dialog.dismiss()
        val text = if (success) R.string.text_success else R.string.text_failed
        Toast.makeText(pickerActivity, pickerActivity.resources.getString(text), Toast.LENGTH_SHORT).show()
        pickerActivity.loadDirectory()
    }
}
