/*
 * Sends form-encoded POST requests to named endpoints under a base URL read from string resources,
 * and hands the raw response text to a listener. Each public method packs its arguments into
 * name/value pairs and passes them to post. post encodes the values, sends the request on a new
 * thread and posts the reply back to the main looper. The flag given at construction is passed to
 * every callback, so one listener can tell its callers apart. An IOException shows a toast and
 * never reaches the listener.
 */
package com.obrirel.paygramrecharge.network_calls

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.obrirel.paygramrecharge.R
import java.io.IOException
import java.net.URL
import java.net.URLEncoder

class AppApiCalls(private val context: Context, private val flag: String, private val listener: OnAPICallCompleteListener) {

    interface OnAPICallCompleteListener {
        /**
         * post always passes null for item and the raw response body as result.
         */
        fun onAPICallCompleteListner(item: Any?, flag: String?, result: String)
    }

    fun getWalletBalance(cus_id: String, dev_id: String, dev_name: String,
                         pin: String, pass: String, mob: String, type: String) {
        post("get_balance", "cus_id" to cus_id, "dev_id" to dev_id, "dev_name" to dev_name, "pin" to pin,
                "pass" to pass, "mobile" to mob, "type" to type)
    }

    fun fundRequestApi(cus_id: String, req_to: String, txn_req_amt: String, txn_req_bank: String,
                       txn_req_ref: String, dev_id: String, dev_name: String,
                       pin: String, pass: String, mob: String, type: String) {
        post("fund_request", "cus_id" to cus_id, "req_to" to req_to, "txn_req_amt" to txn_req_amt,
                "txn_req_bank" to txn_req_bank, "txn_req_ref" to txn_req_ref, "dev_id" to dev_id,
                "dev_name" to dev_name, "pin" to pin, "pass" to pass, "mobile" to mob, "type" to type)
    }

    //POST off the main thread; the answer comes back on it
    private fun post(endpoint: String, vararg fields: Pair<String, String>) {
        val url = URL(context.getString(R.string.api_base_url) + endpoint)
        // Only values are URL-encoded and keys are written as given, so a pin of "1 2" is sent as
        // "pin=1+2".
        val form = fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        // The handler is bound to the main looper, so callbacks reach the UI thread whichever
        // thread called post.
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val con = url.openConnection()
                // Enabling output lets the form be written as the request body, and for HTTP
                // connections this turns the request into a POST.
                con.doOutput = true
                con.getOutputStream().use { it.write(form.toByteArray()) }
                val result = con.getInputStream().bufferedReader().use { it.readText() }
                main.post { listener.onAPICallCompleteListner(null, flag, result) }
            } catch (e: IOException) {
                main.post { Toast.makeText(context, "Server Connection Failed", Toast.LENGTH_SHORT).show() }
            }
        }.start()
    }
}
