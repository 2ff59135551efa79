/*
 * Keeps the tooltip in step with the bar, formatting progress plus minValue so it shows the value
 * OK would report; it fires for user drags and code changes alike.
 */
package app.browser

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.download.util.ValueFormatter
import com.telrania.idm.R

class SeekBarTooltipListener(
    private val view: View,
    private val formatter: ValueFormatter,
    private val minValue: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        view.findViewById<TextView>(R.id.seek_tooltip).text = formatter.format(progress + minValue)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) { }
    override fun onStopTrackingTouch(seekBar: SeekBar?) { }
}
