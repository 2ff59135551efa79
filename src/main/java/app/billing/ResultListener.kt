package app.billing

import w.b.a.a.t0

/**
 * Single callback that receives a t0 result.
 */
interface ResultListener {

    fun onResult(result: t0)
}
