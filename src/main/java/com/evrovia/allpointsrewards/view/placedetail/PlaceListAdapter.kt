package com.evrovia.allpointsrewards.view.placedetail

import android.annotation.SuppressLint
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.share.AppUtils
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.localizeDistances
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.withFormattedPrice
import com.evrovia.allpointsrewards.view.places.holder.FooterViewHolder
import com.evrovia.allpointsrewards.view.places.holder.PlaceViewHolder
import com.evrovia.eaglerewards.R
import java.net.URI
import java.net.URL

/**

Adapter class for displaying a list of places in a RecyclerView.
 @property activity FragmentActivity context
 @property layoutId Int res id of the layout for each item
 @property placeDetailList List<PlaceDetailsResponse> data source
 */
class PlaceListAdapter(private val activity: FragmentActivity, private val layoutId: Int, private val placeDetailList: List<PlaceDetailsResponse>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    // Click listener for item views
    private var itemClickListener: ((View, Int) -> Unit)? = null

    // Fills the fuel price views once the price text has been formatted
    private fun bindFuelPrice(placeDetail: PlaceDetailsResponse, viewHolder: PlaceViewHolder) {
        // The success callback runs only once the price text yields a Spanned; the empty failure
        // callback leaves the views as the last bind set them, so a recycled row may keep an old
        // price.
        withFormattedPrice(placeDetail.fuelPrice, { spanned: Spanned ->
            viewHolder.fuelPriceText?.text = spanned
            viewHolder.fuelPriceText?.visibility = View.VISIBLE
            viewHolder.dollarText?.visibility = View.GONE
            viewHolder.fuelPriceLayout?.visibility = View.VISIBLE
        }, {})
    }

    // Returns the total number of items in the data set held by the adapter
    override fun getItemCount(): Int {
        // The footer always takes one slot, so an empty list still yields a count of 1, showing
        // only the footer.
        return placeDetailList.size + 1 // Add 1 for the footer
    }

    // Determines the view type for each item in the adapter (3 = footer, 2 = place)
    override fun getItemViewType(position: Int): Int {
        // The footer sits at index size, one past the last place, so every position below size
        // maps to a list element.
        return if (isFooterPosition(position)) {
            3
        } else {
            2
        }
    }

    // Replaces the contents of a view with the elements from the data set
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders fall through untouched, which also keeps the list lookups below from
        // indexing at size.
        if (holder is PlaceViewHolder) {
            val viewHolder = holder

            // Set place name
            viewHolder.nameText?.text = placeDetailList[position].placeName

            // Set place address (trimmed), city appended
            val address: String? = placeDetailList[position].address1?.trim { it <= ' ' }
            // When the city is empty the address is shown alone, with no trailing comma; a null
            // address with a city prints "null, city".
            viewHolder.addressText?.text = if (!TextUtils.isEmpty(placeDetailList[position].city))
                "$address, ${placeDetailList[position].city}" else address

            // Show/hide favorite star
            if (placeDetailList[position].isFavorite != null && placeDetailList[position].isFavorite!!) {
                viewHolder.favoriteImage?.visibility = View.VISIBLE
            } else {
                viewHolder.favoriteImage?.visibility = View.INVISIBLE
            }

            // Set place logo image if available
            // A recycled row's earlier logo is cleared first, so a place without one shows none.
            viewHolder.logoImage?.let { GlideLoader.with(activity).clear(it) }
            if (!placeDetailList[position].imageName.isNullOrBlank()) {
                try {
                    val url = URL(placeDetailList[position].imageName)
                    // Rebuilding through the multi-argument URI constructor quotes illegal
                    // characters, such as spaces in the path, before Glide gets the address; a
                    // malformed string throws and is caught below, leaving the logo unchanged.
                    val uri = URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref)
                    val logoUrl = uri.toURL()
                    viewHolder.logoImage?.let {
                        GlideLoader.with(activity).load(logoUrl.toString().nullIfBlank()).into(it)
                    }
                } catch (e: Exception) {
                    // Print error if image loading fails
                    e.printStackTrace()
                }
            }

            // Set fuel price if available
            if (!placeDetailList[position].fuelPrice.isNullOrBlank()) {
                bindFuelPrice(placeDetailList[position], viewHolder)
            } else {
                // Hide fuel price views if no price
                viewHolder.fuelPriceText?.visibility = View.INVISIBLE
                // Both branches hide the dollar sign, so it is never shown by this adapter.
                viewHolder.dollarText?.visibility = View.GONE
                viewHolder.fuelPriceLayout?.visibility = View.INVISIBLE
            }

            // Set fuel icon if available
            if (!placeDetailList[position].fuelBrandIcon.isNullOrBlank()) {
                viewHolder.fuelIconImage?.let {
                    GlideLoader.with(activity).load(placeDetailList[position].fuelBrandIcon.nullIfBlank()).into(it)
                }
                viewHolder.fuelIconImage?.visibility = View.VISIBLE
                viewHolder.fuelIconFlipper?.visibility = View.VISIBLE
            } else if (!placeDetailList[position].fuelPrice.isNullOrBlank()) {
                // Set default fuel icon if price exists
                viewHolder.fuelIconImage?.setImageDrawable(null)
                viewHolder.fuelIconImage?.setImageResource(R.drawable.ic_default_list_fuel)
                viewHolder.fuelIconImage?.visibility = View.VISIBLE
                viewHolder.fuelIconFlipper?.visibility = View.VISIBLE
            } else {
                // Hide fuel icon if no price
                viewHolder.fuelIconImage?.visibility = View.INVISIBLE
                viewHolder.fuelIconFlipper?.visibility = View.INVISIBLE
            }

            // Set distance text if available
            if (placeDetailList[position].distance != null) {
                // A distance of "-1", in any case, means unknown and shows blank text; a null
                // distance leaves the recycled row's previous text in place.
                if (placeDetailList[position].distance == null || placeDetailList[position].distance.equals("-1", ignoreCase = true)) {
                    viewHolder.distanceText?.text = ""
                } else {
                    // Example: "2.5" becomes "2.5 " plus the mi string, then passes through
                    // localizeDistances.
                    viewHolder.distanceText?.text = "${placeDetailList[position].distance} ${activity.getString(R.string.mi)}".localizeDistances()
                }
            }
            viewHolder.distanceText?.visibility = View.VISIBLE

            // Set position as tag for click listener
            holder.itemView.tag = position

            // Set click listener
            holder.itemView.setOnClickListener(this)
        }
    }

    /**
     * Handles click events on items.
     * @param view View that was clicked
     */
    override fun onClick(view: View) {
        // The cast assumes only place rows, which always get an Int tag above, register this
        // listener.
        itemClickListener?.invoke(view, view.tag as Int)
    }

    /**
     * Inflates the appropriate layout depending on view type.
     * @param parent ViewGroup parent
     * @param viewType Int view type
     * @return RecyclerView.ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 2 builds the footer.
        return if (viewType == 2) {
            // Inflate place item layout
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            applyItemLayoutParams(view)
            PlaceViewHolder(view)
        } else {
            // Inflate footer item layout
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_footer_view, parent, false)
            FooterViewHolder(view)
        }
    }

    /**
     * Checks if the given position is the footer.
     * @param position Int position
     * @return Boolean true if footer
     */
    private fun isFooterPosition(position: Int): Boolean {
        return position == placeDetailList.size
    }

    /**
     * Sets the click listener for item views.
     * @param onItemClickListener Function2<View, Int, Unit>
     */
    fun setOnItemClickListener(onItemClickListener: ((view: View, position: Int) -> Unit)) {
        itemClickListener = onItemClickListener
    }

    /**
     * Applies layout parameters to the item view.
     * @param view View to apply layout params
     */
    private fun applyItemLayoutParams(view: View?) {
        // The place row height is fixed at 102 dp converted to pixels, overriding the inflated
        // layout's own height.
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            with(AppUtils) { 102.0f.dpToPixels(activity) }.toInt(),
        )
        view?.layoutParams = params
    }
}
