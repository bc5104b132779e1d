/*
 * Lets the user pick a location. An empty field lists the five most recent saved searches, other
 * text queries the autocomplete service, and the chosen item is returned to the caller as title
 * and reference extras. Each text change pushes a new list stream into two subjects:
 * searchTextObservable feeds the visible list after a 300 ms delay for typed text, and
 * locationItemListObservable holds the latest stream without delay for the keyboard search action.
 * onStart merges a row tap with the search action, takes the first item, saves it as a previous
 * search and finishes. onStop disposes that chain, and the next onStart rebuilds it from the
 * subjects' latest values.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.AutocompleteService
import com.evrovia.allpointsrewards.model.PlaceAutocompleteData
import com.evrovia.allpointsrewards.model.database.AutocompleteLocationItem
import com.evrovia.allpointsrewards.model.database.LocationItem
import com.evrovia.allpointsrewards.model.database.PreviousLocationItem
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.changeStatusBarColor
import com.evrovia.allpointsrewards.view.getRequestCode
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.getDialogMaybe
import com.evrovia.allpointsrewards.view.registrationScreen.country.TextWatcherAdapter
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.toMaybe
import app.maybe.valueOrNull
import app.share.ShareException
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class PlacesSearchActivity : AppCompatActivity(), ToolbarHost, ConnectivityHost {

	companion object {
		/**
		 * Starts this screen for a result and returns the request code it used, so the caller can
		 * match it in onActivityResult; on RESULT_OK the data carries "title" and "reference"
		 * string extras.
		 */
		fun launch(activity: Activity): Int {
			val activityKey = activity.getRequestCode()
			activity.startActivityForResult(Intent(AllPointRewardsApplication.instance, PlacesSearchActivity::class.java), activityKey)
			activity.overridePendingTransition(R.anim.fade_activity_in, 0)
			return activityKey
		}
	}

	override lateinit var toolbarMixin: ToolbarHolder
	override lateinit var connectivityMixin: ConnectivityMixin

	private lateinit var cardsService: AutocompleteService
	private lateinit var placeSearchEditText: PlaceSearchEditText
	private lateinit var universalListAdapter: RowAdapter
	private lateinit var closeIcon: MenuItem
	private lateinit var historyIcon: Drawable
	private lateinit var pinIcon: Drawable
	private lateinit var onStartDisposable: Disposable
	/**
	 * Emits once for each IME search action; onStart uses it to sample the latest list stream.
	 */
	private lateinit var searchButtonObservable: PublishSubject<Unit>
	private lateinit var initialLocationItemListObservable: Observable<List<LocationItem>>
	/**
	 * Holds, for each text change, a one-element stream whose single value is that text's list
	 * stream. Non-empty text is wrapped in a 300 ms delay, and the default value shows the saved
	 * searches before any typing.
	 */
	private lateinit var searchTextObservable: BehaviorSubject<Observable<Observable<List<LocationItem>>>>
	private lateinit var autocompleteTextObservable: Observable<Observable<List<LocationItem>>>
	/**
	 * Latest list stream for the current text, with no delay; it is read only when the search
	 * action fires.
	 */
	private lateinit var locationItemListObservable: BehaviorSubject<Observable<List<LocationItem>>>

	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.fade_activity_out, 0)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		super.setContentView(R.layout.places_search_activity)
		toolbarMixin = ToolbarHolder(this)
		onCreateToolbarMixin {
			toolbar.setNavigationIcon(getTintedDrawable(R.drawable.ic_arrow_back, R.color.black_54))
		}
		toolbar.setOnMenuItemClickListener {
			when (it.itemId) {
				R.id.action_clearSearch -> placeSearchEditText.setText("")
			}
			true
		}
		connectivityMixin = ConnectivityMixin(this)
		cardsService = AllPointRewardsApplication.instance.apiRetrofit.create(AutocompleteService::class.java)
		searchButtonObservable = PublishSubject.create()
		initialLocationItemListObservable = getPreviousLocationItems().toObservable()
		searchTextObservable = BehaviorSubject.createDefault(Observable.just(initialLocationItemListObservable))
		// switchOnNext drops the previous inner stream whenever a new one arrives, so a delayed
		// lookup for older text is cancelled before it emits if more text is typed within 300 ms.
		autocompleteTextObservable = Observable.switchOnNext(searchTextObservable)
		locationItemListObservable = BehaviorSubject.createDefault(initialLocationItemListObservable)
		onStartDisposable = CompositeDisposable()
		pinIcon = getTintedDrawable(R.drawable.ic_pin, R.color.black_54)!!
		historyIcon = getTintedDrawable(R.drawable.ic_history, R.color.black_54)!!
		placeSearchEditText = findViewById<PlaceSearchEditText>(R.id.search)!!
		// Whenever the search field invokes this callback, the screen closes with RESULT_CANCELED.
		placeSearchEditText.onKeyPreIme = {
			setResult(Activity.RESULT_CANCELED)
			finish()
		}
		findViewById<RecyclerView>(R.id.list_view)!!.run {
			// With the item animator removed, each setItems call replaces the rows without
			// animating.
			itemAnimator = null
			adapter = RowAdapter().also { universalListAdapter = it }
		}
		changeStatusBarColor(ContextCompat.getColor(this, R.color.primaryDark), ContextCompat.getColor(this, R.color.primary), 100)
		placeSearchEditText.addTextChangedListener(object : TextWatcherAdapter() {
			override fun afterTextChanged(s: Editable?) {
				super.afterTextChanged(s)
				val string = s.toString()
				// Empty text lists the saved searches again; the clear menu item, which sets the
				// text to "", also ends up here.
				val searchTextStream = when {
					string.isEmpty() -> getPreviousLocationItems()
					else -> autocomplete(string)?.map(::buildAutocompleteItems)
				}
				// cache shares one subscription to the lookup between both subjects, so a single
				// request serves both the visible list and the search action.
				val locationItemsObservable = searchTextStream?.toObservable()
						?.observeOn(AndroidSchedulers.mainThread())
						?.doOnError { error ->
							val searchError = (error ?: ShareException()).toMaybe()
							val errorHandler = combinedErrorHandler()
							searchError.valueOrNull()?.let(errorHandler) ?: Maybe.none()
						}
						?.onErrorResumeNext(Observable.empty())
						?.cache()
				// Non-empty input is held back briefly so that further typing replaces the pending lookup
				searchTextObservable.onNext(Observable.just<Observable<List<LocationItem>>>(locationItemsObservable).let {
					if (string.isNotEmpty()) it.delay(300L, TimeUnit.MILLISECONDS) else it
				})
				// When the lookup stream is null, nothing is pushed, and the search action keeps
				// using the previous stream.
				locationItemsObservable?.let { locationItemListObservable.onNext(it) }
				// closeIcon is only set in onCreateOptionsMenu; a text change before the menu
				// exists is skipped here and the menu sets the visibility when it is created.
				if (!this@PlacesSearchActivity::closeIcon.isInitialized) return
				closeIcon.isVisible = !string.isEmpty()
			}
		})
		placeSearchEditText.setOnEditorActionListener { _, actionId, _ ->
			var handled = false
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchButtonObservable.onNext(Unit)
				handled = true
			}
			handled
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		super.onCreateOptionsMenu(menu)
		menuInflater.inflate(R.menu.place_search_menu, menu)
		closeIcon = menu.findItem(R.id.action_clearSearch)
		// Sets the clear item's visibility from whatever text is present when the menu is created,
		// covering changes the watcher skipped.
		closeIcon.isVisible = !placeSearchEditText.text.isNullOrEmpty()
		return true
	}

	override fun onResume() {
		super.onResume()
		// The keyboard request is posted with a 200 ms delay instead of being issued directly from
		// onResume.
		placeSearchEditText.postDelayed({ showKeyboard() }, 200)
	}

	override fun onStart() {
		super.onStart()
		// Two sources race, and take(1) keeps only the first item: a tap on a displayed row, or
		// the first result of the latest list when search is pressed. sample emits the stored
		// stream only if a new one arrived since the previous press, so pressing search twice
		// without typing does nothing the second time. The chosen item is saved, completion
		// finishes the activity, and any error that remains after two retries goes to
		// handleSelectionError.
		onStartDisposable = Observable.merge<LocationItem>(
				autocompleteTextObservable
						.switchMap(Function<Observable<List<LocationItem>>, ObservableSource<List<LocationItem>>> { x -> x })
						.retry(2L)
						.observeOn(AndroidSchedulers.mainThread())
						.switchMap(Function<List<LocationItem>, ObservableSource<LocationItem>> { locationItems -> bindLocationItems(locationItems) }),
				locationItemListObservable.sample(searchButtonObservable, true)
						.switchMap(Function<Observable<List<LocationItem>>, ObservableSource<List<LocationItem>>> { x -> x })
						.retry(2L)
						.observeOn(AndroidSchedulers.mainThread())
						.flatMapMaybe(Function<List<LocationItem>, MaybeSource<LocationItem>> { locationItems -> onLocationsLoaded(locationItems) })
		)
				.take(1L)
				.flatMapCompletable(Function<LocationItem, CompletableSource> { item -> onLocationSelected(item) })
				.doOnComplete(Action { finish() })
				.subscribe({ }, { handleSelectionError(it) })
	}

	override fun onStop() {
		super.onStop()
		// Disposing drops the row click subscriptions and any pending lookup; the subjects keep
		// their latest values for the next onStart.
		onStartDisposable.dispose()
	}

	override fun onSupportNavigateUp() = super.onSupportNavigateUp().apply {
		overridePendingTransition(R.anim.fade_activity_out, 0)
	}

	/**
	 * Loads the five latest saved searches on the io scheduler and gives each one the history
	 * icon.
	 */
	private fun getPreviousLocationItems(): Single<List<LocationItem>> =
			AllPointRewardsApplication.instance.volatileDatabase.previousLocationItemDao().getLatestItems(5).map(::onPreviousLocationsLoaded).subscribeOn(Schedulers.io())

	private fun onPreviousLocationsLoaded(previousLocationItemList: List<PreviousLocationItem>): List<LocationItem> =
			previousLocationItemList.map { it.copy(icon = historyIcon) }

	private fun autocomplete(searchTerm: String): Single<PlaceAutocompleteData> {
		// The Places key is kept Base64-encoded in the string resources
		val placesKey = String(Base64.decode(getString(R.string.google_places_key), Base64.DEFAULT))
		return cardsService.getAutocomplete(searchTerm, key = placesKey).compose(connectivityTransformer())
	}

	/**
	 * Keeps only predictions whose types include route, political or postal_code; predictions with
	 * null types are dropped. The title joins the first two non-null term values, so terms Main
	 * St, Springfield, IL give "Main St, Springfield", and a blank result becomes null. A missing
	 * prediction list gives an empty list.
	 */
	private fun buildAutocompleteItems(googlePlaceData: PlaceAutocompleteData): List<LocationItem> {
		val (_, predictions) = googlePlaceData
		return predictions?.filter { prediction ->
			prediction?.types?.let { types ->
				types.contains("route") || types.contains("political") || types.contains("postal_code")
			} ?: false
		}?.mapNotNull { prediction ->
			prediction?.let { (_, reference, terms) ->
				AutocompleteLocationItem().apply {
					this.reference = reference
					icon = pinIcon
					title = terms?.filterNotNull()?.take(2)?.map { it.value }?.joinToString(", ")?.nullIfBlank()
				}
			}
		}?.toList() ?: emptyList()
	}

	/**
	 * Replaces the adapter rows and returns the merged clicks of the new rows, each mapped to its
	 * item; every item needs a non-null icon and title. Because onStart reaches this through
	 * switchMap, clicks on rows from an earlier list stop counting once a new list arrives.
	 */
	private fun bindLocationItems(locationItems: List<LocationItem>): ObservableSource<LocationItem> {
		val rows = locationItems.map {
			AutocompleteRow(it.icon!!, it.title!!)
		}
		universalListAdapter.setItems(rows)
		return Observable.merge(rows.zip(locationItems) { row, item -> row.clicks.map { item } })
	}

	/**
	 * For the search action, the first item of the list is chosen. An empty list shows a
	 * no-locations dialog and then yields nothing, so the chain keeps waiting for another tap or
	 * search.
	 */
	private fun onLocationsLoaded(locationItems: List<LocationItem>): MaybeSource<LocationItem> {
		return locationItems.firstOrNull()?.let { io.reactivex.Maybe.just(it) }
				?: getDialogMaybe("", getString(R.string.no_locations_found), getString(R.string.ok))
						.flatMap { io.reactivex.Maybe.empty<LocationItem>() }
	}

	/**
	 * The result is set before the save runs, and onErrorComplete turns a failed insert into
	 * completion, so the chosen place is returned even if saving the previous search fails;
	 * reference and title must be non-null.
	 */
	private fun onLocationSelected(item: LocationItem): CompletableSource {
		val id = item.id
		val reference = item.reference!!
		val title = item.title!!
		setResult(Activity.RESULT_OK, Intent().putExtra("title", title).putExtra("reference", reference))
		val previousSearch = PreviousLocationItem(
				id = id,
				reference = reference,
				title = title,
				epoch = System.currentTimeMillis()
		)
		return Completable.fromAction {
			AllPointRewardsApplication.instance.volatileDatabase.previousLocationItemDao().insertLocationItem(previousSearch)
		}.subscribeOn(Schedulers.io()).onErrorComplete()
	}

	/**
	 * Shows the error through combinedErrorHandler; dismissing it cancels the result and closes
	 * the screen.
	 */
	private fun handleSelectionError(error: Throwable?) {
		val selectionError = (error ?: ShareException()).toMaybe()
		val errorHandler = combinedErrorHandler(onDismiss = {
			setResult(Activity.RESULT_CANCELED)
			finish()
		})
		selectionError.valueOrNull()?.let(errorHandler) ?: Maybe.none()
	}

	private fun showKeyboard() {
		(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(placeSearchEditText, 0)
	}

}
