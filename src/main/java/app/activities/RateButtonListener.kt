/*
 * A single shared listener that receives the rating prompt's button clicks as int values.
 */
package app.activities

import hotchemi.android.rate.OnClickButtonListener

object RateButtonListener : OnClickButtonListener {
    override fun onClickButton(value: Int) {
        val t = "" + value
    }
}
