/*
 * Replaces Robolectric's handling of ParcelFileDescriptor.detachFd so it returns a working
 * descriptor number, read by reflection from the file's FileDescriptor.
 */
package testutil

import android.os.ParcelFileDescriptor
import java.io.FileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor

/**
 * Robolectric keeps a ParcelFileDescriptor's file in a RandomAccessFile, and its detachFd hands
 * over no descriptor of that file. Here, as on a device, detachFd gives the file's own descriptor
 * to the caller, who then owns and closes it.
 */
@Implements(ParcelFileDescriptor::class)
class DetachableDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    protected fun detachFd(): Int {
        // The descriptor number lives in the private fd field of FileDescriptor.
        val field = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }
        val descriptor = fileDescriptor
        return field.getInt(descriptor).also {
            // Setting fd to -1 before close() keeps close() from closing the number now handed to
            // the caller.
            field.setInt(descriptor, -1)
            close()
        }
    }
}
