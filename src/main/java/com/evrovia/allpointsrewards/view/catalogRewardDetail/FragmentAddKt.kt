/*
 * Adds a fragment without a container view, tagged with its class's canonical name, through an
 * asynchronous commit.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun <A : Fragment> AppCompatActivity.addFragment(fragment: A) {
    supportFragmentManager
        .beginTransaction()
        .add(fragment, fragment::class.java.canonicalName)
        .commit()
}
