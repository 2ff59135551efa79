/*
 * Turns one blocking write of tab-state bytes into a Completable: it completes once
 * owner.settings.writeTabStat returns, or errors with whatever that write throws.
 */
package app.blocklist.view

import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

class SaveEmitter(

    val owner: TabsViewModel,
    val payload: ByteArray

) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        try {
            owner.settings.writeTabStat(payload)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

}
