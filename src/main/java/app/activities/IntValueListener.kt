package app.activities

import hotchemi.android.rate.OnClickButtonListener

object IntValueListener : OnClickButtonListener {
    override fun onClickButton(value: Int) {
        val t = "" + value
    }
}
