/*
 * Combines RxJava Singles. zipWith, zipWith3 and zipToTriples wait for every source and merge
 * their values. cacheOnSuccess serves a value from an AtomicReference and falls back to the source
 * Single when the reference is empty.
 */
package app.rx

import java.util.concurrent.atomic.AtomicReference
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3

/**
 * Pairs items of both sources through Single.zip and maps each pair with f.
 */
fun <A, B, C : Any> zipWith(xs: Single<A>, ys: Single<B>, f: (A, B) -> C): Single<C> = Single.zip(xs, ys, BiFunction<A, B, C> { a, b -> applyPair(f, a, b) })

private fun <A, B, C> applyPair(f: (A, B) -> C, a: A, b: B): C {
  return f(a, b)
}

/**
 * D is bounded by Any because RxJava 2 rejects a null result from a zip function.
 */
fun <A, B, C, D : Any> zipWith3(xs: Single<A>, ys: Single<B>, zs: Single<C>, f: (A, B, C) -> D): Single<D> =
    Single.zip(xs, ys, zs, Function3<A, B, C, D> { a, b, c -> applyTriple(f, a, b, c) })

private fun <A, B, C, D> applyTriple(f: (A, B, C) -> D, a: A, b: B, c: C): D {
  return f(a, b, c)
}

fun <A, B, C> zipToTriples(xs: Single<A>, ys: Single<B>, zs: Single<C>): Single<Triple<A, B, C>> =
    zipWith3(xs, ys, zs) { a, b, c -> Triple(a, b, c) }

/**
 * Example: with an empty cache, fromCallable gets null and errors, so the source is subscribed and
 * its value, say 5, is stored. Later subscriptions emit 5 without touching the source, and
 * doOnSuccess rewrites the same value. A source error passes through and leaves the cache
 * unchanged.
 */
fun <A> Single<A>.cacheOnSuccess(cache: AtomicReference<A>): Single<A> =
    Single.fromCallable { readCache(cache) }
        .onErrorResumeNext { t: Throwable -> passThrough(this, t) }
        .doOnSuccess { writeCache(cache, it) }

/**
 * Discards the error, so any failure while reading the cache falls back to the source Single.
 */
private fun <A> passThrough(y: Single<A>, @Suppress("UNUSED_PARAMETER") throwable: Throwable): Single<A> {
  return y
}

private fun <A> writeCache(cache: AtomicReference<A>, a: A) {
  cache.set(a)
}

private fun <A> readCache(cache: AtomicReference<A>): A {
  return cache.get()
}
