package app.blocklist.view

/**
 * Exposes the TabsViewModel that holds tab state, plus refresh and release hooks.
 */
interface Navigator {

    fun refresh()

    fun getViewModel(): TabsViewModel

    fun release()

}
