package app.util.text

/** Returns a boolean value representing if the two strings are equal.
 * The compared values are matched ignoring case.
 *
 * A null baseString returns false.
 */
fun matchesIgnoreCase(baseString: String?, comparingValue: String?): Boolean = baseString?.equals(comparingValue, /*ignoreCase*/true) ?: false
