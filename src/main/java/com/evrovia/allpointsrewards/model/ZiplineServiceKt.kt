/*
 * Top-level helpers for the service model: currency and date formatting, word casing, and
 * persistence of sessions and stores through DAOs on the application's persistent database. The
 * two read helpers behave differently. getZiplineInstances hands back the DAO's Single unchanged,
 * while getZiplineStore blocks until the query finishes and turns any failure into null. The save
 * helpers return Completables whose database writes run only when subscribed.
 */
@file:JvmName("ZiplineServiceKt")

package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.model.database.ZiplineInstance
import com.evrovia.allpointsrewards.model.database.ZiplineStore
import com.evrovia.allpointsrewards.view.getLocale
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logException

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * The app's locale decides symbol placement and separators, while currencyType picks the currency.
 * For example, 12.5 with "USD" under a US locale gives "$12.50". Currency.getInstance throws for a
 * code it does not know, and that exception is not caught here.
 */
fun formatMoney(money: Double, currencyType: String): String{
    val nf = NumberFormat.getCurrencyInstance(AllPointRewardsApplication.instance.getLocale())
    nf.currency = Currency.getInstance(currencyType)
    return nf.format(money)
}

fun Store.getPosName(): Pos? {
    return Pos.byType(posType)
}

fun getZiplineInstances(): Single<List<ZiplineInstance>> {
    val dao = AllPointRewardsApplication.instance.persistentDatabase.ziplineInstanceDao()
    return dao.getAll()
}

/**
 * subscribeOn moves the query onto an io thread, but blockingGet still holds the caller until it
 * ends. Any Throwable is swallowed, so callers cannot tell a missing store from a failed query.
 */
fun getZiplineStore(id: Int): ZiplineStore? {
    return try {
        val dao = AllPointRewardsApplication.instance.persistentDatabase.ziplineStoreDao()
        dao.getStore(id)
            .subscribeOn(Schedulers.io())
            .blockingGet()
    } catch (e: Throwable) {
        null
    }
}

/**
 * \w+ matches runs of letters, digits and underscores, and each run is lowercased and then
 * capitalised on its own. For example, "JOHN's GAS-station" becomes "John'S Gas-Station", because
 * the "s" after the apostrophe is a separate word.
 */
fun haskellCaseEachWord(text: String) = Regex("\\w+").replace(text) {
    it.value.lowercase().capitalize()
}

/**
 * A new formatter is built on each call because SimpleDateFormat must not be shared across
 * threads. Locale.US keeps parsing independent of the device locale. Unparseable input is logged
 * and returns null.
 */
fun parseZiplineDateTimeFormat(dateString: String): Date? {
    return try {
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        dateFormat.parse(dateString)
    } catch (t: Throwable) {
        logException(t)
        null
    }
}

/**
 * The insert runs only on subscription, on whatever thread the subscriber uses.
 */
fun saveZiplineInstance(sessionId: String,token : String): Completable {
    return Completable.fromAction {
        val dao = AllPointRewardsApplication.instance.persistentDatabase.ziplineInstanceDao()
        dao.insertZiplineInstance(ZiplineInstance(sessionId,token))
    }
}

/**
 * The mapping below runs when this function is called, not on subscription, so an exception while
 * converting a store is thrown directly from here.
 */
fun saveZiplineStores(stores: List<Store>): Completable {
    val ziplineStores = ArrayList<ZiplineStore>(stores.size)
    for (store in stores) {
        // Built with empty placeholders, then given the store's id and name. The address is
        // street, newline, then "city, state zip", for example "S\nC, ST Z".
        val ziplineStore = ZiplineStore(name = "", address = "")
        ziplineStore.id = store.storeID.toInt()
        ziplineStore.name = store.storeName
        ziplineStore.address = store.street + "\n" + store.city + ", " + store.state + " " + store.zip
        ziplineStores.add(ziplineStore)
    }
    // All stores are handed to the DAO in one batch call when the Completable is subscribed.
    return Completable.fromAction {
        val dao = AllPointRewardsApplication.instance.persistentDatabase.ziplineStoreDao()
        dao.insertZiplineStores(ziplineStores)
    }
}
