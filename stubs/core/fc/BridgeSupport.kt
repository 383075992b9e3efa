// Stand-in for the core SDK's runtime: hosts register its `methods`; `invoke` calls JavaScript.
package fc

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class NotImplementedException : Exception()

class BadArgsException : Exception()

class BridgeSupport(context: Context) {

  interface Listener {
    fun sendInvocation(method: String, args: Map<*, *>?, callbackId: String?)
  }

  fun setListener(listener: Listener) {
    Companion.listener = listener
  }

  fun invokeMethod(method: String, args: Map<String, Any?>) = (methods[method] ?: throw NotImplementedException())(args)

  fun sendResult(callbackId: String, result: Any?, error: String?) {
    callbacks.remove(callbackId)?.invoke(result, error)
  }

  companion object {
    val methods = ConcurrentHashMap<String, (Map<String, Any?>) -> Any?>()
    private val callbacks = ConcurrentHashMap<String, (Any?, String?) -> Unit>()
    private var listener: Listener? = null

    fun invoke(method: String, args: Map<*, *>?, callback: (Any?, String?) -> Unit) {
      val callbackId = UUID.randomUUID().toString()
      callbacks[callbackId] = callback
      listener?.sendInvocation(method, args, callbackId)
    }
  }
}
