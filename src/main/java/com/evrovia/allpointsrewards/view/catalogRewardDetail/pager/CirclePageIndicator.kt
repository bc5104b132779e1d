/*
 * Draws one dot per pager page, filling the one at the current item. setViewPager moves the page
 * listener from the old pager to the new one, and onPageSelected redraws so the filled dot follows
 * the selection.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots under a ViewPager: one per page, the current one filled. No pager, no dots.
 */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    /**
     * Four density-independent pixels, so dots keep the same physical size across screens; the
     * stroke width and the dot spacing derive from it.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF757575.toInt() }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF757575.toInt(); style = Paint.Style.STROKE; strokeWidth = radius / 3
    }

    fun setViewPager(pager: ViewPager?) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager?.addOnPageChangeListener(this)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        val step = radius * 3
        // Centers the row, as dot centers span step times count minus one. Example: width 300,
        // radius 4, count 3 gives step 12 and start (300 - 24) / 2 = 138, so centers at 138, 150
        // and 162.
        val start = (width - step * (count - 1)) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(start + i * step, height / 2f, radius, if (i == pager.currentItem) fill else stroke)
        }
    }

    override fun onPageSelected(position: Int) = invalidate()

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit
}
