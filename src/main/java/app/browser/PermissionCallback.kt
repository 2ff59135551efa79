/*
 * Lets a host hear which permission has just been granted.
 */
package app.browser

interface PermissionCallback {
   fun onPermissionGranted(permission: String)
}
