/*
 * Callback the birthday picker calls on its host activity with the chosen date.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import java.util.GregorianCalendar

interface DateSelectedListener {
    fun onDateSelected(calendar: GregorianCalendar)
}
