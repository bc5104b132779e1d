package com.evrovia.allpointsrewards.view.places.holder

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.eaglerewards.R

/**

ViewHolder for place items in the RecyclerView.
 Holds references to all UI components for a place item.
 @property row View inflated layout for the place item
 @property nameText TextView place name
 @property addressText TextView place address
 @property distanceText TextView distance from current location
 @property logoImage ImageView place logo
 @property favoriteImage ImageView favorite icon
 @property fuelIconImage ImageView fuel icon
 @property fuelIconFlipper ViewFlipper fuel icon flipper
 @property fuelPriceText TextView fuel price
 @property dollarText TextView dollar sign
 @property fuelPriceLayout RelativeLayout fuel price layout
 */
class PlaceViewHolder(row: View) : RecyclerView.ViewHolder(row) {

    // TextView for place name
    var nameText: TextView? = row.findViewById(R.id.txtPlaceName)
        /**
         * Each lookup yields null when the inflated layout has no view with that id, so callers
         * use safe calls.
         */
        private set

    // TextView for place address
    var addressText: TextView? = row.findViewById(R.id.txtPlaceAddress)
        private set

    // TextView for distance from current location
    var distanceText: TextView? = row.findViewById(R.id.txtDistanceFormPlace)
        private set

    // ImageView for place logo
    var logoImage: ImageView? = row.findViewById(R.id.imgvPlacesLogo)
        private set

    // ImageView for favorite star
    var favoriteImage: ImageView? = row.findViewById(R.id.imgFavoriteStar)
        private set

    // ViewFlipper for fuel icon
    var fuelIconFlipper: ViewFlipper? = row.findViewById(R.id.fuelIconViewFlipper)
        private set

    // ImageView for fuel icon
    var fuelIconImage: ImageView? = row.findViewById(R.id.imgFuelIcon)
        private set

    // TextView for fuel price
    var fuelPriceText: TextView? = row.findViewById(R.id.fuelPriceText)
        private set

    // TextView for dollar sign
    var dollarText: TextView? = row.findViewById(R.id.dollarText)
        private set

    // RelativeLayout for fuel price
    var fuelPriceLayout: RelativeLayout? = row.findViewById(R.id.fuelPriceLayout)
        private set

    /**
     * These views are found only into local values and dropped when the block ends, so the holder
     * exposes none of them.
     */
    init {
        // Looked up but not kept by this holder
        val noDataText: TextView? = row.findViewById(R.id.ptrTvNoDataText)
        val tryAgainButton: Button? = row.findViewById(R.id.try_again_button)
        val footerLayout: RelativeLayout? = row.findViewById(R.id.bottomLayout)
    }
}
