/*
 * Welcome screen of the mobile pay flow, which forwards its events to the hosting activity.
 * onAttach casts the activity to WelcomeListener, and this must happen before onViewCreated and
 * onStart use the lateinit callback. Each onStart then reports that the screen has started. The
 * pay, view-receipts and learn-more buttons each call their matching listener method.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.evrovia.eaglerewards.R

internal class WelcomeMobilePayFragment : Fragment() {

    /**
     * The callback object from the host.
     */
    lateinit var callback: WelcomeListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // We have no arguments, so use the default constructor and require the host inherits the
        // interface "WelcomeListener" to handle callbacks.
        try {
            // Any failure of the cast is rethrown as a ClassCastException naming the activity, so
            // a host without the interface fails at attach time rather than on the first click.
            callback = activity as WelcomeListener
        } catch (ex: Exception) {
            throw ClassCastException("$activity must implement WelcomeListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(
            R.layout.fragment_mobile_pay_welcome, container, false)

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the back stack or the background, so the
        // host may receive this call more than once.
        callback.onStartWelcome()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().run {
            findViewById<Button>(R.id.pay).setOnClickListener {
                callback.onPay()
            }
            findViewById<Button>(R.id.viewReceipts).setOnClickListener {
                callback.onViewReceipts()
            }
            findViewById<Button>(R.id.learnMore).setOnClickListener {
                callback.onLearnMore()
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, because the fragment finds its host through onAttach rather than
         * through a bundle.
         */
        fun newInstance() = WelcomeMobilePayFragment()
    }
}
