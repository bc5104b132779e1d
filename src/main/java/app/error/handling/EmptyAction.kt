/*
 * Shared no-op callback for places that require a () -> Unit.
 */
package app.error.handling

object EmptyAction : () -> Unit {
  override fun invoke() {
  }
}
