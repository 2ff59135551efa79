/*
 * Callbacks for native download items, global statistics and the engine stopping.
 */
package app.billing

import com.telrania.idm.entity.GlobalStat
import com.telrania.idm.entity.NativeDownloadItem

interface GlobalListener {

    fun onNativeItems(items: List<NativeDownloadItem>)
    fun onGlobalStat(stat: GlobalStat)
    fun onEngineStopped()
}
