/*
 * Shows a catalog reward: a points message, a toolbar menu of reward actions and a pager of reward
 * items. Its data comes from the retained CatalogRewardFragment, found by tag in onCreate. That
 * fragment's result stream feeds both this fragment's menu and the pager adapter. Subscriptions
 * made in onViewCreated, including the adapter's, go into one CompositeDisposable that is disposed
 * in onDestroyView. The status bar takes this fragment's colours while the view exists and is
 * switched back when the view is destroyed.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.either.Either
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.view.changeStatusBarColor
import com.evrovia.allpointsrewards.view.scaleColor
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.eaglerewards.R
import io.reactivex.disposables.CompositeDisposable

class CatalogRewardFragment2 : Fragment() {
    companion object

    @ColorInt private var primaryColor: Int = 0
    @ColorInt private var overlayColor: Int = 0
    private lateinit var onViewCreatedCompositeDisposable: CompositeDisposable
    private lateinit var catalogRewardRetainedFragment: CatalogRewardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let { primaryColor = ContextCompat.getColor(it, R.color.primaryDark) }
        // Derived from primaryColor, which stays 0 if there is no context at this point.
        overlayColor = scaleColor(primaryColor)
        // Throws if no fragment is registered under CatalogRewardFragment's canonical
        // name. The activity must add it before this fragment is created.
        catalogRewardRetainedFragment = (requireActivity() as AppCompatActivity).supportFragmentManager.findFragmentByTag(CatalogRewardFragment::class.java.canonicalName) as CatalogRewardFragment
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_catalog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onDestroyView calls the same function with the two colours swapped.
        requireActivity().changeStatusBarColor(primaryColor, overlayColor)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.navigationIcon = getTintedDrawable(R.drawable.ic_close_circle, R.color.white)
        toolbar.setNavigationOnClickListener { onCloseClicked(it) }

        val pointsAccruedMessage = view.findViewById<TextView>(R.id.points_accrued_message)!!

        // A fresh container is made each time the view is created, because a disposed
        // CompositeDisposable immediately disposes anything added to it later.
        onViewCreatedCompositeDisposable = CompositeDisposable()
        onViewCreatedCompositeDisposable.add(
            catalogRewardRetainedFragment.getCatalogRewardResults()
                .subscribe { onPointsLoaded(pointsAccruedMessage, it) }
        )

        val pager = view.findViewById<ViewPager>(R.id.catalog_pager)!!
        // A margin of -36dp, converted to pixels for the screen density, pulls neighbouring pages
        // in so that they overlap the current one.
        pager.pageMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            -36f,
            pager.resources.displayMetrics
        ).toInt()
        // Keeps two pages on each side of the current page alive.
        pager.offscreenPageLimit = 2

        val adapter = CatalogRewardPagerAdapter(
            this.childFragmentManager,
            catalogRewardRetainedFragment.getCatalogRewardResults()
        )
        // The adapter subscribes as soon as it is constructed; adding its disposable here ends
        // that subscription together with the view.
        onViewCreatedCompositeDisposable.add(adapter.disposable)
        pager.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()

        requireActivity().changeStatusBarColor(overlayColor, primaryColor)
        onViewCreatedCompositeDisposable.dispose()
    }

    private fun onCloseClicked(ignored: View) {
        fragmentManager?.popBackStack()
    }

    private fun onPointsLoaded(
            pointsAccruedMessage: TextView,
            either: Either<Throwable, Pair<Location, CatalogRewardsResponse>>
    ) {
        // A failed load closes the whole activity instead of showing an error.
        when (either) {
            is Either.Left -> requireActivity().finish()
            is Either.Right -> {
                val response = either.value.second

                pointsAccruedMessage.text = response.pointsAccruedMessage
                // The reward's places, details, feedback and links, one toolbar entry each, its label with its detail where it has one
                val menu = requireView().findViewById<Toolbar>(R.id.toolbar).menu.apply { clear() }
                // Links come after the three fixed entries, one per link, and a null link list
                // adds none. For example, label Places with detail 3 shows as "Places (3)".
                with(requireActivity()) { listOf(placesItem(response), detailsItem(response), feedbackItem(response)) + response.links.orEmpty().map { linkItem(it) } }
                    .forEach { item -> menu.add(item.labelDetail?.let { "${item.labelText} ($it)" } ?: item.labelText).setIcon(item.iconId).setOnMenuItemClickListener { item.onItemSelected(); true } }
            }
        }
    }
}
