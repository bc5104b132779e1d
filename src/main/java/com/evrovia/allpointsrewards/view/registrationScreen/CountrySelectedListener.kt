/*
 * Rebuilds the mobile-number input on ProfileActivity whenever a country is picked in a spinner.
 * The shared watcher holder hands each rebuild the previous TextWatcher and keeps the one
 * returned, so successive selections chain through it.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

import com.evrovia.allpointsrewards.view.registrationScreen.country.Country
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup

import kotlin.jvm.internal.Ref

internal class CountrySelectedListener(
    private val watcher: Ref.ObjectRef<TextWatcher?>,
    private val activity: ProfileActivity
    ) : AdapterView.OnItemSelectedListener{
        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
        ) {
            val container = parent
                .getChildAt(0) as? LinearLayout

            // Drops two children starting at index 1, and does nothing when the first child is not
            // a LinearLayout.
            container?.removeViewsInLayout(1, 2 )

            // The selected item must be a Country, or the cast throws.
            watcher.element = CountryLookup.setupMobileInput(
                activity,
                activity.inputMobile,
                activity.inputLayoutMobile,
                parent.selectedItem as Country,
                activity.inputMobile.text.toString(),
                watcher.element,
                MobileFieldUpdater(activity)
            )
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
    }
