/*
 * Relays calls in both directions between JavaScript and the native BridgeSupport. BridgeSupport
 * calls sendInvocation, which emits an "Invocation" event to JavaScript; JavaScript later replies
 * through handleResult using the same callbackId. JavaScript can also call handleInvocation, which
 * runs the method on BridgeSupport and settles the promise. All of this work runs in order on one
 * background thread, which invalidate stops.
 */
package io.heap.react.core

import bc.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import fc.BadArgsException
import fc.BridgeSupport
import fc.NotImplementedException
import oc.fromDynamic
import oc.toMap
import oc.toReactValue
import oc.toWritableMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HeapReactNativeBridgeModule(reactContext: ReactApplicationContext)
  : ReactContextBaseJavaModule(reactContext), BridgeSupport.Listener {

  /**
   * Changed by addListener and removeListeners on the calling thread and read by sendInvocation on
   * the executor thread.
   */
  @Volatile private var listenerCount: Int = 0
  private val bridgeSupport: BridgeSupport = BridgeSupport(reactContext)

  override fun getName(): String {
    return NAME
  }

  /**
   * A single worker, so bridge tasks run one at a time in the order they were submitted.
   */
  private val asyncExecutor: ExecutorService by lazy {
    Executors.newSingleThreadExecutor()
  }

  fun executeAsync(block: () -> Unit) {
    // Holding the same lock as invalidate keeps the shutdown check and execute together, so
    // execute is never reached after shutdown, which would throw RejectedExecutionException.
    synchronized(asyncExecutor) {
      if (!asyncExecutor.isShutdown) {
        asyncExecutor.execute {
          try {
            block()
          } catch (t: Throwable) {
            // Thread termination must propagate; everything else is only logged.
            if (t is ThreadDeath) {
              throw t
            }
            Log.e("Heap encountered an error in the runtime bridge", NAME,
                  t)
          }
        }
      }
    }
  }

  override fun invalidate() {
    synchronized(asyncExecutor) {
      // Tasks already queued still run; later executeAsync calls are silently dropped.
      asyncExecutor.shutdown()
    }
  }

  override fun sendInvocation(method: String,
                              args: Map<*, *>?,
                              callbackId: String?) {
    executeAsync {
      // Without JavaScript subscribers the event would reach no one, so any waiting callback gets
      // an error result at once.
      if (listenerCount == 0) {
        callbackId?.let {
          bridgeSupport.sendResult(it, null, "Bridge has no listeners.")
        }
        return@executeAsync
      }

      try {
        val jsModule = reactApplicationContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        val writableMap = Arguments.createMap()

        with (writableMap) {
          putString("type", "invocation")
          putString("method", method)
          // Null args or callbackId leave their keys out, so the map may hold only type and
          // method.
          args?.run { putMap("arguments", toWritableMap(args)) }
          callbackId?.run { putString("callbackId", callbackId) }
        }

        jsModule.emit("Invocation", writableMap)
      } catch (t: Throwable) {
        callbackId?.let {
          bridgeSupport.sendResult(it, null, "Sending invocation failed with $t.")
        }
      }
    }
  }

  @Suppress("unused")
  @ReactMethod
  fun addListener(eventName: String) {
    if (listenerCount == 0) {
      // Registers with bridgeSupport only for the first subscriber; reaching zero again does not
      // unregister.
      bridgeSupport.setListener(this)
    }

    listenerCount++
  }

  @Suppress("unused")
  @ReactMethod
  fun removeListeners(count: Int) {
    listenerCount -= count
  }

  @Suppress("unused")
  @ReactMethod
  fun handleInvocation(method: String,
                       arguments: ReadableMap,
                       promise: Promise) {
    executeAsync {
      try {
        // A null result resolves the promise with null.
        promise.resolve(bridgeSupport.invokeMethod(method, toMap(arguments))?.toReactValue())
      } catch (i: NotImplementedException) {
        // The specific exception types are caught before Throwable, so each gets its own rejection
        // code.
        promise.reject(
          "NOT_IMPLEMENTED",
          "The method $method is not implemented in the Java runtime.",
          i
        )
      } catch (a: BadArgsException) {
        promise.reject(
          "BAD_ARGS",
          "Invalid arguments sent to $method in the Java runtime. See logs for details.",
          a
        )
      } catch (t: Throwable) {
        promise.reject(
          "UNKNOWN",
          "An unknown error occurred while calling $method in the Java runtime. See logs for details.",
          t
        )
      }
    }
  }

  @Suppress("unused")
  @ReactMethod
  fun handleResult(callbackId: String, result: Dynamic?, error: String?) {
    executeAsync {
      bridgeSupport.sendResult(callbackId, result?.fromDynamic(), error)
    }
  }

  companion object {
    const val NAME = "HeapReactNativeBridge"
  }

}
