/*
 * A screen for picking one station from a list sent by the caller. start opens it for a result and
 * passes the list, the preselected index and a card-pick value. onCreate builds the adapter from
 * those extras and remembers the starting index. On back, the screen returns RESULT_OK with the
 * new index and the unchanged card pick only if the selection moved; otherwise it returns
 * RESULT_CANCELED.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.selectLocation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.StationInfo
import com.evrovia.eaglerewards.R

class SelectLocationActivity : BaseActivity(), ToolbarHost {

    override lateinit var toolbarMixin: ToolbarHolder
    lateinit var adapter: LocationAdapter
    /**
     * This is the index the screen opened with, and onBackPressed compares against it.
     */
    private var initialPosition = 0

    companion object {
        /**
         * The list is sent as an array and read back with getParcelableArrayExtra. cardPick is not
         * used here; it is only passed back in the result.
         */
        fun start(activity: Activity, location: ArrayList<StationInfo>, pick: Int, cardPick: Int, requestCode: Int) =
            activity.startActivityForResult(
                Intent(AllPointRewardsApplication.instance, SelectLocationActivity::class.java)
                    .putExtra("extraLocationList", location.toTypedArray())
                    .putExtra("extraLocationPick", pick)
                    .putExtra("extraLocationCardPick", cardPick),
                requestCode
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_location)

        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setTitle(getString(R.string.select_location))
        }

        // The toolbar's back arrow goes through onBackPressed, so both ways out set the same
        // result.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // If the extra is missing, the list is empty. filterIsInstance drops any element that is
        // not a StationInfo. A missing pick becomes 0.
        adapter = LocationAdapter(
            intent?.getParcelableArrayExtra("extraLocationList")?.filterIsInstance<StationInfo>()
                ?: emptyList(), (intent?.getIntExtra("extraLocationPick", 0) ?: 0).also {
                initialPosition = it
            }
        )
        findViewById<RecyclerView>(R.id.locations).adapter = adapter
    }

    override fun onBackPressed() {
        // For example, opening at 0 and picking 3 returns 3. Picking 3 and then 0 again counts as
        // cancelled.
        if (initialPosition != adapter.getSelectedIndex()) {
            setResult(
                RESULT_OK, Intent()
                    .putExtra("locationPickResult", adapter.getSelectedIndex())
                    .putExtra("extraLocationCardPick", intent?.getIntExtra("extraLocationCardPick", 0))
            )
        } else {
            setResult(RESULT_CANCELED)
        }
        // The result is set before the superclass finishes the activity, so the caller receives
        // it.
        super.onBackPressed()
    }
}
