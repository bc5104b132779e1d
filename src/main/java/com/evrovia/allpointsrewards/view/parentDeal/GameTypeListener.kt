/*
 * Callback that a game fragment invokes on its host activity with the chosen game type.
 */
package com.evrovia.allpointsrewards.view.parentDeal

interface GameTypeListener {
    fun onGameTypeSelected(gameType: String)
}
