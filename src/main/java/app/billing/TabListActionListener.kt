/*
 * Both calls name a tab by its position in the list.
 */
package app.billing

/**
 * The tab list's actions: select the tab at a position, or close it (notify tells whether it was
 * the selected one).
 */
interface TabListActionListener {

    fun onTabSelected(position: Int)
    fun onTabClosed(position: Int, notify: Boolean)
}
