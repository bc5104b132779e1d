/*
 * Shows one place's details as a list row. The row holds a PlaceDetailsResponse and supplies the
 * layout and item key to the list. Its ViewHolder looks up the image, fuel, name, address and
 * phone views once and fills them in bind. Images load through GlideLoader, the phone is formatted
 * for the place's country, and the fuel views are touched only when some fuel field has content.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.rx.partial
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.formatPhoneNumber
import com.evrovia.allpointsrewards.view.findAppCompatActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.withFormattedPrice
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.eaglerewards.R

data class PlaceDetailsRow(
    val placeDetails: PlaceDetailsResponse
) : ListRow() {

    /**
     * As a data class, the hash comes from placeDetails, so rows with equal responses get equal
     * keys.
     */
    override fun getItemKey() = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) =
        (holder as ViewHolder).bind()

    override fun getLayoutRes() = R.layout.place_details_list_item

    /**
     * As an inner class, the holder reads placeDetails from the enclosing row.
     */
    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val placeImage: ImageView = view.findViewById(R.id.imgDealPlaces)
        private val fuelIcon: ImageView = view.findViewById(R.id.imgFuelIcon)
        private val fuelPriceText: TextView = view.findViewById(R.id.fuelPriceText)
        private val nameText: TextView = view.findViewById(R.id.txtPlacesName)
        private val addressText: TextView = view.findViewById(R.id.txtPlacesAddress)
        private val phoneText: TextView = view.findViewById(R.id.txtPlacePhoneNumber)

        fun bind() {
            val context =  itemView.context
            val appActivity = context.findAppCompatActivity()

            // Load place image
            GlideLoader.with(appActivity)
                .load(placeDetails.imageName.nullIfBlank())
                .into(placeImage)

            //Get phone number from API response
            phoneText.text =
                placeDetails.phone?.let { phone ->
                    placeDetails.country?.let { country ->
                        CountryLookup.findCountry(country)?.let { phoneCountry ->
                            (::formatPhoneNumber).partial(phoneCountry).let { formatPhone ->
                                formatPhone(phone)
                            }
                        }
                    }
                }

            nameText.text = placeDetails.placeName

            //Get address data
            val sb = StringBuffer()
            placeDetails.address1?.let { sb.append(it) }
            placeDetails.city?.let { sb.append(",\n").append(it) }
            placeDetails.state?.let { sb.append(", ").append(it) }
            addressText.text = sb

            //Get Fuel price and fuel image
            if (!placeDetails.fuelBrandIcon.isNullOrBlank() ||
                !placeDetails.fuelType.isNullOrBlank() ||
                !placeDetails.fuelPrice.isNullOrBlank()) {

                if (!placeDetails.fuelBrandIcon.isNullOrBlank()) {
                    GlideLoader.with(appActivity)
                        .load(placeDetails.fuelBrandIcon.nullIfBlank())
                        .into(fuelIcon)
                }

                // The lambda receives a Spanned for the price text; the empty lambda passed last
                // does nothing.
                withFormattedPrice(
                    placeDetails.fuelPrice, { spanned ->
                    fuelPriceText.text = spanned

                    // The default icon is set only for a non-null blank brand icon: an empty
                    // string qualifies, but null gives null, not true.
                    if (placeDetails.fuelBrandIcon?.isBlank() == true) {
                        fuelIcon.setImageResource(R.drawable.ic_default_list_fuel)
                    }
                }, {})
            }
        }
    }
}
