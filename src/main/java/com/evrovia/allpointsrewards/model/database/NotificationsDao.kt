/*
 * Room DAO for notifications_table, always ordered newest backendId first: a paging source, a
 * plain list, a LiveData of the latest id, replace-on-conflict inserts and deletes returning
 * removed row counts.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evrovia.allpointsrewards.model.InAppNotification

import androidx.paging.DataSource

@Dao
interface NotificationsDao {
	/**
	 * Room invalidates this factory whenever the table changes, so paged lists reload with new
	 * rows.
	 */
	@Query("SELECT * FROM `notifications_table` ORDER by backendId DESC")
	fun getNotifications(): DataSource.Factory<Int, InAppNotification>

	@Query("SELECT * FROM `notifications_table` ORDER by backendId DESC")
	fun getRawNotifications(): List<InAppNotification>

	/**
	 * Emits null while the table is empty and re-emits after each change to the table.
	 */
	@Query("SELECT backendId FROM `notifications_table` ORDER by backendId DESC limit 1")
	fun getLatestNotificationId(): LiveData<String?>

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertNotification(notification: InAppNotification)

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertNotifications(notifications: List<InAppNotification>)

	@Delete
	fun deleteNotification(notification: InAppNotification): Int

	@Delete
	fun deleteNotifications(notifications: List<InAppNotification>): Int
}
