package com.evrovia.allpointsrewards.view.launcher

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Configuration
import com.evrovia.allpointsrewards.core.database.PersistentDatabase
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.i18n.phonenumbers.PhoneNumberUtil
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** The app's Application: what the screens, workers and services share. */
open class AllPointRewardsApplication : Application(), ListDataSource, Configuration.Provider {

    override val cryptoStore = CryptoStore()

    val globalSharedPreferences: SharedPreferences by lazy { getSharedPreferences("ALL_POINTS", Context.MODE_PRIVATE) }
    val loginSharedPreferences: SharedPreferences by lazy { getSharedPreferences("ALL_POINTS_LOGIN", Context.MODE_PRIVATE) }
    /** Writes NaN for a missing coordinate (see fetchClaimability) rather than failing. */
    val helperFactory: Gson by lazy { GsonBuilder().serializeSpecialFloatingPointValues().create() }
    /** Changes of [globalSharedPreferences] as streams. */
    val preferenceStore: RxSharedPreferences by lazy { RxSharedPreferences.create(globalSharedPreferences) }

    /** The one client of every backend call; see [BACKEND_PROPERTY]. */
    val httpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        // A malformed property value makes HttpUrl.get throw, so the client is never built.
        val backend = System.getProperty(BACKEND_PROPERTY)?.let { HttpUrl.get(it) }
        if (backend != null) {
            // every host goes to the one backend, its name kept as the first path segment
            builder.addInterceptor { chain ->
                val url = chain.request().url()
                val moved = backend.newBuilder().addPathSegment(url.host())
                    .addEncodedPathSegments(url.encodedPath().removePrefix("/"))
                    .encodedQuery(url.encodedQuery()).build()
                chain.proceed(chain.request().newBuilder().url(moved).build())
            }
        }
        builder.build()
    }

    val apiRetrofit: Retrofit by lazy { retrofit(API_BASE_URL, httpClient) }
    val ziplineRetrofit: Retrofit by lazy { retrofit(ZIPLINE_BASE_URL, httpClient) }
    /**
     * newBuilder shares the client's pool and interceptors; only the read timeout grows, to 120
     * seconds.
     */
    val ziplineLongRetrofit: Retrofit by lazy {
        retrofit(ZIPLINE_BASE_URL, httpClient.newBuilder().readTimeout(120, TimeUnit.SECONDS).build())
    }

    val persistentDatabase: PersistentDatabase by lazy { PersistentDatabase.create(this) }
    val volatileDatabase: VolatileDatabase by lazy { VolatileDatabase.create(this) }
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }
    val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

    /** WorkManager starts on first use with this; the default process is named, as no merged manifest names it. */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()

    override fun onCreate() {
        super.onCreate()
        // Set first, since intents and workers reach the app through instance.
        instance = this
        initCrypto(loginSharedPreferences)
    }

    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(helperFactory))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    companion object {
        /** A system property that, when set (e.g. http://127.0.0.1:8080/), receives every backend request. */
        const val BACKEND_PROPERTY = "allpoints.backend"
        const val API_BASE_URL = "https://api2.loyalty-hub.example/"
        const val ZIPLINE_BASE_URL = "https://mpay.zipline.example/"

        @JvmStatic
        lateinit var instance: AllPointRewardsApplication
            private set
    }
}
