/*
 * Offers to link a payment card after registration, or to skip it. Both Skip and a Registered
 * state returned by RewardCardDetailActivity start the next intent carried in EXTRA_INTENT, if
 * there is one, and then finish this activity. Any other card state leaves the screen open.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.view.cardManagement.CardRegistrationState
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.eaglerewards.R

class RegisterEasyPayActivity : AppCompatActivity(), ToolbarHost {
    companion object {}

    override lateinit var toolbarMixin: ToolbarHolder

    private fun extractNextIntent(): Intent? {
        // Null when the extra is missing or isn't an Intent; callers then only finish.
        return intent.extras?.get(Intent.EXTRA_INTENT) as? Intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.register_easy_pay_activity)

        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setDisplayHomeAsUpEnabled(false)
            setTitle(getString(R.string.app_name))
        }

        // The !! throws if the inflated layout lacks this button id.
        findViewById<Button>(R.id.link_card_button)!!.setOnClickListener {
            RewardCardDetailActivity.start(this, "ZIPLINE_PAYMENT_CARD")
        }

        findViewById<Button>(R.id.skip_button)!!.setOnClickListener {
            extractNextIntent()?.let(::startActivity)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        RewardCardDetailActivity.handleResult(requestCode, resultCode, data) { cardRegistrationState ->
            when (cardRegistrationState) {
                CardRegistrationState.Registered -> {
                    extractNextIntent()?.let(::startActivity)
                    finish()
                }
                else -> {}
            }
        }
    }
}
