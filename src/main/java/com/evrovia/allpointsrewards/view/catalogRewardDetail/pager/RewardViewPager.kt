package com.evrovia.allpointsrewards.view.catalogRewardDetail.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import kotlin.math.roundToInt

class RewardViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An unspecified mode, as a scrolling parent gives, becomes exact, so the pager still takes
        // the computed height.
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            .let { if (it == MeasureSpec.UNSPECIFIED) MeasureSpec.EXACTLY else it }

        // Height is kept at a 4:3 ratio of the measured width
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = (width * 0.75f).roundToInt()

        // Keeps the incoming height mode, so an AT_MOST parent treats the computed height as a
        // limit. For example, a width of 1080 gives a height of 810.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightMode))
    }
}
