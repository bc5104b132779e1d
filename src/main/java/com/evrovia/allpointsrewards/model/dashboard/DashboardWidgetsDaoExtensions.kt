/*
 * Saving serializes a dashboard list into one blob and stores it, and reading decodes that blob
 * back into a list; both Rx chains subscribe on the io scheduler.
 */
@file:JvmName("DashboardWidgetsDaoKt")

package com.evrovia.allpointsrewards.model.dashboard

import app.binary.listOf
import app.binary.read
import app.binary.size.listWriter
import app.binary.size.toBytes
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Single

// An unreadable blob gives an empty result instead of an error.
fun DashboardWidgetsDao.readDashboardList() : Maybe<List<Dashboard>> = widgets
.flatMap(Function<DashboardWidgetsBlob, MaybeSource<List<Dashboard>>> { widgets -> Dashboard.reader.listOf().read(widgets.blob)?.let { Maybe.just(it) } ?: Maybe.empty() })
.subscribeOn(Schedulers.io())

/**
 * The blob takes the default id 0, so each save overwrites the row that readDashboardList queries.
 */
fun DashboardWidgetsDao.saveDashboardList(list : List<Dashboard>) : Single<Unit> = Single
.fromCallable { insertWidgets(DashboardWidgetsBlob(list.listWriter().toBytes())) }
.subscribeOn(Schedulers.io())
