/*
 * Lays out buttons side by side and switches to a vertical stack when they don't fit. onMeasure
 * measures the row with an AT_MOST width, stacks the children through setStacked if that reports
 * too small, and unstacks once the width grows, so both layouts are tried within the measure pass.
 */
package com.telrania.idm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.telrania.idm.R

class ButtonBarLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * When false the bar never changes orientation on its own.
     */
    private var stackWhenNarrow = true
    /**
     * Width from the previous measure; -1 lets the first measure count as growth.
     */
    private var lastWidthSize = -1

    private fun setStacked(stacked: Boolean) {
        orientation = if (stacked) VERTICAL else HORIZONTAL
        gravity = if (stacked) Gravity.END else Gravity.BOTTOM
        val spacer = findViewById<View>(R.id.spacer)
        if (spacer != null) {
            // GONE takes the spacer out of a stack; INVISIBLE keeps its room in a row.
            spacer.visibility = if (stacked) View.GONE else View.INVISIBLE
        }
        // Moving the children from the second last down to the first to the end reverses their
        // order: A,B,C becomes A,C,B, then C,B,A, and calling again restores it.
        for (i in childCount - 2 downTo 0) {
            bringChildToFront(getChildAt(i))
        }
    }

    fun isStacked(): Boolean {
        return orientation == VERTICAL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        var remeasure = false
        if (stackWhenNarrow) {
            if (size > lastWidthSize && isStacked()) {
                setStacked(false)
            }
            lastWidthSize = size
        }
        val measureSpec: Int
        if (isStacked() || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            measureSpec = widthMeasureSpec
        } else {
            // AT_MOST lets the row report too small instead of squeezing into the exact width.
            measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST)
            remeasure = true
        }
        super.onMeasure(measureSpec, heightMeasureSpec)
        // Only a MEASURED_STATE_TOO_SMALL width stacks the buttons.
        if (!stackWhenNarrow || isStacked() || getMeasuredWidthAndState() and View.MEASURED_STATE_MASK != View.MEASURED_STATE_TOO_SMALL) {
            if (remeasure) {
                // The row fits, so it is measured again with the exact spec to take the full
                // width.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
            return
        }
        setStacked(true)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
