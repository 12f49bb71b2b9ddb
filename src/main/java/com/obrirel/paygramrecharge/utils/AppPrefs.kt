/*
 * Reads string and int values from the private "AppPrefs" preferences file, returning null or 0
 * for keys that are missing.
 */
package com.obrirel.paygramrecharge.utils

import android.content.Context

object AppPrefs {

    private fun prefs(context: Context) = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    fun getStringPref(key: String, context: Context): String? = prefs(context).getString(key, null)

    fun getIntPref(key: String, context: Context): Int = prefs(context).getInt(key, 0)
}
