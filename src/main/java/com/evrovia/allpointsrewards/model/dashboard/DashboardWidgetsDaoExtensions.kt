@file:JvmName("DashboardWidgetsDaoKt")

package com.evrovia.allpointsrewards.model.dashboard

import app.common.data.serial.binary.reading.listOf
import app.common.data.serial.binary.reading.read
import app.common.data.serial.binary.writing.intSize
import app.common.data.serial.binary.writing.listWriter
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import k.c.k_2
import k.c.o_2
import k.c.y

// An unreadable blob gives an empty result instead of an error.
fun DashboardWidgetsDao.readDashboardList() : k_2<List<Dashboard>> = widgets
.a(Function<DashboardWidgetsBlob, o_2<List<Dashboard>>> { widgets -> read(listOf(Dashboard.reader), widgets.blob)?.let { k_2.d(it) } ?: k_2.g() })
.b(Schedulers.io())

/**
 * Serializes the list with an int size prefix and stores it on the io scheduler.
 */
fun DashboardWidgetsDao.saveDashboardList(list : List<Dashboard>) : y<Unit> = y
.b { insertWidgets(DashboardWidgetsBlob(listWriter(list).intSize())) }
.b(Schedulers.io())
