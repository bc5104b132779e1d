package app.rx

import java.util.concurrent.atomic.AtomicReference
import k.c.y

/**
 * Pairs items of both sources through y.a and maps each pair with f.
 */
fun <A, B, C> zipWith(xs: y<A>, ys: y<B>, f: (A, B) -> C): y<C> = y.a(xs, ys) { a, b -> applyPair(f, a, b) }

private fun <A, B, C> applyPair(f: (A, B) -> C, a: A, b: B): C {
  return f(a, b)
}

/**
 * Same as zipWith but across three sources.
 */
fun <A, B, C, D> zipWith3(xs: y<A>, ys: y<B>, zs: y<C>, f: (A, B, C) -> D): y<D> =
    y.a(xs, ys, zs) { a, b, c -> applyTriple(f, a, b, c) }

private fun <A, B, C, D> applyTriple(f: (A, B, C) -> D, a: A, b: B, c: C): D {
  return f(a, b, c)
}

fun <A, B, C> zipToTriples(xs: y<A>, ys: y<B>, zs: y<C>): y<Triple<A, B, C>> =
    zipWith3(xs, ys, zs) { a, b, c -> Triple(a, b, c) }

/**
 * Emits the value in cache first, falls back to this source on any error, and stores each
 * successful value back into cache.
 */
fun <A> y<A>.cacheOnSuccess(cache: AtomicReference<A>): y<A> =
    y.b { readCache(cache) }
        .f { passThrough(this, it) }
        .c { writeCache(cache, it) }

/**
 * The error is discarded; only the fallback source matters.
 */
private fun <A> passThrough(y: y<A>, @Suppress("UNUSED_PARAMETER") throwable: Throwable): y<A> {
  return y
}

private fun <A> writeCache(cache: AtomicReference<A>, a: A) {
  cache.set(a)
}

private fun <A> readCache(cache: AtomicReference<A>): A {
  return cache.get()
}
