/*
 * Drives HeapReactNativeBridgeModule under Robolectric through the HostContext stub, which queues
 * each call made on its Promise or JavaScript module proxies as [method name, arguments...], taken
 * in order by next(). One test registers handlers in BridgeSupport.methods and checks how
 * handleInvocation settles; the other has the runtime invoke JavaScript and follows the result
 * back by callbackId.
 */
package io.heap.react.core

import com.facebook.react.bridge.DynamicFromObject
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import fc.BadArgsException
import fc.BridgeSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
open class HeapReactNativeBridgeModuleTest {
  private val app = HostContext()
  private val module = HeapReactNativeBridgePackage().createNativeModules(app).single() as HeapReactNativeBridgeModule

  /**
   * poll gives null if nothing arrives within five seconds.
   */
  open fun next() = app.received.poll(5, SECONDS)

  private fun call(method: String, arguments: JavaOnlyMap = JavaOnlyMap()): Any? {
    module.handleInvocation(method, arguments, app.promise())
    // take(2) keeps the settling method and its first argument, so a rejection is compared by its
    // code alone.
    return next().take(2)
  }

  private fun invoke(args: Map<*, *>) = BridgeSupport.invoke("show", args) { result, error -> app.received.put(listOf(result, error)) }

  @Test
  fun packageGivesTheModule() = assertEquals("HeapReactNativeBridge", module.name)

  @Test
  fun handleInvocationSettlesThePromise() {
    BridgeSupport.methods["items"] = { mapOf("items" to (it["items"] as? List<*> ?: throw BadArgsException())) }
    BridgeSupport.methods["nothing"] = { null }
    BridgeSupport.methods["broken"] = { throw Error() }
    // Arguments is shadowed to build Java-only maps, so the resolved value can equal this input;
    // 1.0 matches because numbers come back as Double.
    val items = JavaOnlyMap.of("items", JavaOnlyArray.of(1.0, JavaOnlyMap.of("a", true)))
    assertEquals(listOf("resolve", items), call("items", items))
    assertEquals(listOf("reject", "BAD_ARGS"), call("items"))
    assertEquals(listOf("resolve", null), call("nothing"))
    assertEquals(listOf("reject", "NOT_IMPLEMENTED"), call("missing"))
    assertEquals(listOf("reject", "UNKNOWN"), call("broken"))
  }

  @Test
  fun runtimeInvokesJavaScriptWhileItListens() {
    module.addListener("Invocation")
    invoke(mapOf("tags" to listOf("a", mapOf("b" to null))))
    val event = next()
    // The callbackId is a random UUID, so it is read from the emitted params, the event's third
    // entry.
    val callbackId = (event[2] as JavaOnlyMap).getString("callbackId")!!
    val tags = JavaOnlyArray.of("a", JavaOnlyMap.of("b", null))
    assertEquals(listOf("emit", "Invocation", JavaOnlyMap.of("type", "invocation", "method", "show",
                 "arguments", JavaOnlyMap.of("tags", tags), "callbackId", callbackId)), event)
    module.handleResult(callbackId, DynamicFromObject(JavaOnlyMap.of("ok", JavaOnlyArray.of(true))), null)
    assertEquals(listOf(mapOf("ok" to listOf(true)), null), next())

    // With no listeners left, the callback is expected to get a null result and this error at
    // once.
    module.removeListeners(1)
    invoke(mapOf<String, Any>())
    assertEquals(listOf(null, "Bridge has no listeners."), next())
  }
}

// README's example: these tests, printing what each side gets back.
class ExampleApp : HeapReactNativeBridgeModuleTest() {
  override fun next() = super.next().also(::println)
}
