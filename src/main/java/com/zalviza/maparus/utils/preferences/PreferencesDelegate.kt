/*
 * Backs a Kotlin property with a SharedPreferences entry. Reads pick the typed getter from the
 * runtime type of the default, and writes pick it from the type of the new value. Only Boolean and
 * String work; any other type throws IllegalArgumentException when the property is used.
 */
package com.zalviza.maparus.utils.preferences

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String or Boolean property kept in SharedPreferences under the given key.
 */
class PreferencesDelegate<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    /**
     * If the key already holds another type, SharedPreferences throws ClassCastException from
     * getBoolean or getString.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (defaultValue) {
        is Boolean -> preferences.getBoolean(key, defaultValue)
        is String -> preferences.getString(key, defaultValue)
        else -> throw IllegalArgumentException("Unsupported preference type for $key")
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = preferences.edit()
        // A null value matches no branch and throws, even when T is a nullable String.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
        // apply saves to disk in the background, while later reads through the same preferences
        // see the new value at once.
        editor.apply()
    }
}
