/*
 * Shows a token card page: its title, its message and the token drawn as a row of boxes, one per
 * character. newInstance stores the card under "tokenCard", onCreate reads it back and
 * onViewCreated builds the row.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.font.applyFont
import app.font.FontQuery
import com.evrovia.allpointsrewards.view.dpToPxInt
import com.evrovia.eaglerewards.R

class TokenCardMobilePayFragment : Fragment() {

    private var tokenCard: TokenCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tokenCard = arguments?.getParcelable("tokenCard")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_pay_pager_token, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a card or a context, the inflated layout is left unfilled.
        val tokenCard = tokenCard ?: return
        val context = context ?: return

        requireView().findViewById<TextView>(R.id.title).text = tokenCard.title
        requireView().findViewById<TextView>(R.id.message).text = tokenCard.message

        // Each character gets its own view, appended in order; for example, "4821" gives four
        // boxes.
        tokenCard.token.forEach { token ->
            requireView().findViewById<LinearLayout>(R.id.token).addView(createTokenNumbers(context, token))
        }
    }

    private fun createTokenNumbers(context: Context, token: Char) = AppCompatTextView(context).apply {
        text = token.toString()
        setTextColor(ContextCompat.getColor(context, R.color.white))
        // The size is given in dip rather than sp, so the digits don't follow the user's font
        // scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        gravity = Gravity.CENTER_HORIZONTAL
        applyFont(FontQuery.MONTSERRAT_BOLD)
        background = ContextCompat.getDrawable(context, R.drawable.token_number_container)
        // A fixed 32 dp width plus 2 dp margins on each side makes each box 36 dp wide; eight
        // characters need 288 dp.
        layoutParams = LinearLayout.LayoutParams(dpToPxInt(32), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(dpToPxInt(2), dpToPxInt(2), dpToPxInt(2), dpToPxInt(2))
        }
    }

    companion object {
        fun newInstance(token: TokenCard): TokenCardMobilePayFragment {
            return TokenCardMobilePayFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("tokenCard", token)
                }
            }
        }
    }
}
