/*
 * A dashboard row of shortcuts to rewards, deals, places, mobile ID and check-in. Binding writes
 * the reward counter from the load state. The two flags set which of places, mobile ID and
 * check-in are visible, and each item gets a click handler that starts its screen. Mobile ID
 * branches on sign-in: signed-in users get a fragment inside the current activity, and other users
 * are sent to registration with the mobile ID launch attached.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.cardManagement.MobileIdActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.showMobileIdFragment
import com.evrovia.allpointsrewards.view.checkInScreen.CheckInActivity
import com.evrovia.allpointsrewards.view.dashboard.loadstate.LoadState
import com.evrovia.allpointsrewards.view.findAppCompatActivity
import com.evrovia.allpointsrewards.view.launcher.DealsFragmentActivity
import com.evrovia.allpointsrewards.view.launcher.NewRewardActivity
import com.evrovia.allpointsrewards.view.launcher.PlacesFragmentActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R

data class FeatureBarItem(
    private val featureBar: Dashboard.FeatureBar,
    private val showMobileId: Boolean,
    private val showCheckIn: Boolean,
    private val rewardCountState: LoadState<Int>,
) : ListRow() {

    /**
     * The feature bar id is used as this row's key.
     */
    private val featureBarId = featureBar.id

    override fun getItemKey(): String = featureBarId

    override fun getLayoutRes(): Int = R.layout.feature_bar_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = FeatureBarHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as FeatureBarHolder

        // Empty and Loading both show blank text, so a recycled holder never keeps an old count.
        // Loaded with 12 shows "12". The when has no else branch, so a new LoadState case will not
        // compile until it is handled here.
        holder.rewardsCounter.text = when (rewardCountState) {
            LoadState.Empty,
            LoadState.Loading -> ""
            is LoadState.Loaded -> rewardCountState.value.toString()
        }

        holder.rewardItem.setOnClickListener { view -> openNewReward(view) }
        holder.dealItem.setOnClickListener { view -> openDeals(view) }

        holder.placeItem.run {
            // Places is hidden only when both flags are true. With mobile ID on and check-in off,
            // places stays visible. With both on, places is gone and both of the other items show.
            visibility = if (showMobileId && showCheckIn) View.GONE else View.VISIBLE
            setOnClickListener { view -> openPlaces(view) }
        }

        holder.mobileIdItem.run {
            visibility = if (showMobileId) View.VISIBLE else View.GONE
            setOnClickListener { view -> openMobileId(view) }
        }

        holder.checkInItem.run {
            visibility = if (showCheckIn) View.VISIBLE else View.GONE
            setOnClickListener { view -> openCheckIn(view) }
        }
    }

    private fun openNewReward(view: View) {
        // Rewards, deals and places open without a transition animation. Check-in keeps the
        // default animation.
        val intent = NewRewardActivity.createIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        view.context.startActivity(intent)
    }

    private fun openCheckIn(view: View) {
        val intent = CheckInActivity.createIntent()
        view.context.startActivity(intent)
    }

    private fun openDeals(view: View) {
        val intent = DealsFragmentActivity.createIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        view.context.startActivity(intent)
    }

    private fun openPlaces(view: View) {
        val intent = PlacesFragmentActivity.createIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        view.context.startActivity(intent)
    }

    private fun openMobileId(view: View) {
        val activity = view.context.findAppCompatActivity()
        if (PrefsStore.isSignedIn) {
            // showMobileIdFragment is given the drawer layout's id, so the activity that hosts
            // this row has to contain that view.
            val requiredViewResId = R.id.drawer_layout
            showMobileIdFragment(activity, requiredViewResId)
        } else {
            // The mobile ID launch is passed to RegisterActivity.createIntentWithNext, so
            // registration starts with mobile ID attached as the next step.
            val mobileIdLaunch = MobileIdActivity.wrapIntent(null)
            activity.startActivity(RegisterActivity.createIntentWithNext(mobileIdLaunch))
        }
    }

    class FeatureBarHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rewardItem: LinearLayout = itemView.findViewById(R.id.reward_item)
        val rewardsCounter: TextView = itemView.findViewById(R.id.rewards_counter)
        val dealItem: LinearLayout = itemView.findViewById(R.id.deal_item)
        val placeItem: LinearLayout = itemView.findViewById(R.id.place_item)
        val mobileIdItem: LinearLayout = itemView.findViewById(R.id.mobile_id_item)
        val checkInItem: LinearLayout = itemView.findViewById(R.id.check_in_item)
    }
}
