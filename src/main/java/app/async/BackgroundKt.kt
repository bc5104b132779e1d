/*
 * Starts a background job and hands its result to a callback.
 */
package app.async

fun <A> runInBackground(background: () -> A, block: (A) -> Unit) {
  BackgroundTask(background, block).execute()
}
