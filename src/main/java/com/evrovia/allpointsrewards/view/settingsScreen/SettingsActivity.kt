/*
 * Shows the app's settings screen as a RecyclerView list of rows that is rebuilt on each start
 * from the current sign-in state and the program flags. onCreate sets up the toolbar and
 * navigation drawer holders. The lifecycle, back and menu overrides pass their events to the
 * shared drawer helpers. onStart picks one of four builder methods. Each builder assembles header,
 * clickable and divider rows, appends the optional distance-unit rows from globalAppPreferences,
 * and hands the list to a SettingsAdapter. Signing out goes through a confirmation dialog, then an
 * asynchronous database refresh, then the companion's teardown, which resets stored state and
 * opens the dashboard.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isCardManagementEnabled
import com.evrovia.allpointsrewards.core.config.isDistanceUnitConversionEnabled
import com.evrovia.allpointsrewards.core.config.isSpecialProgram
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.fcm.PushNotificationTokenWorker
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.allpointsrewards.view.changePasswordScreen.ChangePasswordActivity
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.feedback.FeedbackActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.EmailCredential
import com.evrovia.allpointsrewards.view.launcher.HeaderHost
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.NavigationDrawerHolder
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.cancelSidebarLoad
import com.evrovia.allpointsrewards.view.launcher.closeDrawerIfOpen
import com.evrovia.allpointsrewards.view.launcher.onNavigationConfigurationChanged as onDrawerConfigurationChanged
import com.evrovia.allpointsrewards.view.launcher.onNavigationItemSelected as onDrawerOptionsItemSelected
import com.evrovia.allpointsrewards.view.launcher.refreshNavigation
import com.evrovia.allpointsrewards.view.launcher.setupNavigation
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.launcher.syncDrawerToggle
import com.evrovia.allpointsrewards.view.isMetricSelected
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.clearCrashlyticsUser
import com.evrovia.allpointsrewards.view.setMetricSelected
import com.evrovia.allpointsrewards.view.notificationSettingsActivity.NotificationSettingsActivity
import com.evrovia.allpointsrewards.view.registrationScreen.ProfileActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import com.evrovia.allpointsrewards.view.settingsScreen.ChoiceEntry
import com.evrovia.allpointsrewards.view.settingsScreen.ClickableItem
import com.evrovia.allpointsrewards.view.settingsScreen.DividerItem
import com.evrovia.allpointsrewards.view.settingsScreen.HeaderItem
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsAdapter
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsRow
import com.evrovia.allpointsrewards.view.settingsScreen.SingleChoiceItem
import app.api.openPrivacyPolicy
import app.api.openTermsOfUse
import app.prefs.PrefsStore
import app.prefs.ShareHelper

/**
 * Implements both host interfaces so the shared toolbar and drawer helper functions can run
 * against this activity through the two holder properties.
 */
class SettingsActivity : BaseActivity(), ToolbarHost, HeaderHost {

    /**
     * Both holders are lateinit and are set in onCreate; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var navigationMixin: NavigationDrawerHolder

    /**
     * Every list builder writes to this view, and each build installs a new adapter rather than
     * updating the old one.
     */
    private lateinit var settings: RecyclerView

    companion object {
        /**
         * Built from the application instance rather than an Activity, so callers need no context
         * of their own.
         */
        fun createIntent(): Intent {
            return Intent(AllPointRewardsApplication.instance, SettingsActivity::class.java)
        }

        /**
         * Runs only after the database refresh in requestSignOut succeeds. It clears secured data
         * and the crash-reporting user, then tracks the sign-out event. It resets the first name
         * and reward count before clearing all preferences. It then cancels every notification the
         * app has shown, logs out of the Facebook SDK and queues deletion of the push token. The
         * dashboard is opened last.
         */
        private fun completeSignOut(activity: SettingsActivity, result: Unit) {
            SecuredData.clear()
            clearCrashlyticsUser()

            // Notify mix panel of the logout
            MixpanelEvent.SignOut.track()

            PrefsStore.setFirstName(null)
            PrefsStore.setRewardCount(0)

            PrefsStore.clearPreferences()

            (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            com.facebook.login.LoginManager.getInstance().logOut()
            PushNotificationTokenWorker.enqueueDelete()

            activity.startActivity(Intent(AllPointRewardsApplication.instance, DashboardActivity::class.java))
        }

        /**
         * Failure path for the sign-out refresh: the error is only logged, so nothing is cleared
         * and the user stays signed in on this screen.
         */
        private fun handleSignOutError(throwable: Throwable) {
            logException(throwable)
        }
    }

    @SuppressLint("SwitchIntDef")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_settings)

        // The holders are assigned first because the toolbar and drawer helper calls below run on
        // this host.
        toolbarMixin = ToolbarHolder(this)

        navigationMixin = NavigationDrawerHolder(this, R.id.nav_settings)

        // The !! makes a layout without the settings view fail here at creation, not later at the
        // first adapter assignment.
        settings = findViewById<RecyclerView>(R.id.settings)!!

        // Configures the action bar with an up arrow and the settings title.
        onCreateToolbarMixin {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.settings)
        }

        setupNavigation()
    }

    /**
     * The list is built on every start, not in onCreate. Coming back from the sign-up, profile or
     * sign-out flows therefore shows rows that match the current sign-in state.
     */
    override fun onStart() {
        super.onStart()

        refreshNavigation()

        val preferences = globalAppPreferences()
        // Two flags select the builder. For example, a special program with nobody signed in gets
        // buildLoggedOutList, while a regular program with a signed-in user gets
        // buildLoggedInList. The preference rows are computed once and passed to whichever builder
        // runs.
        if (isSpecialProgram) {
            if (PrefsStore.isSignedIn) {
                buildLoggedInListWithPreferences(preferences)
            } else {
                buildLoggedOutList(preferences)
            }
        } else {
            if (PrefsStore.isSignedIn) {
                buildLoggedInList(preferences)
            } else {
                buildGuestList(preferences)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels sidebar loading once the screen is no longer started, matching the
        // refreshNavigation call in onStart.
        cancelSidebarLoad()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Forwards the new configuration to the drawer helper after the framework has applied it.
        onDrawerConfigurationChanged(newConfig)
    }

    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)

        // Syncs the drawer toggle only after onCreate has finished and any saved state has been
        // restored.
        syncDrawerToggle()
    }

    override fun onBackPressed() {
        // A back press first closes an open drawer and stops there. Only when no drawer was open
        // does it leave the screen, with both transition animations set to 0 so none plays.
        if (!closeDrawerIfOpen()) {
            super.onBackPressed()
            overridePendingTransition(0, 0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer helper gets the first chance to handle the item; anything it does not handle
        // falls through to the default handling.
        return onDrawerOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    /**
     * Returns the optional distance-unit rows that each builder spreads onto its list. With the
     * feature flag off it returns an empty array, so the spread adds no rows.
     */
    private fun globalAppPreferences(): Array<SettingsRow> {
        return if (isDistanceUnitConversionEnabled) {
            // The selected index mirrors the stored setting: metric gives 1 (kilometers),
            // otherwise 0 (miles). Choosing an entry stores metric only when its index is 1, so
            // picking kilometers saves true and picking miles saves false.
            val handler = SingleChoiceItem(
                getString(R.string.distance_unit),
                if (isMetricSelected()) 1 else 0,
                listOf(
                    ChoiceEntry(0, getString(R.string.miles)),
                    ChoiceEntry(1, getString(R.string.kilometers))
                ),
                onSelect = { _: View, entry: ChoiceEntry ->
                    setMetricSelected(entry.index == 1)
                }
            )

            // With the flag on there are exactly two rows: the Preferences header followed by the
            // distance choice.
            arrayOf(
                HeaderItem(getString(R.string.preferences)),
                handler
            )
        } else {
            emptyArray()
        }
    }

    private fun requestSignOut() {
        val activity = this@SettingsActivity
        // Sign-out waits for the asynchronous database refresh. The success callback passes its
        // Unit result to completeSignOut, and the error callback only logs.
        VolatileDatabase.refreshAsync().subscribe({
            completeSignOut(activity, it)
        }, {
            handleSignOutError(it)
        })
    }

    /**
     * Row list for a special program when nobody is signed in: an account entry leading to
     * registration, the about links, a share entry, and then the preference rows. It has no
     * feedback section and no log-out entry.
     */
    private fun buildLoggedOutList(options: Array<SettingsRow>) {
        val loggedOutSettings = listOf(
            HeaderItem(getString(R.string.my_account)),
            ClickableItem(getString(R.string.sign_up_or_log_in)) {
                startActivity(RegisterActivity.createIntent())
            },

            HeaderItem(getString(R.string.about)),
            ClickableItem("v6.14.0"),
            DividerItem(),
            ClickableItem(getString(R.string.retailer_link_name)) {
                startActivity(WebViewActivity.createWebUrlIntent(getString(R.string.retailer_link), ""))
            },

            DividerItem(),

            ClickableItem(getString(R.string.terms_of_use)) {
                openTermsOfUse()
            },
            DividerItem(),

            ClickableItem(getString(R.string.privacy_policy)) {
                openPrivacyPolicy()
            },

            HeaderItem(getString(R.string.share)),

            ClickableItem(getString(R.string.tell_a_friend)) {
                ShareHelper().shareApp(this)
            },

            *options
        )

        // Setting a new adapter replaces whatever list an earlier start had shown.
        settings.adapter = SettingsAdapter(this, loggedOutSettings)
    }

    /**
     * Signed-in list for a special program. It matches buildLoggedInList except that it has no
     * feedback section, so a change to any shared row has to be made in both methods.
     */
    private fun buildLoggedInListWithPreferences(options: Array<SettingsRow>) {
        EmailCredential.storedLoginEmail?.string
        // Calls clear on the LoginPassword instance, if one exists, each time the signed-in list
        // is built.
        LoginPassword.instance?.clear()

        // The card management row and its divider appear only when the feature flag is on; the
        // sign-in check is always true on the path from onStart. When the flag is off, the empty
        // array spreads to nothing and Change password follows the profile divider directly.
        val additionalSettings = if (isCardManagementEnabled && PrefsStore.isSignedIn) {
            arrayOf(
                ClickableItem(getString(R.string.card_management)) {
                    startActivity(CardManagementActivity.createIntent())
                },
                DividerItem()
            )
        } else {
            emptyArray<SettingsRow>()
        }

        // Logs a select_content analytics event with content type settings on every signed-in
        // build, which means on every start of this screen while signed in.
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content", Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "settings")
        })

        val loggedInSettings = listOf(
            HeaderItem(getString(R.string.my_account)),
            ClickableItem(getString(R.string.profile)) {
                startActivity(ProfileActivity.launcher.createIntent())
            },
            DividerItem(),

            *additionalSettings,
            ClickableItem(getString(R.string.change_password)) {
                startActivity(ChangePasswordActivity.createIntent())
            },
            DividerItem(),
            ClickableItem(getString(R.string.notifications)) {
                startActivity(NotificationSettingsActivity.createIntent())
            },
            HeaderItem(getString(R.string.about)),
            ClickableItem("v6.14.0"),
            DividerItem(),
            ClickableItem(getString(R.string.retailer_link_name)) {
                startActivity(WebViewActivity.createWebUrlIntent(getString(R.string.retailer_link), ""))
            },
            DividerItem(),
            ClickableItem(getString(R.string.terms_of_use)) {
                openTermsOfUse()
            },
            DividerItem(),
            ClickableItem(getString(R.string.privacy_policy)) {
                openPrivacyPolicy()
            },

            HeaderItem(getString(R.string.share)),

            ClickableItem(getString(R.string.tell_a_friend)) {
                ShareHelper().shareApp(this)
            },

            *options,
            HeaderItem(getString(R.string.log_out)),
            ClickableItem("${getString(R.string.log_out_as)} ${EmailCredential.storedLoginEmail?.string}") {
                // Tapping the log-out row only asks for confirmation; the sign-out itself starts
                // from the Yes button, which calls requestSignOut.
                val dialogBuilder = AlertDialog.Builder(this@SettingsActivity)
                dialogBuilder.setMessage(getString(R.string.are_you_sure_you_want_to_log_out))
                dialogBuilder.setPositiveButton(R.string.yes) { dialog: DialogInterface, _: Int ->
                    requestSignOut()
                }
                // A null listener makes Cancel just dismiss the dialog, leaving the user signed
                // in.
                dialogBuilder.setNegativeButton(R.string.cancel, null)
                dialogBuilder.show()
            }
        )

        // The log-out entry is the last row, after the preference rows. Its label joins the
        // log-out-as text and the stored email; if no email is stored, the string template inserts
        // the text null.
        settings.adapter = SettingsAdapter(this, loggedInSettings)
    }

    /**
     * Signed-in list for the regular program. It has the same account, about and share rows as the
     * special-program version, plus a feedback section with app rating and a feedback form. The
     * preference rows and the log-out entry come last.
     */
    private fun buildLoggedInList(options: Array<SettingsRow>) {
        EmailCredential.storedLoginEmail?.string
        LoginPassword.instance?.clear()

        val additionalSettings = if (isCardManagementEnabled && PrefsStore.isSignedIn) {
            arrayOf(
                ClickableItem(getString(R.string.card_management)) {
                    startActivity(CardManagementActivity.createIntent())
                },
                DividerItem()
            )
        } else {
            emptyArray<SettingsRow>()
        }

        // The same analytics event is logged here, so both signed-in variants report a screen view
        // on each start.
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content", Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "settings")
        })

        val loggedInSettings = listOf(
            HeaderItem(getString(R.string.my_account)),
            ClickableItem(getString(R.string.profile)) {
                startActivity(ProfileActivity.launcher.createIntent())
            },
            DividerItem(),

            *additionalSettings,
            ClickableItem(getString(R.string.change_password)) {
                startActivity(ChangePasswordActivity.createIntent())
            },
            DividerItem(),
            ClickableItem(getString(R.string.notifications)) {
                startActivity(NotificationSettingsActivity.createIntent())
            },
            HeaderItem(getString(R.string.about)),
            ClickableItem("v6.14.0"),
            DividerItem(),
            ClickableItem(getString(R.string.retailer_link_name)) {
                startActivity(WebViewActivity.createWebUrlIntent(getString(R.string.retailer_link), ""))
            },
            DividerItem(),
            ClickableItem(getString(R.string.terms_of_use)) {
                openTermsOfUse()
            },
            DividerItem(),
            ClickableItem(getString(R.string.privacy_policy)) {
                openPrivacyPolicy()
            },

            HeaderItem(getString(R.string.feedback)),

            ClickableItem(getString(R.string.rate_our_app)) {
                // Opens the store page from market_url with a generic view intent, leaving the
                // choice of app to the system.
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url)))
                )
            },
            DividerItem(),

            ClickableItem(getString(R.string.send_us_feedback)) {
                startActivity(FeedbackActivity.createIntent())
            },

            HeaderItem(getString(R.string.share)),

            ClickableItem(getString(R.string.tell_a_friend)) {
                ShareHelper().shareApp(this)
            },

            *options,
            HeaderItem(getString(R.string.log_out)),
            ClickableItem("${getString(R.string.log_out_as)} ${EmailCredential.storedLoginEmail?.string}") {
                val dialogBuilder = AlertDialog.Builder(this@SettingsActivity)
                dialogBuilder.setMessage(getString(R.string.are_you_sure_you_want_to_log_out))
                dialogBuilder.setPositiveButton(R.string.yes) { dialog: DialogInterface, _: Int ->
                    requestSignOut()
                }
                dialogBuilder.setNegativeButton(R.string.cancel, null)
                dialogBuilder.show()
            }
        )

        settings.adapter = SettingsAdapter(this, loggedInSettings)
    }

    /**
     * Guest list for the regular program. It is like the logged-out list but adds a rate-our-app
     * row under Feedback. It has no send-feedback row and no log-out entry, and registration is
     * the only account action.
     */
    private fun buildGuestList(options: Array<SettingsRow>) {
        val guestSettings = listOf(
            HeaderItem(getString(R.string.my_account)),

            ClickableItem(getString(R.string.sign_up_or_log_in)) {
                startActivity(RegisterActivity.createIntent())
            },

            HeaderItem(getString(R.string.about)),

            ClickableItem("v6.14.0"),

            DividerItem(),

            ClickableItem(getString(R.string.retailer_link_name)) {
                startActivity(WebViewActivity.createWebUrlIntent(getString(R.string.retailer_link), ""))
            },

            DividerItem(),

            ClickableItem(getString(R.string.terms_of_use)) {
                openTermsOfUse()
            },

            DividerItem(),

            ClickableItem(getString(R.string.privacy_policy)) {
                openPrivacyPolicy()
            },

            HeaderItem(getString(R.string.feedback)),

            ClickableItem(getString(R.string.rate_our_app)) {
                // Same store-page intent as in the signed-in list; in the guest list it is the
                // only row under the Feedback header.
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url)))
                )
            },

            HeaderItem(getString(R.string.share)),

            ClickableItem(getString(R.string.tell_a_friend)) {
                ShareHelper().shareApp(this)
            },

            *options
        )

        // As in the other builders, the preference rows come last, after the share entry, so the
        // distance-unit choice always ends the guest list.
        settings.adapter = SettingsAdapter(this, guestSettings)
    }
}
