/*
 * Models a load as Loaded with a value, Loading or Empty; the factory returns them typed as
 * LoadState, with failed being the Empty object.
 */
package com.evrovia.allpointsrewards.view.dashboard.loadstate

sealed class LoadState<out A> {

    data class Loaded<out A>(
        val value: A
    ) : LoadState<A>()

    object Loading : LoadState<Nothing>()

    object Empty : LoadState<Nothing>()

    companion object LoadStateFactory {

        fun <A> loaded(value: A): LoadState<A> = Loaded(value)

        val failed: LoadState<Nothing> = LoadState.Empty

        val loading: LoadState<Nothing> = LoadState.Loading
    }
}
