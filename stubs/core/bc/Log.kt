// Stand-in for the core SDK's logger: it writes to Android's log.
package bc

object Log {
  fun e(message: String, source: String, throwable: Throwable?) = android.util.Log.e(source, message, throwable)
}
