package com.evrovia.allpointsrewards.model.database

import android.graphics.drawable.Drawable

/**
 * A row of the place search: a recent search or an autocomplete prediction.
 */
interface LocationItem {
	/**
	 * Every row has an id; the other members may be null.
	 */
	var id: String
	var reference: String?
	var icon: Drawable?
	var title: String?
}
