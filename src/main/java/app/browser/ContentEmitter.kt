/*
 * Hands out the tab state stored in settings and clears it: it reads the bytes, overwrites the
 * store with an empty array, then emits what it read, or an empty array when nothing was stored.
 * Any exception from reading or writing goes to onError.
 */
package app.browser

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class ContentEmitter(private val fragment: BrowserTabFragment) : SingleOnSubscribe<ByteArray> {

    override fun subscribe(emitter: SingleEmitter<ByteArray>) {
        try {
            var content = fragment.settings.readTabStat()
            fragment.settings.writeTabStat(ByteArray(0))

            if (content == null) {
                content = ByteArray(0)
            }

            emitter.onSuccess(content)
        } catch (ex: Exception) {
            emitter.onError(ex)
        }
    }

}
