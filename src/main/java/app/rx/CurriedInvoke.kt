/*
 * Fixes the first argument of a two-argument function; curry creates one of these for each first
 * argument.
 */
package app.rx

internal class CurriedInvoke<T, U, out P>(private val f: (T, U) -> P, private val t: T) : (U) -> P {
  override fun invoke(u: U): P {
    return f(t, u)
  }
}
