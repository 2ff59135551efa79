/*
 * Returns a seek-bar dialog's chosen value together with the caller's request code.
 */
package app.billing

interface SeekBarResultListener {
    /**
     * ids may be null, so listeners must cope with a missing array.
     */
    fun onSeekBarResult(requestCode: Int, value: Int, ids: LongArray?)
}
