/*
 * Connects a ViewPager and its TabLayout to a list of TabItem entries. setTabs finds the views,
 * links the tabs to the pager and installs a page listener that calls each tab's onViewed. bind
 * then attaches an adapter that builds fragments from the tab factories and restores the saved
 * page. unbind records the current page so that the next bind can return to it.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evrovia.eaglerewards.R

/**
 * setTabs must run before bind, since bind reads the lateinit pager, tab list and
 * listener.
 */
class TabActivityMixin(private val activity: AppCompatActivity) {

    private lateinit var tabFragments: List<TabItem>

    lateinit var pager: ViewPager

    private lateinit var viewPagerOnPageChangeListener: ViewPager.OnPageChangeListener

    var savedPosition: Int? = null

    fun bind() {
        pager.adapter = object : FragmentPagerAdapter(
                activity.supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return tabFragments.size
            }

            override fun getItem(position: Int): Fragment {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position, so the factory may not run on every visit.
                return tabFragments[position].factory()
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // An out-of-range position gives a null title instead of throwing.
                return tabFragments.getOrNull(position)?.title
            }
        }

        // ViewPager does not report its initial page to listeners, so the first visible tab's
        // onViewed is called here by hand, for example tab 0 on a fresh pager.
        viewPagerOnPageChangeListener.onPageSelected(pager.currentItem)
        // Restoring a different saved page, such as 2, fires the listener again for that page.
        savedPosition?.let(pager::setCurrentItem)
    }

    fun unbind() {
        savedPosition = pager.currentItem
    }

    fun setTabs(myTabFragments: List<TabItem>) {
        tabFragments = myTabFragments
        pager = activity.findViewById<View>(R.id.view_pager)!! as ViewPager
        activity.findViewById<TabLayout>(R.id.tabs)!!.setupWithViewPager(pager)
        // Keeps up to two pages on each side of the current one alive, so neighbouring tabs are
        // not rebuilt on each swipe.
        pager.offscreenPageLimit = 2

        viewPagerOnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                tabFragments[position].onViewed()
            }

        }.also(pager::addOnPageChangeListener)
    }
}
