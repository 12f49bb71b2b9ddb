/*
 * Provides two UI helpers: a connectivity check through ConnectivityManager, and a long-duration
 * snackbar shown on a given view.
 */
package com.obrirel.paygramrecharge.utils

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.google.android.material.snackbar.Snackbar

class AppCommonMethods(private val context: Context) {

    /**
     * Returns true only when active network info exists and reports connected, so a null network
     * gives false.
     */
    fun isNetworkAvailable() =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    companion object {
        fun onSNACK(view: View, text: String) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
        }
    }
}
