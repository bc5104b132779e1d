/*
 * Shows the stores passed in its arguments as cards in a ViewPager and reports the user's choice
 * to the host activity. onAttach binds the activity as both PickStoreListener and
 * PickPumpListener. onCreate reads the stores and key from the arguments, and onViewCreated maps
 * each store to a StoreCard for setupPager. When a card is selected, storeCardSelected finds the
 * matching store by id and forwards it with the chosen transaction type and dispenser index.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.model.Pos
import com.evrovia.allpointsrewards.model.Store
import com.evrovia.allpointsrewards.model.getPosName
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.PickPumpListener
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.SelectedStoreCardListener
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.StoreCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager.setupPager
import com.evrovia.eaglerewards.R

class PickStoreMobilePayFragment : Fragment(), SelectedStoreCardListener {

    private lateinit var ziplineKey: String

    private var stores: List<Store>? = null

    private lateinit var pickStoreCallback : PickStoreListener
    private lateinit var selectPumpCallback : PickPumpListener

    /**
     * The activity must implement both listeners; a failed cast is rethrown as a
     * ClassCastException that names the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            pickStoreCallback = activity as PickStoreListener
        } catch (e: Exception) {
            throw ClassCastException("$activity must implement PickStoreListener")
        }

        try {
            selectPumpCallback = activity as PickPumpListener
        } catch (e: Exception) {
            throw ClassCastException("$activity must implement PickPumpListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the Store entries of the array are kept; with no arguments, stores stays null and
        // the key becomes empty.
        stores = arguments?.getParcelableArray("stores")?.filterIsInstance<Store>()
        ziplineKey = arguments?.getString("ziplineKey") ?: ""
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mobile_pay_pick_store, container, false)
    }

    override fun onDetach() {
        // Resets the activity's pumpSelected handler to a no-op before the fragment detaches.
        selectPumpCallback.pumpSelected = { _ -> }
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val storeMenuCards = stores.orEmpty()
                .map {
                    StoreCard(
                            title = getString(R.string.confirm_location),
                            id = it.storeID,
                            name = it.storeName,
                            addressLine1 = it.street,
                            addressLine2 = "${it.city}, ${it.state} ${it.zip}",
                            latitude = it.latitude,
                            longitude = it.longitude,
                            getPumpNumber = it.getPosName() == Pos.COMMANDER,
                            supportedTransactionTypes = it.validPos.orEmpty()
                    )
                }
        setupPager(requireView().findViewById<ViewPager>(R.id.pager),
                childFragmentManager, storeMenuCards, ziplineKey)
    }

    override fun storeCardSelected(
        storeCard: StoreCard,
        payTransactionType: PayTransactionType,
        dispenserIndex: Int?
    ) {
        // Returns without calling back when no store has the card's id, as happens when stores is
        // null.
        val store = stores?.find { it.storeID == storeCard.id } ?: return
        pickStoreCallback.storeSelected(
                store = store,
                payTransactionType = payTransactionType,
                dispenserIndex = dispenserIndex
        )
    }

    companion object {

        /**
         * The bundle is expected to hold "stores" and "ziplineKey", the keys that onCreate reads.
         */
        fun newInstance(args: Bundle?) = PickStoreMobilePayFragment().apply {
            arguments = args
        }
    }


}
