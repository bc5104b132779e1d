package com.evrovia.allpointsrewards.model.dashboard

import k.c.k_2

/**
 * Stores the dashboard list as one serialized blob.
 */
interface DashboardWidgetsDao
{
    fun insertWidgets(blob : DashboardWidgetsBlob)

    val widgets : k_2<DashboardWidgetsBlob>
}
