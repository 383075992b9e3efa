/*
 * Registers HeapReactNativeBridgeModule with React Native: createNativeModules builds the single
 * module from the given application context, and the package supplies no view managers.
 */
package io.heap.react.core

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class HeapReactNativeBridgePackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(HeapReactNativeBridgeModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
