/*
 * Collects a four-digit PIN from an on-screen keypad and hands it, with the email from the
 * arguments, to the hosting activity through LoginListener. Digit keys append their label through
 * setPin, which also lights one indicator per digit, and the delete key drops the last digit.
 * onAttach binds the callback before any key can be pressed. When the arguments carry an error,
 * the indicator row shakes on a spring and the phone vibrates once; the error text itself is not
 * shown.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.fragment.app.Fragment
import com.evrovia.eaglerewards.R


class LoginMobilePayFragment : Fragment() {

    lateinit var callback : LoginListener
    lateinit var email : String
    var error : String? = null

    private var pin = ""

    /**
     * Indicator i is selected when i is below count, so count 2 lights the first two and clears
     * the rest; the view must already exist.
     */
    private fun setNumberOfIndicators(count : Int) {
        listOf(
            view!!.findViewById<ImageView>(R.id.indicator1),
            view!!.findViewById<ImageView>(R.id.indicator2),
            view!!.findViewById<ImageView>(R.id.indicator3),
            view!!.findViewById<ImageView>(R.id.indicator4)
        ).forEachIndexed{ index, imageView ->
            imageView.isSelected = index < count
        }
    }

    private fun setPin(pin : String) {
        setNumberOfIndicators(pin.length)
        this.pin = pin
    }

    private fun pinPad(input : View) {
        val value = (input as Button).text
        // Appends only while fewer than four digits are held, so pin never grows past four.
        if (pin.length in 0..3) {
            setPin(pin + value)
        }
        // Reaching four digits sends the attempt at once, with failedLastTime false.
        if (pin.length == 4) {
            callback.login(email,pin,false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Check if the activity implements the Listener interface
        try {
            // A host that is not a LoginListener fails here at attach time and is rethrown as a
            // ClassCastException naming the activity.
            callback = activity as LoginListener
        } catch (e: Exception) {
            throw ClassCastException("$activity must implement LoginListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing email becomes empty text; a non-null error turns on the shake and vibration in
        // onViewCreated.
        this.email = arguments?.getString("email") ?: ""
        this.error = arguments?.getString("error")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mobile_pay_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(
            view.findViewById<Button>(R.id.PinPad0),
            view.findViewById<Button>(R.id.PinPad1),
            view.findViewById<Button>(R.id.PinPad2),
            view.findViewById<Button>(R.id.PinPad3),
            view.findViewById<Button>(R.id.PinPad4),
            view.findViewById<Button>(R.id.PinPad5),
            view.findViewById<Button>(R.id.PinPad6),
            view.findViewById<Button>(R.id.PinPad7),
            view.findViewById<Button>(R.id.PinPad8),
            view.findViewById<Button>(R.id.PinPad9)).forEach {
            // The key's own text is what gets appended, so each label must be its digit.
            it.setOnClickListener{ pinPad(it) }
        }

        listOf(
            view.findViewById<FrameLayout>(R.id.PinPadDelete)
        ).forEach {
            it.setOnClickListener { if (pin.isNotEmpty()) setPin(pin.dropLast(1)) }
        }

        if (error != null) {
            // A low damping ratio of 0.2 with stiffness 1200 makes the row bounce several times
            // before settling at X 0.
            val spring = SpringForce(0f).apply {
                dampingRatio = 0.2f
                stiffness = 1200f
            }

            SpringAnimation(
                view.findViewById<LinearLayout>(R.id.indicators), SpringAnimation.X, 0f
            ).run{
                setSpring(spring)
                // Starting at 5000 px/s with a floor of 0 pushes the row right first, then springs
                // it back.
                setStartVelocity(5000f)
                this.setMinValue(0f)
                start()
            }

            // API 26 and later vibrate 100 ms at amplitude 255, the top of the range; older
            // versions use the duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                    VibrationEffect.createOneShot(100, 255)
                )
            } else {
                //deprecated in API 26
                (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                    100
                )
            }
        }
    }

    companion object {

        fun newInstance(bundle : Bundle?) : LoginMobilePayFragment {
            val fragment = LoginMobilePayFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
