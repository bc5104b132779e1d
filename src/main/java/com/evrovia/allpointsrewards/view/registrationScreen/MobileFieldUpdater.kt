/*
 * Copies the formatted mobile number into the alternate-ID field only while that field's checkbox
 * exists and is checked.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

internal class MobileFieldUpdater(private val activity : ProfileActivity) : (String) -> Unit {
    override fun invoke(mobile: String){
        if(activity.altIdEditableCheckbox?.isChecked == true) {
            activity.altIdInput?.setText(activity.formatPhone(mobile))
        }
    }
}
