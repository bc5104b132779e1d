/*
 * Drives the pay screen: a RecyclerView adapter that draws each PayMarker in payCards as one of
 * four row kinds (store location, payment card, quantity entry, continue button) and holds the
 * screen's state. A location row works as a small state machine over expandedPositions and its
 * locations list: the first bind asks for the device location, searches stores near it, saves them
 * and fills the list; later binds show either an error or the selected store on a map. Quantity
 * edits, location results and error taps all funnel into updateContinueItems, which re-derives
 * each ToggleItem's enabled flag. The continue button gathers the first location, card and
 * quantity items and opens the login dialog with them.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.config.ziplineMerchantId
import com.evrovia.allpointsrewards.model.FindStores
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.saveZiplineStores
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.selectLocation.SelectLocationActivity
import com.evrovia.allpointsrewards.view.localizeDistances
import com.evrovia.allpointsrewards.view.getAppString
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.eaglerewards.R
import app.api.UnitConverter
import app.location.LocationMixinProvider
import app.location.LocationUnavailableException
import app.location.activity
import app.location.askLocationRequiredSingle
import app.prefs.PrefsStore
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

/**
 * Items in payCards are mutated in place and never replaced, and their positions double as keys in
 * expandedPositions, so the list order must stay fixed while the adapter is in use.
 */
class PayAdapter(
    private val hasConnectivityMixin: ConnectivityHost,
    private val hasLocationMixin: LocationMixinProvider,
    private val title: String,
    private val location: PayActivity.Companion.Location,
    private val ziplineService: ZiplineService,
    private val payCards: List<PayMarker>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * True means a store lookup has already been started for the location row at that position; a
     * missing entry counts as false. It does not describe any visual expansion.
     */
    private var expandedPositions = HashMap<Int, Boolean>()
    /**
     * Shared by every location row, so the latest failure's text is what any error view shows;
     * empty until a lookup fails.
     */
    private var errorMessage: String = ""
    private var errorSubMessage: String? = null

    /**
     * Sets every ToggleItem to whatever payCards.allEnabled() reports and redraws only rows whose
     * flag flipped. refreshItem calls back into this method, but that nested pass finds no flip
     * and stops.
     */
    private fun updateContinueItems() {
        payCards.forEachIndexed { i, card ->
            if (card is ToggleItem) {
                val oldEnabled = card.isEnabled
                card.isEnabled = payCards.allEnabled()
                if (oldEnabled != card.isEnabled) refreshItem(i)
            }
        }
    }

    /**
     * Clearing the list and the flag puts each location row back in the empty, not-started state,
     * so its next bind starts a fresh lookup.
     */
    fun resetLocations() {
        payCards.forEachIndexed { i, card ->
            if (card is LocationListItem) {
                expandedPositions[i] = false
                card.locations.clear()
                refreshItem(i)
            }
        }
    }

    /**
     * Records the store chosen elsewhere for row i. A position that is not a location row is only
     * redrawn, and the continue state is not re-derived here.
     */
    fun setLocationPick(locationIndex: Int, i: Int) {
        (payCards[i] as? LocationListItem)?.index = locationIndex
        notifyItemChanged(i)
    }

    /**
     * Re-derives the continue state before redrawing row i; any Throwable from either step is
     * printed and swallowed so callers carry on.
     */
    private fun refreshItem(i: Int) {
        try {
            updateContinueItems()
            notifyItemChanged(i)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun getItemCount() = payCards.size

    /**
     * These codes must match the branches in onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(i: Int) = when (payCards[i]) {
        is LocationListItem -> 0
        is CardItem -> 1
        is QuantityInput -> 2
        is ToggleItem -> 3
        else -> -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val card = payCards[i]
        when (holder.itemViewType) {
            0 -> bindLocationItem(holder as LocationViewHolder, card as LocationListItem, i)
            1 -> bindPaymentCard(holder as PaymentViewHolder, card as CardItem)
            2 -> bindPumpCard(holder as PumpViewHolder, card as QuantityInput)
            3 -> bindContinueButton(holder as ContinueViewHolder, card as ToggleItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (i) {
            0 -> LocationViewHolder(
                inflater.inflate(R.layout.pay_location_item, parent, false)
            )
            1 -> PaymentViewHolder(
                inflater.inflate(R.layout.payment_item, parent, false)
            )
            2 -> PumpViewHolder(
                inflater.inflate(R.layout.pump_item, parent, false)
            )
            3 -> ContinueViewHolder(
                inflater.inflate(R.layout.continue_item, parent, false)
            )
            else -> null!!
        }
    }

    /**
     * Example: first bind has an empty list and no flag, so a lookup starts; if it finds nothing
     * the flag stays true, and the next bind lands in the error branch; once stores exist the
     * picker is shown.
     */
    private fun bindLocationItem(holder: LocationViewHolder, card: LocationListItem, i: Int) {
        val expanded = expandedPositions.getOrPut(i) { false }
        if (card.locations.isEmpty() && !expanded) {
            // No stores yet and no lookup started: look up nearby stores
            showLocationLoading(holder, card, i)
        } else if (card.locations.isEmpty() && expanded) {
            // Lookup already done without results: show the error
            showLocationError(holder, i)
        } else {
            // Show selected location on map
            showLocationPicker(holder, card, i)
        }
    }

    @SuppressLint("CheckResult")
    private fun showLocationLoading(holder: LocationViewHolder, listItem: LocationListItem, i: Int) {
        // Setting the flag before the async work means a rebind while the lookup runs takes the
        // error branch instead of starting a second lookup.
        expandedPositions[i] = true
        holder.errorView.visibility = View.GONE
        holder.errorMessageView.visibility = View.GONE
        holder.errorSubMessageView.visibility = View.GONE
        holder.selectionView.visibility = View.INVISIBLE
        // A fresh list with index 0 keeps showLocationPicker's locations[index] read valid once
        // results arrive.
        listItem.locations = ArrayList()
        listItem.index = 0
        // The search radius grows by the fix's accuracy: storeRadius plus, say, 1609 m of accuracy
        // adds about one mile. The location is paired with the response so each StationInfo can
        // keep the fix it came from.
        hasLocationMixin.askLocationRequiredSingle(60f, 10L).flatMap { location ->
            ziplineService.findStores(
                "",
                FindStores(
                    ziplineMerchantId,
                    storeRadius + UnitConverter.metersToMiles(location.accuracy.toDouble()),
                    location.latitude,
                    location.longitude
                )
            ).compose(hasConnectivityMixin.connectivityTransformer()).map { response ->
                Pair(response, location)
            }
        }.observeOn(Schedulers.io()).flatMap { (response, location) ->
            // Save the found stores before passing the result on
            response.stores?.let { stores ->
                saveZiplineStores(stores)?.toSingleDefault(Pair(response, location))
            } ?: Single.just(Pair(response, location))
        }.observeOn(AndroidSchedulers.mainThread())
            .compose(sideEffects({
                // The two handlers given to sideEffects show and hide this row's loading view.
                holder.loadingView.visibility = View.VISIBLE
            }, {
                holder.loadingView.visibility = View.GONE
            })).subscribe({
                // With no stores the flag stays true and the list empty, so the redraw below lands
                // in showLocationError with these texts.
                val stores = it.first.stores
                if (stores == null || stores.isEmpty()) {
                    listItem.locations.clear()
                    errorMessage = hasLocationMixin.activity.getString(
                        R.string.no_location_error,
                        title
                    )
                    errorSubMessage = hasLocationMixin.activity.getString(
                        R.string.no_location_sub_error,
                        getAppString(R.string.program_name)
                    )
                } else {
                    // Each store becomes a StationInfo whose address reads "street", then a new
                    // line, then "city, state zip", and whose distance text is localized.
                    listItem.locations.addAll(stores.map { store ->
                        StationInfo(
                            store.storeName,
                            "${store.street}\n${store.city}, ${store.state} ${store.zip}",
                            "${store.distanceMiles} ${hasLocationMixin.activity.getString(R.string.miles)}".localizeDistances(),
                            store.latitude,
                            store.longitude,
                            store.storeID,
                            store.storeCode,
                            it.second
                        )
                    })
                }
                refreshItem(i)
            }, {
                // A missing location fix gets its own message; any other failure, including the
                // store search, gets the general service message. Nulling the sub message hides
                // its view.
                listItem.locations.clear()
                errorMessage = if (it is LocationUnavailableException) {
                    hasLocationMixin.activity.getString(R.string.unable_to_get_your_location)
                } else {
                    hasLocationMixin.activity.getString(R.string.zipline_error)
                }
                errorSubMessage = null

                refreshItem(i)
            })
    }

    /**
     * Assumes index lies within locations; showLocationLoading resets it to 0 and setLocationPick
     * replaces it.
     */
    private fun showLocationPicker(holder: LocationViewHolder, listItem: LocationListItem, i: Int) {
        holder.errorView.visibility = View.GONE
        holder.errorMessageView.visibility = View.GONE
        holder.errorSubMessageView.visibility = View.GONE
        holder.selectionView.visibility = View.VISIBLE
        val selected = listItem.locations[listItem.index]
        showSelectedLocation(holder, selected)
        // Editing is offered only when there is more than one store to choose from; INVISIBLE
        // keeps the row's layout space.
        holder.editLayout.visibility = pickerVisibility(listItem)
        holder.editTextView.visibility = pickerVisibility(listItem)
        holder.editLayout.setOnClickListener {
            openLocationSelection(listItem, it, i)
        }
    }

    private fun showLocationError(holder: LocationViewHolder, i: Int) {
        holder.errorView.visibility = View.VISIBLE
        holder.errorMessageView.visibility = View.VISIBLE
        holder.errorMessageView.text = errorMessage
        holder.errorSubMessageView.visibility = if (errorSubMessage.isNullOrBlank()) View.GONE
            else View.VISIBLE
        holder.errorSubMessageView.text = errorSubMessage
        holder.selectionView.visibility = View.INVISIBLE
        // Tapping the error clears the flag and redraws, which sends the row back through
        // showLocationLoading for a retry.
        holder.errorView.setOnClickListener {
            collapseLocationPicker(it, i)
        }
    }

    private fun pickerVisibility(card: LocationListItem): Int {
        return if (card.locations.size > 1) View.VISIBLE else View.INVISIBLE
    }

    private fun collapseLocationPicker(it: View?, i: Int) {
        expandedPositions[i] = false
        refreshItem(i)
    }

    /**
     * Passes the row position i along with the list and current index so the chosen store can be
     * routed back through setLocationPick.
     */
    private fun openLocationSelection(listItem: LocationListItem, it: View?, i: Int) {
        SelectLocationActivity.start(
            hasLocationMixin.activity,
            listItem.locations,
            listItem.index,
            i,
            0
        )
    }

    private fun showSelectedLocation(holder: LocationViewHolder, locationItem: StationInfo) {
        holder.titleView.text = hasLocationMixin.activity.getString(
            R.string.string_end_line_string,
            locationItem.address,
            locationItem.name
        )
        // The MapView is created on every bind, and the map is configured only once getMapAsync
        // delivers it.
        holder.mapView.onCreate(null)
        holder.mapView.getMapAsync { googleMap ->
            setupMap(locationItem, googleMap)
        }
    }

    private fun bindPaymentCard(holder: PaymentViewHolder, paymentItem: CardItem) {
        holder.cardImageView.setImageResource(paymentItem.iconRes)
        holder.textView.text = paymentItem.cardName
    }

    private fun bindPumpCard(holder: PumpViewHolder, pumpItem: QuantityInput) {
        // Lets the Done key drop focus and hide the keyboard; returning false leaves the default
        // editor action handling in place.
        val imm = hasLocationMixin.activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager
        holder.pumpNumber.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus()
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            false
        }
        holder.pumpNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank text counts as 0, so "" gives 0 and "12" gives 12; every change re-derives
                // the continue button state.
                pumpItem.value = if (s.toString().isBlank()) 0
                else s.toString().toInt()
                updateContinueItems()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun bindContinueButton(holder: ContinueViewHolder, continueItem: ToggleItem) {
        // The button mirrors the flag last set by updateContinueItems.
        holder.button.isEnabled = continueItem.isEnabled
        holder.button.setOnClickListener {
            onContinueClick(it)
        }
    }

    private fun onContinueClick(it: View?) {
        // Uses the first item of each kind only; a missing kind passes null, and the station is
        // whichever store that row's index currently selects.
        val station = payCards.filterIsInstance<LocationListItem>().firstOrNull()
            ?.let { it.locations[it.index] }
        PayLoginDialogFragment.show(
            hasLocationMixin.activity,
            location,
            payCards.filterIsInstance<CardItem>().firstOrNull()?.cardName,
            payCards.filterIsInstance<QuantityInput>().firstOrNull()?.value,
            station?.phone,
            station?.hours,
            station?.latitude,
            station?.longitude,
            PrefsStore.mobilePayEmailId,
            station?.location?.accuracy
        )
    }

    companion object {
        /**
         * Does nothing; setupMap registers it as the map's click handler.
         */
        private fun onMapClick(latLng: LatLng?) {}

        /**
         * Hides zoom and toolbar controls and drops one marker on the store.
         */
        private fun setupMap(locationItem: StationInfo, map: GoogleMap) {
            map.uiSettings.isZoomControlsEnabled = false
            map.uiSettings.isMapToolbarEnabled = false
            map.setOnMapClickListener {
                onMapClick(it)
            }
            // The camera is centred 0.001 degrees of latitude (about 110 m) north of the store at
            // zoom 15, so the marker sits below the view's centre.
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        locationItem.latitude + 0.001,
                        locationItem.longitude
                    ), 15.0f
                )
            )

            val location = LatLng(locationItem.latitude, locationItem.longitude)
            val markerOptions = MarkerOptions()
            markerOptions.position(location)
            map.addMarker(markerOptions)
        }
    }

    /**
     * Holds the views for the three location states: loading, error, and selection with map and
     * edit control.
     */
    class LocationViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val loadingView: View = v.findViewById(R.id.locationLoading)
        val errorView: View = v.findViewById(R.id.locationError)
        val errorMessageView: TextView = v.findViewById(R.id.locationErrorMessage)
        val errorSubMessageView: TextView = v.findViewById(R.id.locationErrorSubMessage)
        val selectionView: View = v.findViewById(R.id.locationSelection)
        val titleView: TextView = v.findViewById(R.id.text)
        val mapView: MapView = v.findViewById(R.id.map)
        val editLayout: FrameLayout = v.findViewById(R.id.edit)
        val editTextView: TextView = v.findViewById(R.id.editText)
    }

    class PaymentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cardImageView: ImageView = v.findViewById(R.id.cardImage)
        val textView: TextView = v.findViewById(R.id.text)
    }

    class PumpViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val pumpNumber: EditText = v.findViewById(R.id.pump_number)
    }

    class ContinueViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val button: Button = v.findViewById(R.id.action_continue)
    }
}
