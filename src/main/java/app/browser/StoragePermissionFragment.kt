/*
 * Asks for write access to external storage and tells the host activity once it is held. The OK
 * button calls requestStoragePermission, which either requests the permission under code 3333 or,
 * if already held, calls the host's PermissionCallback. A grant arriving in
 * onRequestPermissionsResult calls requestStoragePermission again, which now finds the permission
 * held and reports it.
 */
package app.browser

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.activities.hasPermission
import com.telrania.idm.R

class StoragePermissionFragment : BaseFragment() {

    /**
     * Set only when the attaching context implements PermissionCallback; otherwise a grant goes
     * unreported.
     */
    private var permissionCallback: PermissionCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is PermissionCallback) {
            permissionCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_storage_permission, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        private const val FIRST_RESULT = 0
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            3333 -> {
                // Only the first entry is checked; a denial or an empty, cancelled result does
                // nothing, and the button can ask again.
                if (permissions.isNotEmpty() &&
                    permissions[FIRST_RESULT] == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
                    grantResults[FIRST_RESULT] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.okButton).setOnClickListener { requestStoragePermission() }
    }

    fun requestStoragePermission() {
        if (!hasPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                3333)
        } else {
            permissionCallback?.onPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}
