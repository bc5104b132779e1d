/*
 * Loads the signed-in consumer's notification settings once, in onCreate, and shows one toggle per
 * NotificationType. showSettings keeps a map from type to on/off that every toggle shares. A
 * change updates that map and sends the whole map back, not only the changed entry. All requests
 * join one CompositeDisposable, which onDestroy disposes.
 */
package com.evrovia.allpointsrewards.view.notificationSettingsActivity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.error.handling.combinedErrorHandler
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.model.v1Service.NotificationSetting
import com.evrovia.allpointsrewards.model.v1Service.NotificationType
import com.evrovia.allpointsrewards.model.v1Service.findStatus
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsAdapter
import com.evrovia.allpointsrewards.view.settingsScreen.ToggleItem
import com.evrovia.eaglerewards.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * One switch per alert channel of the signed-in consumer; each change is sent at once.
 */
class NotificationSettingsActivity : AppCompatActivity(), ToolbarHost, ConnectivityHost {

    companion object {
        fun createIntent(): Intent = Intent(AllPointRewardsApplication.instance, NotificationSettingsActivity::class.java)
    }

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin
    private val compositeDisposable = CompositeDisposable()
    private val service by lazy { AllPointRewardsApplication.instance.apiRetrofit.create(ConsumerService::class.java) }
    /**
     * Read on every use rather than once, so each request carries the guid stored at that moment.
     */
    private val guid get() = AuthSession.storedLoginGuid?.string.orEmpty()
    private lateinit var settings: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = getString(R.string.notifications) }
        connectivityMixin = ConnectivityMixin(this)
        settings = findViewById(R.id.settings)

        // Errors go to combinedErrorHandler and no adapter is set, so the list stays empty.
        compositeDisposable.add(service.getNotificationSettings(guid)
            .compose(connectivityTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showSettings) { combinedErrorHandler()(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    private fun showSettings(current: List<NotificationSetting>) {
        // Every type gets an entry, even one the server did not return; its starting value comes
        // from findStatus on the received list.
        val states = NotificationType.values().associateWith { current.findStatus(it) }.toMutableMap()
        settings.adapter = SettingsAdapter(this, NotificationType.values().map { type ->
            ToggleItem(type.value, "", states.getValue(type)) { _, checked ->
                states[type] = checked
                // Each toggle sends the full set of states, e.g. with three types, turning one off
                // sends three settings with that one false. Later toggles do not cancel earlier
                // requests; each stays in the composite until onDestroy.
                compositeDisposable.add(service.putNotificationSettings(guid, states.map { NotificationSetting(it.key.value, it.value) })
                    .compose(connectivityTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}) { combinedErrorHandler()(it) })
            }
        })
    }
}
