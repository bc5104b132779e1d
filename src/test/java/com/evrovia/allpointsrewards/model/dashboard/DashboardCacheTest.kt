/*
 * Fetches the dashboard widgets from the stub backend through the app's Retrofit service and
 * parses each with Dashboard.jsonReader. The parsed list is then checked against a JSON round trip
 * and a Room save-and-read round trip. Comparing whole lists means every widget's data has to
 * survive both paths.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class DashboardCacheTest {

    /** The widgets from the backend are read from JSON, cached in Room in binary form and read back the same. */
    @Test
    fun widgetsAreReadCachedAndReadBack() {
        val backend = AppHost.start()
        val app = AllPointRewardsApplication.instance
        val json = app.apiRetrofit.create(DashboardWidgetsService::class.java).getDashboardWidgets().blockingGet()
        // mapNotNull drops any element jsonReader does not parse, so the class-name check below
        // also catches a widget type that fails to read.
        val widgets = json.asJsonObject["widgets"].asJsonArray.mapNotNull { Dashboard.jsonReader(it) }
        assertEquals(listOf("Salutation", "Registration", "Billboard", "FeatureBar", "Carousel", "Banner"), widgets.map { it::class.simpleName })
        assertEquals(Dashboard.DeepLink.Deal("301"), (widgets[2] as Dashboard.Billboard).deepLink)
        // writeJson followed by jsonReader must give back an equal widget for every type.
        assertEquals(widgets, widgets.map { Dashboard.jsonReader(it.writeJson()) })

        val dao = app.volatileDatabase.dashboardWidgetsDao()
        dao.saveDashboardList(widgets).blockingGet()
        assertEquals(widgets, dao.readDashboardList().blockingGet())
        backend.close()
    }
}
