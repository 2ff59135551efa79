package app.blocklist.view

/**
 * Exposes the TabsViewModel that holds tab state, and opens or closes the tab drawer.
 */
interface Navigator {

    fun openTabDrawer()

    fun getViewModel(): TabsViewModel

    fun closeTabDrawer()

}
