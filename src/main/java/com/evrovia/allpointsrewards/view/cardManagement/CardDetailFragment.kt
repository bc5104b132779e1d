/*
 * Shows one reward card's details and lets the user unlink it. The card travels through the
 * fragment arguments built by newInstance, and onViewCreated reads it back, creates the cards
 * service from the application's Retrofit instance, then fills each row and hides rows whose data
 * is missing. The unlink menu item asks for confirmation, calls deleteCard, and on success
 * finishes the hosting activity. Every subscription goes into one CompositeDisposable, which
 * onDestroyView clears.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.CardsService
import com.evrovia.allpointsrewards.view.ensureHttpsScheme
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.share.ShareException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class CardDetailFragment : Fragment() {

    /**
     * Stays null until onViewCreated creates it. While it is null, the unlink action falls back to
     * an error Single instead of calling the service.
     */
    private var cardsService: CardsService? = null
    private val disposables = CompositeDisposable()
    /**
     * Set from the arguments in onViewCreated, so it can be read only after that step has run.
     */
    private lateinit var cardData: CardData
    companion object {
        /**
         * Used as the transaction tag by addCardDetailFragment.
         */
        val tag = "modify_reward_card"

        /**
         * Stores the card in the argument Bundle under CARD_DATA. Fragment arguments are kept when
         * the system recreates the fragment, so onViewCreated can always read the card back from
         * there.
         */
        fun newInstance(cardData: CardData): CardDetailFragment {
            val fragment = CardDetailFragment()
            val fragmentArguments = Bundle().apply {
                putParcelable(CARD_DATA, cardData)
            }
            fragment.arguments = fragmentArguments
            return fragment
        }


        const val CARD_DATA = "CARD_DATA"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.modify_reward_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_modify_reward_card, container, false)
        // Without this call the fragment would not receive onCreateOptionsMenu, and the unlink
        // item would never appear.
        setHasOptionsMenu(true)
        return view
    }


    /**
     * Unlink flow: a confirmation dialog opens, and its positive button starts the delete. On
     * success a toast is shown and the activity finishes. Any error goes to the activity's
     * combinedErrorHandler. Cancel just closes the dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.unlink_card) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.run {
                setTitle(getString(R.string.unlink_card_title))
                setMessage(R.string.unlink_card_message)
                setPositiveButton(getString(R.string.unlink)) { _, _ ->
                    var progress: ProgressDialog? = null
                    // When cardsService is null, the result is a failed Single carrying a message.
                    // The subscriber's error branch below then reports it the same way as a failed
                    // delete.
                    val deleteCardAction =
                        cardsService?.deleteCard(cardData.guid)
                            ?.compose(fragmentConnectivityTransformer())
                            ?:Single.error<String>(Exception("cardsService is null"))
                                .compose(sideEffects(
                                    onSubscribed = {
                                        progress = ProgressDialog.show(
                                            requireActivity(), "",
                                            getString(R.string.unlinking_with_ellipsis),
                                            true
                                        )
                                    },
                                    onFinish = {
                                        if (!requireActivity().isFinishing) {
                                            progress?.dismiss()
                                        }
                                    }
                                ))
        
                    // The callbacks show toasts and finish the activity, so they must run on the
                    // main thread. The subscription is added to disposables so that onDestroyView
                    // can cancel it.
                    deleteCardAction
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Toast.makeText(requireActivity(), getString(R.string.removed), Toast.LENGTH_LONG).show()
                            requireActivity().finish()
                        }, {
                            val errorHandler = requireActivity().combinedErrorHandler()
                            (it ?: ShareException()).let(errorHandler)
                        }).let { disposables.add(it) }
                }
                setNegativeButton(getString(R.string.cancel), null)
            }.create().show()
        }
        // Every item, unlink included, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The result code is the ordinal of CardRegistrationState.Registered. It is set each time
        // the view is created, whatever the user does next.
        requireActivity().setResult(CardRegistrationState.Registered.ordinal)
        val application =requireActivity().application as AllPointRewardsApplication
        cardsService = application.apiRetrofit.create(CardsService::class.java)

        // If the arguments hold no card, the method returns here and the views keep their inflated
        // defaults.
        arguments?.getParcelable<CardData>(CARD_DATA)?.let {
            cardData = it
        } ?: return

        requireView().findViewById<TextView>(R.id.description).text = cardData.description

        // A null or blank media URL skips image loading. Otherwise the URL goes through
        // ensureHttpsScheme and nullIfBlank before Glide loads it into the card image.
        cardData.mediaUrl?.takeIf { it.isNotBlank() }?.let {
            val string = ensureHttpsScheme(it).nullIfBlank()
            GlideLoader.with(this)
                .loadFromString(string)
                .into(requireView().findViewById<ImageView>(R.id.rewardCardImage))
        }


        requireView().findViewById<TextView>(R.id.barcodeNumber).text = cardData.number

        // A long press copies the card number to the clipboard, labelled with the R.string.card
        // text, and confirms with a short toast.
        requireView().findViewById<TextView>(R.id.barcodeNumber).setOnLongClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(getString(R.string.card), cardData.number)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), getString(R.string.card_number_copied), Toast.LENGTH_SHORT).show()
            true
        }

        // The match ignores case, so "ZIPLINE_PAYMENT_CARD" also qualifies. A null cardType gives
        // null, which fails the comparison and reaches the else branch.
        if (cardData.cardType?.lowercase() == "zipline_payment_card") {
            // fromCard can return null, as the safe call further down shows. Null and every other
            // state fall into the else branch, which hides both rows.
            when (CardDisplayState.fromCard(cardData)) {
                CardDisplayState.ACTIVE_CARD -> {
                    requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.GONE

                    // Pushes the replace fragment onto the back stack, so pressing back returns to
                    // this detail screen.
                    requireView().findViewById<LinearLayout>(R.id.replace).setOnClickListener {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .addReplaceCardFragment(R.id.fragment_container, cardData)
                            .addToBackStack(null)
                            .commit()
                    }
                }
                CardDisplayState.ACTIVE_DIGITAL -> {
                    requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.GONE

                    // Opens the same replace fragment as the replace row, but it is reached from
                    // the link-physical-card button.
                    requireView().findViewById<Button>(R.id.linkPhysicalCardButton).setOnClickListener {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .addReplaceCardFragment(R.id.fragment_container, cardData)
                            .addToBackStack(null)
                            .commit()
                    }
                }
                else -> {
                    requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.GONE
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.replace).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.addPhysical).visibility = View.GONE
        }

        // The link row appears only for a non-blank URL. The click handler reads cardData.link
        // again at click time instead of reusing this value.
        cardData.link?.url
            ?.takeIf { it.isNullOrBlank().not() }
            ?.let {
                requireView().findViewById<LinearLayout>(R.id.link).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.linkLabel).text = cardData.link?.label
                requireView().findViewById<LinearLayout>(R.id.link).setOnClickListener {
                    cardData.link?.url?.let { url ->
                        startActivity(WebViewActivity.createWebUrlIntent(url))
                    }
                }
            } ?: run {
            requireView().findViewById<LinearLayout>(R.id.link).visibility = View.GONE
        }

        if(cardData.internationalPhoneNumber.isNullOrBlank().not()){
            requireView().findViewById<LinearLayout>(R.id.phone).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.phoneLabel).text = getString(R.string.customer_service)
            requireView().findViewById<LinearLayout>(R.id.phone).setOnClickListener {
                // ACTION_DIAL opens the dialer with the number prefilled after "tel:" and does not
                // place the call itself.
                startActivity(Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:" + cardData.internationalPhoneNumber)
                })
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.phone).visibility = View.GONE
        }

        // One colour, taken from the state's colorRes, tints the status text, the status icon and
        // the info text. No state means none of these views is touched.
        CardDisplayState.fromCard(cardData)?.let { state ->
            val color = ContextCompat.getColor(
                requireActivity(),
                state.colorRes
            )

            view.findViewById<TextView>(R.id.linkStatus)
                ?.setTextColor(color)

            view.findViewById<TextView>(R.id.linkStatus)
                ?.text = getString(state.descriptionRes)

            ContextCompat.getDrawable(requireActivity(), state.iconRes)
                ?.let { icon ->
                    val coloredIcon = DrawableCompat.wrap(icon)
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other drawables loaded from the same resource.
                    DrawableCompat.setTint(
                        coloredIcon.mutate(),
                        color
                    )
                    requireView().findViewById<ImageView>(R.id.statusIcon)
                        .setImageDrawable(coloredIcon)
                }

            // The info text is shown only when the status has text. It becomes clickable only when
            // the status also has a URL, which opens in the web view with a close icon.
            cardData.status?.text?.let { statusText ->
                requireView().findViewById<TextView>(R.id.info).setTextColor(color)
                requireView().findViewById<TextView>(R.id.info).text = statusText
                cardData.status?.url?.let { url ->
                    view.findViewById<TextView>(R.id.info)?.isClickable= true
                    requireView().findViewById<TextView>(R.id.info).setOnClickListener {
                        val intent = WebViewActivity.createWebUrlIntent(
                            webUrl = url,
                            title = null,
                            navigationResourceDrawable = R.drawable.ic_close
                        )
                        view.context.startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // clear disposes any pending delete subscription, so its callbacks cannot reach a view
        // that is gone. Unlike dispose, it leaves the container able to accept new subscriptions
        // if the view is created again.
        disposables.clear()
        super.onDestroyView()

    }


}
