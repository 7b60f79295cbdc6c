/*
 * Invoked with any throwable, it cancels the held call k, and every value of b leads to the same
 * cancel.
 */
package retrofit2

import kotlin.jvm.internal.Lambda

class w(
  val k: Call<*>,
  val b: Int,
) : Lambda<Unit>(1),
  Function1<Throwable, Unit> {
  override fun invoke(throwable: Throwable) {
    when (b) {
      0 -> k.cancel()
      1 -> k.cancel()
      else -> k.cancel()
    }
  }
}
