/*
 * Room entity holding a session id, as primary key, and its token.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "zipline_instance_table")
class ZiplineInstance(
	@PrimaryKey var sessionId: String,
	var token: String
)
