// Stand-in for a React Native app: it keeps, in order, what reaches it, and its maps are Java-only.
package io.heap.react.core

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue

class HostContext : BridgeReactContext(RuntimeEnvironment.getApplication()) {
  val received = LinkedBlockingQueue<List<Any?>>()

  private fun <T> javaScript(type: Class<T>) = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) {
    _, method, args -> received.put(listOf(method.name) + args)
  } as T

  override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>) = javaScript(jsInterface)

  fun promise() = javaScript(Promise::class.java)
}

/**
 * Arguments.createMap and createArray give Java-only collections here, unlike React Native, which
 * gives native-backed writable ones.
 */
@Implements(Arguments::class)
class ShadowArguments {
  companion object {
    @JvmStatic @Implementation fun createMap() = JavaOnlyMap()

    @JvmStatic @Implementation fun createArray() = JavaOnlyArray()
  }
}
