/*
 * Shifts the text baseline by the gap between the content height and the full font height. The
 * same shift is applied when measuring and when drawing, so layout and rendering agree.
 */
package com.evrovia.allpointsrewards.view

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import kotlin.math.roundToInt

class VerticalCenterSpan : MetricAffectingSpan() {

    fun TextPaint.adjustBaseline() {
        val fontMetrics = fontMetrics
        val contentHeight = fontMetrics.descent - fontMetrics.ascent
        val fontHeight = fontMetrics.bottom - fontMetrics.top
        // Example: ascent -20, descent 5, top -24 and bottom 7 give 25 - 31 = -6.
        val oldDiff = contentHeight - fontHeight
        baselineShift = baselineShift + oldDiff.roundToInt()
    }

    override fun updateDrawState(paint: TextPaint) {
        paint.adjustBaseline()
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.adjustBaseline()
    }

}
