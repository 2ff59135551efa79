/*
 * Builds an AlertDialog around a SeekBar whose position maps onto a caller-given integer range.
 * newInstance stores title, range, start value, formatter choice and an id array in the arguments;
 * onCreateDialog reads them back, shifts the bar by the minimum and wires SeekBarTooltipListener
 * for live text and SeekBarOkListener for the result. The target fragment and its request code are
 * copied into public fields that the OK listener reads at click time.
 */
package app.browser

import android.app.Dialog
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.download.util.SpeedFormatter
import app.download.util.ValueFormatter
import app.billing.SeekBarResultListener
import com.telrania.idm.R

/**
 * Picks an integer in [min, max]. On OK it reports the value and the ids to a target fragment that
 * implements SeekBarResultListener.
 */
class SeekBarDialog : BaseDialogFragment() {

    companion object {
        /**
         * ids may be null and is handed back unchanged with the result; tooltipProvider 1 picks
         * the speed formatter, any other value the plain one.
         */
        fun newInstance(
            title: String,
            initValue: Int,
            minValue: Int,
            maxValue: Int,
            tooltipProvider: Int,
            ids: LongArray?
        ): SeekBarDialog {
            val dialog = SeekBarDialog()

            val args = Bundle()
            args.putString(
                "ARG_TITLE",
                title
            )

            args.putInt(
                "ARG_INIT_VALUE",
                initValue
            )

            args.putInt(
                "ARG_MAX_VALUE",
                maxValue
            )

            args.putInt(
                "ARG_MIN_VALUE",
                minValue
            )

            args.putInt(
                "ARG_TOOLTIP_PROVIDER",
                tooltipProvider
            )

            args.putLongArray(
                "ARG_GID_ARRAY",
                ids
            )

            dialog.arguments = args

            return dialog
        }

    }

    var targetListener: SeekBarResultListener? = null
    /**
     * Stays 0 unless the target fragment implements the listener.
     */
    var requestCode = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
            val target = targetFragment
            // If the target is not a SeekBarResultListener, targetListener stays null and OK does
            // nothing.
            if (target is SeekBarResultListener) {
                targetListener = target
                requestCode = targetRequestCode
            }

            val args = arguments

            // Without arguments the dialog gets no title, view or buttons.
            if (args != null) {
                builder.setTitle(args.getString("ARG_TITLE") ?: "")
                val gids: LongArray?
                val defValue: Int
                val maximum: Int
                val minValue: Int
                val valueFormatter: ValueFormatter

                gids = args.getLongArray("ARG_GID_ARRAY")
                // A missing int key reads as 0.
                defValue = args.getInt("ARG_INIT_VALUE")
                maximum = args.getInt("ARG_MAX_VALUE")
                minValue = args.getInt("ARG_MIN_VALUE")

                valueFormatter = when(args.getInt("ARG_TOOLTIP_PROVIDER")) {
                    1 -> SpeedFormatter()
                    else -> ValueFormatter()
                }


                val view =
                    requireActivity().layoutInflater.inflate(R.layout.pref_seekbar_dialog, null, false)

                builder.setView(view)

                // SeekBar counts from 0, so the range is shifted down by minValue: min 10, max 50,
                // start 25 gives max 40 and progress 15, and both listeners add the 10 back.
                view.findViewById<SeekBar>(R.id.pref_seekbar).max = maximum - minValue
                view.findViewById<SeekBar>(R.id.pref_seekbar).progress = defValue - minValue

                // Set directly because progress was set above before the change listener was
                // attached, so that change did not update the text.
                view.findViewById<TextView>(R.id.seek_tooltip).text = valueFormatter.format(defValue)

                view.findViewById<SeekBar>(R.id.pref_seekbar)
                    .setOnSeekBarChangeListener(
                        SeekBarTooltipListener(
                            view,
                            valueFormatter,
                            minValue
                        )
                    )

                builder.setPositiveButton(
                    R.string.button_ok, SeekBarOkListener(
                        view, minValue, gids, this, builder
                    )
                ).setNegativeButton(
                    R.string.button_cancel, CancelListener
                )

            }


        return builder.create()
    }

    override fun releaseResources() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
