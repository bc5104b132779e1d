/*
 * Adapts two lambdas to AsyncTask: the work runs on a worker thread and its result is delivered on
 * the main thread.
 */
package app.async

import android.os.AsyncTask

internal class BackgroundTask<A>(private val background: () -> A, private val block: (A) -> Unit) :
    AsyncTask<Void, Void, A>() {
  override fun doInBackground(vararg params: Void?): A = background()

  override fun onPostExecute(a: A) = block(a)
}
