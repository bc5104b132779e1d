package app.rx

/** Binds the first argument of this function to [i]. */
fun <T, U, P> ((T, U) -> P).partial(i: T): Function1<U, P> {
  // The returned function keeps i and supplies it as the first argument on every call.
  return object : Function1<U, P> {
    override fun invoke(j: U): P = this@partial.invoke(i, j)
  }
}

/**
 * Example of currying:
 * ```
 * fun addInts(x: Int, y: Int): Int = x + y
 *
 * val add:(Int) -> ((Int) -> Int) = (::addInts).curry()
 * val plusOne:(Int) -> Int = add(1)
 * ```
 */
fun <T, U, P> ((T, U) -> P).curry(): (T) -> (U) -> P = object : (T) -> (U) -> P {
  // Each call to the curried function captures its own t in a new CurriedInvoke.
  override fun invoke(t: T): (U) -> P {
    return CurriedInvoke(this@curry, t)
  }
}
