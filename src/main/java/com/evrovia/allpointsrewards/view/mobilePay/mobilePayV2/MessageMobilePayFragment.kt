/*
 * Shows a text message and, when the arguments name a button, an action button whose press goes to
 * the hosting activity through MessageListener. onAttach binds the activity as the callback,
 * onCreate reads message and buttonText from the arguments, and onViewCreated fills the views.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.eaglerewards.R

class MessageMobilePayFragment : Fragment() {

    lateinit var message : String
    private var buttonText : String? = null

    private lateinit var messageCallback: MessageListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Check if the activity implements the MessageListener interface
        try {
            // Fails at attach time with a ClassCastException naming the activity when the host
            // does not implement MessageListener.
            messageCallback = activity as MessageListener
        } catch (e: Exception) {
            throw ClassCastException("$activity must implement MessageListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing message shows as empty text; a missing buttonText leaves the button as the
        // layout defines it.
        this.message = arguments?.getString("message") ?: ""
        this.buttonText = arguments?.getString("buttonText")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mobile_pay_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_message).text = message

        buttonText?.let {
            requireView().findViewById<Button>(R.id.btn_action).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_action).text = it
            // buttonPressed is read at click time, so the activity may replace it after this view
            // is set up and the newest action runs.
            requireView().findViewById<Button>(R.id.btn_action).setOnClickListener{
                messageCallback.buttonPressed()
            }
        }
    }

    companion object {
        fun newInstance(bundle : Bundle?) : MessageMobilePayFragment{
            val fragment = MessageMobilePayFragment()
            fragment.arguments = bundle
            return fragment
        }

    }
}
