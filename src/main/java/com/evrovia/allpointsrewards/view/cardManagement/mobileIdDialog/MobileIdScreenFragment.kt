/*
 * Hosts the mobile ID screen's toolbar and status bar. onCreate reads primaryDark and derives a
 * second shade from it with scaleColor. onViewCreated clears the title and sets a white close icon
 * that calls popMobileIdFragment. It then changes the status bar colour from the primary colour to
 * the derived shade, and onDestroyView swaps the two colours back.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.view.changeStatusBarColor
import com.evrovia.allpointsrewards.view.scaleColor
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.eaglerewards.R

class MobileIdScreenFragment : Fragment() {

    companion object {
        fun newInstance(): MobileIdScreenFragment {
            return MobileIdScreenFragment()
        }
    }

    private var primaryColor: Int = 0
    private var darkStatusColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a context both colours stay 0, and the status bar calls then pass 0.
        context?.let {
            primaryColor = ContextCompat.getColor(it, R.color.primaryDark)
            darkStatusColor = scaleColor(primaryColor)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_id_screen, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let {
            // Same arguments as in onViewCreated but swapped, to undo that status bar change.
            it.changeStatusBarColor(darkStatusColor, primaryColor, 100)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar)!!.title = ""
        // The tinted icon needs a context, so it is set only when one is present.
        if (context != null) {
            requireView().findViewById<Toolbar>(R.id.toolbar)!!.setNavigationIcon(
                getTintedDrawable(R.drawable.ic_close_circle, R.color.white)
            )
        }
        // The close button does nothing unless the activity is an AppCompatActivity.
        requireView().findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener {
            (activity as? AppCompatActivity)?.let {
                it.popMobileIdFragment()
            }
        }

        activity?.let {
            it.changeStatusBarColor(primaryColor, darkStatusColor, 100)
        }
    }
}
