/*
 * Shows one store in the mobile pay pager, with its title, its address, a fixed map with a pin and
 * a list of the transaction types the store supports. onAttach binds two listeners: the fragment
 * tagged with the pick-store action, which receives the final choice, and the host activity, which
 * shows the pump picker. onCreate reads the store from the arguments, and onViewCreated fills the
 * view. Picking a transaction type sets whether the pump button is shown and whether the confirm
 * button is enabled. When the store asks for a pump number, the PUMP type keeps confirm disabled
 * until a pump is picked.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.animateToTextColor
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.fadeIn
import com.evrovia.eaglerewards.R
import java.text.NumberFormat

class StoreCardMobilePayFragment : Fragment() {

    companion object {

        // Latitude shift so the pin sits below the centre of the map
        private val PIN_LAT_OFFSET = AllPointRewardsApplication.instance.resources.displayMetrics.density.toInt().let {
            // density is truncated to an Int before the check. For example, 2.75 becomes 2 and
            // gives 0.0007; only values above 480 give 0.0010. It is computed once, when the
            // companion is first loaded.
            when(it) {
                in 0..480 -> 0.0007
                else -> 0.0010
            }
        }

        /**
         * The key "storeCard" must match the one onCreate reads, or the fragment shows nothing.
         */
        fun newInstance(store: StoreCard): StoreCardMobilePayFragment {
            return StoreCardMobilePayFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("storeCard", store)
                }
            }
        }
    }

    /**
     * Stays null if the arguments lack a card, and then onViewCreated returns before wiring
     * anything.
     */
    private var store: StoreCard? = null

    /**
     * Receives the store, the transaction type and the pump number when confirm is pressed.
     */
    private lateinit var selectedStoreCardCallback: SelectedStoreCardListener
    /**
     * Its pumpSelected lambda is replaced on each showPumpSelection call.
     */
    private lateinit var selectPumpCallback: PickPumpListener

    /**
     * Stays null until a type is picked, and the confirm click does nothing while it is null.
     */
    private var payTransactionType: PayTransactionType? = null
    /**
     * Stays null until the activity reports a pump, and that decides whether picking PUMP enables
     * confirm or opens the picker.
     */
    private var selectedPumpNumber: Int? = null

    /**
     * Built once from the store's types, all unselected, and kept across view recreation so a
     * previous selection can be replayed.
     */
    private lateinit var list: List<Item>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing fragment is a null cast to a non-null type, which the catch below also turns
        // into a ClassCastException.
        val fragment = activity?.supportFragmentManager?.findFragmentByTag(MobilePayActivity.Companion.IntentAction.PICK_STORE_ACTION.action)
        try {
            selectedStoreCardCallback = fragment as SelectedStoreCardListener
        } catch (e: Exception) {
            throw ClassCastException("$fragment must implement SelectedStoreCardListener")
        }
        try {
            selectPumpCallback = activity as PickPumpListener
        } catch (e: Exception) {
            throw ClassCastException("$activity must implement PickPumpListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = arguments?.getParcelable("storeCard")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_pay_pager_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val store = store ?: return
        val context = context ?: return

        requireView().findViewById<TextView>(R.id.title).text = store.title
        // The format string joins the name and both address lines into one header.
        requireView().findViewById<TextView>(R.id.header).text = context.getString(R.string.string_end_line_string_end_line_string, store.name, store.addressLine1, store.addressLine2)

        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map ->
            map.uiSettings.isMapToolbarEnabled = false
            // Gestures and the toolbar are off, so the map stays as a fixed picture of the
            // location.
            map.uiSettings.setAllGesturesEnabled(false)
            map.setOnMapClickListener {  }
            // The camera is centred north of the store, while the marker sits at the store itself,
            // so the pin shows below the centre. For example, latitude 45.0 puts the camera at
            // 45.0007 at zoom 15.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(store.latitude + PIN_LAT_OFFSET, store.longitude), 15.0f))
            map.addMarker(MarkerOptions()
                .position(LatLng(store.latitude, store.longitude))
            )
            // mapHolder fades in only after the tiles have loaded.
            map.setOnMapLoadedCallback {
                requireView().findViewById<FrameLayout>(R.id.mapHolder).fadeIn()
            }
        }

        // This one-shot listener waits until mapHolder has a measured height, then sets schim to a
        // third of it, for example 300 px gives 100 px. It removes itself so later layout passes
        // don't resize schim again.
        requireView().findViewById<FrameLayout>(R.id.mapHolder).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                requireView().findViewById<View>(R.id.schim).layoutParams.height = requireView().findViewById<FrameLayout>(R.id.mapHolder).height/3
                requireView().findViewById<View>(R.id.schim).requestLayout()
                requireView().findViewById<FrameLayout>(R.id.mapHolder).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.transactionTypes).setHasFixedSize(true)
        // Called by the adapter on a tap, and replayed after view recreation. It stores the type,
        // then shows or hides the pump button and sets the confirm state.
        val onTransactionTypeSelected: (PayTransactionType) -> Unit = { transactionType ->
            payTransactionType = transactionType

            if(store.getPumpNumber && transactionType == PayTransactionType.PUMP) {
                // The fade-in runs only from INVISIBLE, and the button becomes VISIBLE at the
                // start so it is seen while it fades.
                if(requireView().findViewById<Button>(R.id.pumpSelection).visibility == View.INVISIBLE) {
                    AlphaAnimation(0.0f, 1.0f).apply {
                        duration = resources.getInteger(R.integer.mobile_pay_short_animation).toLong()
                        setAnimationListener(object: Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {
                                requireView().findViewById<Button>(R.id.pumpSelection).visibility = View.VISIBLE
                            }
                            override fun onAnimationRepeat(animation: Animation?) {}
                            override fun onAnimationEnd(animation: Animation?) {}
                        })
                        requireView().findViewById<Button>(R.id.pumpSelection).startAnimation(this)
                    }
                }

                selectedPumpNumber?.let {
                    requireView().findViewById<Button>(R.id.selected).isEnabled = true
                    requireView().findViewById<Button>(R.id.selected).animateToTextColor(R.color.primary, R.integer.mobile_pay_short_animation)
                }
                // With no pump chosen yet, confirm is greyed and disabled and the picker opens at
                // once.
                if(selectedPumpNumber == null) {
                    requireView().findViewById<Button>(R.id.selected).isEnabled = false
                    requireView().findViewById<Button>(R.id.selected).animateToTextColor(R.color.black_37, R.integer.mobile_pay_short_animation)
                    showPumpSelection()
                }
            } else {
                // The fade-out sets INVISIBLE only when it ends, so the button stays visible while
                // it fades.
                if(requireView().findViewById<Button>(R.id.pumpSelection).visibility == View.VISIBLE) {
                    AlphaAnimation(1.0f, 0.0f).apply {
                        duration = resources.getInteger(R.integer.mobile_pay_short_animation).toLong()
                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {
                            }

                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                requireView().findViewById<Button>(R.id.pumpSelection).visibility = View.INVISIBLE
                            }
                        })
                        requireView().findViewById<Button>(R.id.pumpSelection).startAnimation(this)
                    }
                }

                // Other types need no pump, so confirm is enabled right away.
                requireView().findViewById<Button>(R.id.selected).isEnabled = true
                requireView().findViewById<Button>(R.id.selected).animateToTextColor(R.color.primary, R.integer.mobile_pay_short_animation)
            }
        }
        // On a recreated view the first selected item is replayed to restore the button states; on
        // the first creation the list is built fresh.
        if (::list.isInitialized) {
            list.firstOrNull { item -> item.isSelected }?.let { item ->
                onTransactionTypeSelected(item.transactionType)
            }
        } else {
            list = store.supportedTransactionTypes.map { Item(it, false) }
        }
        requireView().findViewById<RecyclerView>(R.id.transactionTypes).adapter = TransactionTypeAdapter(list, onTransactionTypeSelected)

        requireView().findViewById<Button>(R.id.pumpSelection).setOnClickListener {
            showPumpSelection()
        }

        requireView().findViewById<Button>(R.id.selected).setOnClickListener {
            payTransactionType?.let {
                // The pump number is passed through as it is and may be null for non-PUMP types.
                selectedStoreCardCallback.storeCardSelected(store, it, selectedPumpNumber)
            }
        }

        // Restores the pump label after view recreation, using the unformatted Int.
        selectedPumpNumber?.let {
            requireView().findViewById<Button>(R.id.pumpSelection).text = getString(R.string.pump_no_value, it)
        }
    }

    /**
     * Installs the result lambda on the activity before asking it to show the picker, so the pick
     * comes back here. The lambda stores the number, shows it in locale format on the button and
     * enables confirm.
     */
    @SuppressLint("SetTextI18n")
    private fun showPumpSelection() {
        selectPumpCallback.pumpSelected = {
            selectedPumpNumber = it
            requireView().findViewById<Button>(R.id.pumpSelection).text = getString(R.string.pump_number, NumberFormat.getInstance().format(it))
            requireView().findViewById<Button>(R.id.selected).isEnabled = true
            requireView().findViewById<Button>(R.id.selected).animateToTextColor(R.color.primary, R.integer.mobile_pay_short_animation)
        }
        selectPumpCallback.showPumpSelection(selectedPumpNumber)
    }
}
