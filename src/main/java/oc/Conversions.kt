/*
 * Converts values across the React Native bridge: toMap and fromDynamic read bridge maps, arrays
 * and dynamics into Kotlin maps, lists and scalars, while toReactValue and toWritableMap write
 * Kotlin values back, recursing through nesting.
 */
package oc

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap

fun toMap(map: ReadableMap): Map<String, Any?> = map.toHashMap().mapValues { toPlain(it.value) }

private fun toPlain(value: Any?): Any? = when (value) {
  is ReadableMap -> toMap(value)
  is ReadableArray -> value.toArrayList().map(::toPlain)
  else -> value
}

fun Dynamic.fromDynamic(): Any? = when (type) {
  ReadableType.Null -> null
  ReadableType.Boolean -> asBoolean()
  // Every JavaScript number is read as a Double, so 3 arrives as 3.0.
  ReadableType.Number -> asDouble()
  ReadableType.String -> asString()
  ReadableType.Map -> toMap(asMap())
  ReadableType.Array -> toPlain(asArray())
}

/**
 * Any Number widens to Double, so Int 3 becomes 3.0; writers then push Boolean, Double, map or
 * array, and anything else as its toString text.
 */
fun Any.toReactValue(): Any? = when (this) {
  is Map<*, *> -> toWritableMap(this)
  is List<*> -> Arguments.createArray().apply {
    for (value in this@toReactValue) {
      when (val reactValue = value?.toReactValue()) {
        null -> pushNull()
        is Boolean -> pushBoolean(reactValue)
        is Double -> pushDouble(reactValue)
        is ReadableMap -> pushMap(reactValue)
        is ReadableArray -> pushArray(reactValue)
        else -> pushString(reactValue.toString())
      }
    }
  }
  is Number -> toDouble()
  else -> this
}

fun toWritableMap(map: Map<*, *>): WritableMap = Arguments.createMap().apply {
  for ((key, value) in map) {
    when (val reactValue = value?.toReactValue()) {
      // Keys are stringified by template, so a null key becomes "null"; a null value is written as
      // an explicit null.
      null -> putNull("$key")
      is Boolean -> putBoolean("$key", reactValue)
      is Double -> putDouble("$key", reactValue)
      is ReadableMap -> putMap("$key", reactValue)
      is ReadableArray -> putArray("$key", reactValue)
      else -> putString("$key", reactValue.toString())
    }
  }
}
