package app.billing

/**
 * A start notice plus rename events, where either name may be null.
 */
interface NameListener {
    fun onStarted()
    fun onNameChanged(oldName: String?, newName: String?)
}
