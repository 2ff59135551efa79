package com.telrania.idm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.telrania.idm.R

class ButtonBarLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private var stackWhenNarrow = true
    private var lastWidthSize = -1

    /**
     * Stacked means vertical, end-aligned, with the spacer GONE. Unstacked keeps the spacer
     * INVISIBLE so it still takes up room. The loop reverses child order: A,B,C becomes C,B,A.
     */
    private fun setStacked(z: Boolean) {
        orientation = if (z) VERTICAL else HORIZONTAL
        gravity = if (z) Gravity.END else Gravity.BOTTOM
        val spacer = findViewById<View>(R.id.spacer)
        if (spacer != null) {
            spacer.visibility = if (z) View.GONE else View.INVISIBLE
        }
        for (i in childCount - 2 downTo 0) {
            bringChildToFront(getChildAt(i))
        }
    }

    fun isStacked(): Boolean {
        return orientation == VERTICAL
    }

    override fun onMeasure(i: Int, i2: Int) {
        val size = MeasureSpec.getSize(i)
        var z = false
        if (stackWhenNarrow) {
            // Growing wider than the last measured width unstacks the buttons so a horizontal fit
            // is tried again.
            if (size > lastWidthSize && isStacked()) {
                setStacked(false)
            }
            lastWidthSize = size
        }
        val makeMeasureSpec: Int
        if (isStacked() || MeasureSpec.getMode(i) != MeasureSpec.EXACTLY) {
            makeMeasureSpec = i
        } else {
            // An exact width is measured as AT_MOST so the too-small state can be reported.
            makeMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST)
            z = true
        }
        super.onMeasure(makeMeasureSpec, i2)
        // 16777216 is MEASURED_STATE_TOO_SMALL (0x01000000). Only then do the buttons stack.
        if (!stackWhenNarrow || isStacked() || getMeasuredWidthAndState() and View.MEASURED_STATE_MASK != 16777216) {
            if (z) {
                super.onMeasure(i, i2)
                return
            }
            return
        }
        setStacked(true)
        super.onMeasure(i, i2)
    }
}
