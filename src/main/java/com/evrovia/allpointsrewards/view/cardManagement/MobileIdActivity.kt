/*
 * Shows one mobile ID card in a fragment, in one of two modes chosen by whether the starting
 * intent carries an EXTRA_INTENT. When started from createIntent, the card comes from the cardData
 * extra and the up button closes the screen. When started from wrapIntent, the up button is hidden
 * and a Continue menu item starts the wrapped intent and closes this screen. If the card has a
 * link, a row is shown that opens its url in the web view screen.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdCardFragment
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult

class MobileIdActivity : AppCompatActivity(), ToolbarHost, LocationMixinProvider, ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin

    private var cardData: CardData? = null

    /**
     * Read again on each access; it is null when the extra is absent or is not an Intent, which
     * selects the card-only mode.
     */
    private val launchIntent
        get() = intent.extras?.get(Intent.EXTRA_INTENT) as? Intent

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_id)
        locationMixin = LocationMixin(this)
        toolbarMixin = ToolbarHolder(this)
        connectivityMixin = ConnectivityMixin(this)
        onCreateToolbarMixin { setDisplayHomeAsUpEnabled(launchIntent == null) }

        // wrapIntent sets no cardData extra, so in the wrapped mode this is null and the fragment
        // receives null.
        cardData = intent?.getParcelableExtra("cardData")
        supportFragmentManager.beginTransaction()
            .replace(R.id.mobileIdCardFragment, MobileIdCardFragment.newInstance(cardData))
            .commit()

        // link is destructured into its title and url; the link row stays hidden unless a link
        // exists.
        cardData?.link?.let { (title, url) ->
            findViewById<LinearLayout>(R.id.link)!!.apply {
                visibility = View.VISIBLE
                // Qualified so the lookup runs on the activity's view tree, because inside apply
                // the receiver is the LinearLayout.
                this@MobileIdActivity.findViewById<TextView>(R.id.linkText)!!.text = title
                setOnClickListener { openLink(url) }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean =
        if (launchIntent != null) {
            menuInflater.inflate(R.menu.mobile_id_menu, menu)
            true
        } else super.onCreateOptionsMenu(menu)

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> { finish(); true }
        R.id.action_continue -> {
            // Starts the wrapped intent if there is one, then closes this screen in either case.
            launchIntent?.let(::startActivity)
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, arrayOf(*permissions), grantResults)
    }

    private fun openLink(link: String?) {
        // A null url does nothing, so a link without one leaves the row clickable but without
        // effect.
        if (link != null) {
            startActivity(WebViewActivity.createWebUrlIntent(link))
        }
    }

    companion object {
        fun wrapIntent(intent: Intent?): Intent {
            return Intent(AllPointRewardsApplication.instance, MobileIdActivity::class.java).apply {
                putExtra(Intent.EXTRA_INTENT, intent)
            }
        }

        fun createIntent(cardData: CardData?) =
            Intent(AllPointRewardsApplication.instance, MobileIdActivity::class.java).apply {
                putExtra("cardData", cardData)
            }
    }
}
