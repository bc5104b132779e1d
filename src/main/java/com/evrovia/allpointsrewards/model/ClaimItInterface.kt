/*
 * A claim flow shared by deals that expose print, discount and claim flags. Its default claimIt
 * runs only when the device is inside the store radius. It then shows one of two dialogs, neither
 * of which can be dismissed by cancelling. One dialog tells the user a coupon will be printed and
 * closes the activity. The other either confirms a claim or simply continues, then starts the
 * given intent, which is first passed through RegisterActivity.createIntentWithNext when register
 * is true.
 */
package com.evrovia.allpointsrewards.model

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R

interface ClaimItInterface {
    val infoText: String?
    val printMessage: String?
    val isDiscountable: Boolean?
    val isPrinted: Boolean?
    val isClaimable: Boolean?
    val pushToPrint: Boolean?
    fun claimIt(
        activity: Activity,
        intent: Intent,
        register: Boolean?,
        dealClaimability: DealClaimability
    ) {
        // If the store-radius flag is false or null, no dialog is shown and nothing happens.
        if (dealClaimability.isDeviceWithinStoreRadius == true) {
            // Null flags are treated as false from here on.
            val pushToPrint: Boolean = pushToPrint ?: false
            val isDiscountable: Boolean = isDiscountable ?: false
            val isPrinted: Boolean = isPrinted ?: false
            val isClaimable: Boolean = isClaimable ?: false
            // For example, pushToPrint true and isPrinted true show printMessage, and OK only
            // finishes the activity without starting the intent. Discountable with isPrinted false
            // falls to the else branch instead.
            if ((pushToPrint || isDiscountable) && isPrinted) {
                // Capture scenarios where the user is going to get a printed coupon
                val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
                alertDialogBuilder.setMessage(printMessage)
                alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok)) { _: DialogInterface, _: Int -> activity.finish() }
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.show()
            } else {
                // Only a claimable deal without push to print or discount asks for confirmation
                val allowClaim: Boolean = isClaimable && !pushToPrint && !isDiscountable

                val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
                // The title appears only for the confirmation case. Otherwise the dialog shows
                // just infoText.
                alertDialogBuilder.setTitle(if (allowClaim) activity.getString(R.string.are_you_sure) else null)
                alertDialogBuilder.setMessage(this.infoText)

                // For example, claimable with both pushToPrint and isDiscountable false gives "use
                // now". Claimable but discountable gives "continue".
                val buttonText = if (allowClaim) R.string.use_now else R.string.continue_text
                alertDialogBuilder.setPositiveButton(activity.getString(buttonText)) { _: DialogInterface, _: Int ->
                    val intent = if (register ?: false) {
                        RegisterActivity.createIntentWithNext(intent)
                    } else {
                        intent
                    }
                    activity.startActivity(intent)
                    activity.finish()
                }

                // A null listener means Cancel only dismisses the dialog, leaving the activity
                // open.
                alertDialogBuilder.setNegativeButton(
                    activity.getString(R.string.cancel),
                    null
                )
                // With cancelable false, the back key or an outside tap cannot dismiss the dialog,
                // so the user must choose a button.
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.show()
            }
        }
    }
}
