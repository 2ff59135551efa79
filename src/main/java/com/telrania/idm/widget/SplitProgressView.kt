/*
 * Draws progress as a horizontal bar split into segments, filling each finished segment and the
 * done part of unfinished ones. segmentBits marks finished segments, segmentCounts holds the
 * progress of others, and maxValue is the amount one full segment stands for. updateProgress turns
 * width, totalSize and maxValue into the pixel width of one segment; onMeasure and onSizeChanged
 * call it, and onDraw merges adjacent filled parts into single rectangles.
 */
package com.telrania.idm.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.telrania.idm.R
import java.util.HashMap

class SplitProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Size used for drawing; onSizeChanged overwrites what onMeasure stored.
     */
    private var measuredWidth: Int = 0

    private var measuredHeight: Int = 0

    var totalSize: Long = 0
    var maxValue: Int = 0
    /**
     * Progress of the current unfinished segment, clamped to maxValue.
     */
    private var lastValue: Int = 0
    var segmentCount: Int = 0

    var segmentBits: ByteArray = ByteArray(0)

    private var segmentWidth: Float = 0f

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Default fill, replaced by the theme's colorAccent when it resolves.
     */
    private var color = Color.parseColor("#448aff")
    var segmentCounts: Map<Int, Int> = HashMap()

    init {
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.colorAccent))

        try {
            // Index 0 is colorAccent, the only attribute requested.
            color = typedArray.getColor(0, color)
        } finally {
            typedArray.recycle()
        }
    }

    fun updateProgress() {
        if (segmentCount > 0 && totalSize > 0) {
            // Example: 1000 px of width, totalSize 10000 and maxValue 1000 give 100 px per
            // segment.
            segmentWidth = measuredWidth.toFloat() / totalSize * maxValue
        }
    }

    override fun getSuggestedMinimumHeight(): Int {
        // 8 dp in pixels, e.g. 16 px at density 2.
        return (Resources.getSystem().displayMetrics.density * 8).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (segmentCount != 0 && totalSize > 0) {
            var segmentBitIndex: Int
            var currentSegmentBit: Int
            var segmentSize = 0f
            // -1 means no run is open; the first filled segment sets its left edge.
            var xPosition = -1f
            paint.color = color

            for (currentSegmentIndex in 0 until segmentCount) {
                // One bit per segment, most significant bit first
                segmentBitIndex = currentSegmentIndex / 8
                currentSegmentBit = 7 - (currentSegmentIndex % 8)
                // If the bytes run out before segmentCount, the remaining segments stay undrawn.
                if (segmentBitIndex >= segmentBits.size) {
                    break
                }

                // Example: byte 0b11010000 with 4 segments puts 0 and 1 in one run; segment 2 at
                // half of maxValue adds half a width, so a 2.5-segment rectangle is drawn, and
                // segment 3 opens a run drawn after the loop.
                if (segmentBits[segmentBitIndex].toInt() and (1 shl currentSegmentBit) > 0) {
                    if (xPosition < 0f) {
                        xPosition = currentSegmentIndex * segmentWidth
                    }
                    segmentSize += segmentWidth
                } else {
                    // Unfinished segment: draw the part that is already done
                    if (segmentCounts.containsKey(currentSegmentIndex) && maxValue > 0) {
                        val segmentValue = segmentCounts[currentSegmentIndex] ?: 0
                        lastValue = segmentValue
                        if (segmentValue > 0) {
                            if (xPosition < 0f) {
                                xPosition = currentSegmentIndex * segmentWidth
                            }
                            if (segmentValue > maxValue) {
                                lastValue = maxValue
                            }
                            // Values above maxValue count as one full segment.
                            segmentSize += lastValue.toFloat() / maxValue * segmentWidth
                        }
                    }
                    // An unfinished segment ends the run: anything collected is drawn and the run
                    // resets.
                    if (segmentSize > 0f) {
                        canvas.drawRect(xPosition, 0f, xPosition + segmentSize, measuredHeight.toFloat(), paint)
                        xPosition = -1f
                    }
                    segmentSize = 0f
                }
            }
            // Draws a run still open at the last segment.
            if (segmentSize > 0f) {
                canvas.drawRect(xPosition, 0f, xPosition + segmentSize, measuredHeight.toFloat(), paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + paddingRight + suggestedMinimumWidth
        val height = paddingTop + paddingBottom + suggestedMinimumHeight
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Height never drops below the 8 dp minimum.
        measuredHeight = Math.max(MeasureSpec.getSize(heightMeasureSpec), suggestedMinimumHeight)
        updateProgress()
        setMeasuredDimension(View.resolveSizeAndState(width, widthMeasureSpec, 0), resolveSizeAndState(height, heightMeasureSpec, 0))

    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        measuredWidth = width
        measuredHeight = height
        updateProgress()
    }
}
