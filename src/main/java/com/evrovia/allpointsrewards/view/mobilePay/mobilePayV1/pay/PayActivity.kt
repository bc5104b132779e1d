/*
 * Hosts the payment list for one location, pump or store, taken from the launching intent's extra.
 * onCreate sets up the toolbar, location and connectivity mixins and two Zipline services. It then
 * builds a PayAdapter over the pay items plus a trailing ToggleItem whose flag is computed by
 * allEnabled over those items. Location-picker results with request code 0 are handed to
 * adapter.setLocationPick, onStart asks the adapter to reset its locations, and onStop dismisses
 * any dialog tagged "payDialog". Because adapter is lateinit, those callbacks rely on onCreate
 * having assigned it first.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.eaglerewards.R

class PayActivity : BaseActivity(), ToolbarHost, LocationMixinProvider,
        ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    /**
     * Read from the intent in onCreate; touching it before then throws, as with the other lateinit
     * fields.
     */
    lateinit var location: Location
    lateinit var ziplineService: ZiplineService
    /**
     * Built from the application's ziplineLongRetrofit rather than ziplineRetrofit.
     */
    lateinit var ziplineService60SecondTimeout: ZiplineService
    lateinit var adapter: PayAdapter

    companion object {
        /**
         * Enum values are Serializable, so the location travels as a Serializable extra under
         * "extraLocation" and is cast back in onCreate.
         */
        fun createIntent(location: Location): Intent {
            return Intent(AllPointRewardsApplication.instance, PayActivity::class.java)
                    .putExtra("extraLocation", location)
        }

        enum class Location {
            PUMP,
            STORE
        }
    }

    /**
     * The location mixin sees every result first. Only request code 0 with RESULT_OK reaches the
     * adapter, and missing extras default to 0, so a null data intent gives setLocationPick(0, 0).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
            adapter.setLocationPick(
                    data?.getIntExtra("locationPickResult", 0) ?: 0,
                    data?.getIntExtra("extraLocationCardPick", 0) ?: 0
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        toolbarMixin = ToolbarHolder(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        ziplineService = (application as AllPointRewardsApplication).ziplineRetrofit
                .create(ZiplineService::class.java)
        ziplineService60SecondTimeout = (application as AllPointRewardsApplication).ziplineLongRetrofit
                .create(ZiplineService::class.java)
        // An activity started without this extra fails here, because the missing value is null and
        // cannot be cast to a non-null Location.
        location = intent.getSerializableExtra("extraLocation") as Location
        onCreateToolbarMixin {
            title = when (location) {
                Location.PUMP -> getString(R.string.pay_at_the_pump)
                Location.STORE -> getString(R.string.pay_in_the_store)
            }
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onNavigationClick(it) }
        // The toggle's starting flag is always false. A fresh LocationListItem has an empty
        // locations list, so it is disabled, and allEnabled returns false on meeting it. The
        // enabled CardItem, and whatever QuantityInput reports, cannot change that result.
        adapter = when (location) {
            Location.PUMP -> listOf(
                    LocationListItem(),
                    CardItem(
                            iconRes = R.drawable.mobile_pay_card,
                            cardName = getString(R.string.mobile_pay_card_name)
                    ),
                    QuantityInput()
            ).let {
                // The title argument is read back from the toolbar after onCreateToolbarMixin has
                // set it, and it becomes an empty string if there is no toolbar or title.
                PayAdapter(
                        this,
                        this,
                        findViewById<Toolbar>(R.id.toolbar)?.title?.toString().orEmpty(),
                        location,
                        ziplineService,
                        listOf(
                                it,
                                listOf(ToggleItem(it.allEnabled()))
                        ).flatten()
                )
            }
            // Same as the pump list, but without QuantityInput.
            Location.STORE -> listOf(
                    LocationListItem(),
                    CardItem(
                            iconRes = R.drawable.mobile_pay_card,
                            cardName = getString(R.string.mobile_pay_card_name)
                    )
            ).let {
                PayAdapter(
                        this,
                        this,
                        findViewById<Toolbar>(R.id.toolbar)?.title?.toString().orEmpty(),
                        location,
                        ziplineService,
                        listOf(
                                it,
                                listOf(ToggleItem(it.allEnabled()))
                        ).flatten()
                )
            }
        }
        findViewById<RecyclerView>(R.id.pay).adapter = adapter
    }

    /**
     * Forwards permission results to the location mixin after the base class handles them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * Runs each time the activity becomes visible again, not only after onCreate.
     */
    override fun onStart() {
        super.onStart()
        adapter.resetLocations()
    }

    override fun onStop() {
        super.onStop()
        // dismissAllowingStateLoss is used because onStop can run after the instance state is
        // saved, when a plain dismiss would commit a fragment transaction that throws.
        val fm = supportFragmentManager
        val f = fm.findFragmentByTag("payDialog")
        // Dismiss the payment dialog, if it is showing, so it follows the activity's lifecycle.
        (f as? DialogFragment)?.dismissAllowingStateLoss()
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }
}
