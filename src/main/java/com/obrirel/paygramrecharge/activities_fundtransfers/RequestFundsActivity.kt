/*
 * Screen where a distributor or retailer asks the level above for funds, after showing the current
 * wallet balance. onCreate rebuilds the user from the JSON stored under "userModel", starts the
 * balance call and picks req_to from the stored "user_type". Each network call goes through
 * AppApiCalls with a flag string, and the one callback onAPICallCompleteListner routes the JSON
 * reply by that flag and hides the progress bar shown before the call. A successful request closes
 * the screen from its dialog, while a failed one only clears the form.
 */
package com.obrirel.paygramrecharge.activities_fundtransfers

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.paygramrecharge.R
import com.obrirel.paygramrecharge.models.UserDayBookModel
import com.obrirel.paygramrecharge.models.UserModel
import com.obrirel.paygramrecharge.network_calls.AppApiCalls
import com.obrirel.paygramrecharge.utils.AppCommonMethods
import com.obrirel.paygramrecharge.utils.AppPrefs
import kotlinx.android.synthetic.main.activity_request_funds.*
import org.json.JSONException
import org.json.JSONObject

class RequestFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    //userModel
    lateinit var userModel: UserModel
    lateinit var userDayBook: UserDayBookModel

    /**
     * Stays empty unless user_type is "distributor" or "retailer"; while empty, the request button
     * does nothing.
     */
    var req_to: String = ""

    /**
     * These flags are handed to AppApiCalls and come back in the callback, so each must match the
     * value compared there.
     */
    private val FUNDREQUEST = "FUNDREQUEST"
    private val CHECKSAMEFUNDREQ = "CHECKSAMEFUNDREQ"
    private val GET_BALANCE = "GET_BALANCE"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 23 and up the status bar is painted black; on 21 and 22 the light-status-bar flag
        // is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        // The synthetic view references such as rl_main below resolve only after this layout is
        // inflated.
        setContentView(R.layout.activity_request_funds)


        // The "theme" preference holds a drawable resource id used as the screen background.
        rl_main.setBackgroundResource(AppPrefs.getIntPref("theme", this))

        //set toolbar
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            this.onBackPressed()
        }

        /**
         * Get Current User Model
         */
        //Get User-Model
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        /**
         * call get Wallet Balance Api
         */
        getWalletBalance(userModel.cus_id, AppPrefs.getStringPref("deviceId", this).toString(),
                AppPrefs.getStringPref("deviceName", this).toString(), userModel.cus_pin,
                userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)

        // For example, a distributor sees "Request Funds to - MASTER" and sends req_to "master".
        if (AppPrefs.getStringPref("user_type", this) == "distributor") {
            tvRequestMoneyTo.setText("Request Funds to - " + "Master".toUpperCase())
            req_to = "master"

        } else if (AppPrefs.getStringPref("user_type", this) == "retailer") {
            tvRequestMoneyTo.setText("Request Funds to - " + "Distributor".toUpperCase())
            req_to = "distributor"
        }


        //on Click Request Money
        btnRequestMoney.setOnClickListener {
            // With no recipient level the tap is ignored and gives no feedback.
            if (req_to.length == 0) {

            } else if (etRefNumber.text.toString().length == 0) {
                etRefNumber.requestFocus()
                etRefNumber.setError("Invalid Reference Number")
            } else if (etRequestAmount.text.toString().length == 0) {
                etRequestAmount.requestFocus()
                etRequestAmount.setError("Invalid Amount")
            } else {
                // The bank argument is always the fixed value "bank".
                fundReqeuest(userModel.cus_id, req_to, etRequestAmount.text.toString(), "bank", etRefNumber.text.toString(),
                        AppPrefs.getStringPref("deviceId", this).toString(),
                        AppPrefs.getStringPref("deviceName", this).toString(),
                        userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
            }
        }
    }

    private fun getWalletBalance(cus_id: String, dev_id: String, dev_name: String,
                                 pin: String, pass: String, mob: String, type: String) {
        // The progress bar is shown only when a call is actually made; offline, only a snackbar
        // appears.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progress_bar.visibility = View.VISIBLE
            var mAPI = AppApiCalls(this, GET_BALANCE, this)
            mAPI.getWalletBalance(cus_id, dev_id, dev_name, pin, pass, mob, type)
        } else {
            AppCommonMethods.onSNACK(rl_main, "No Internet Connection")
        }
    }

    private fun fundReqeuest(cus_id: String, req_to: String, txn_req_amt: String, txn_req_bank: String,
                             txn_req_ref: String, dev_id: String, dev_name: String,
                             pin: String, pass: String, mob: String, type: String) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progress_bar.visibility = View.VISIBLE
            var mAPI = AppApiCalls(this, FUNDREQUEST, this)
            mAPI.fundRequestApi(cus_id, req_to, txn_req_amt, txn_req_bank, txn_req_ref, dev_id, dev_name,
                    pin, pass, mob, type)
        } else {
            // Offline fund requests report through a toast rather than the snackbar used for the
            // balance.
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * JSONObject and getString throw JSONException when the reply isn't JSON or lacks "status";
     * nothing here catches it.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        //check same recharge
        if (flag == CHECKSAMEFUNDREQ) {
            Log.e("CHECKSAMEFUNDREQ", result)
            val mres = JSONObject(result)
            val status = mres.getString("status")
            Log.e("status", status)
            // The check passes for any status text containing "true", not just an exact match.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                AppCommonMethods.onSNACK(rl_main, "Same Recharge")
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }

        //fund request
        if (flag == FUNDREQUEST) {
            Log.e("RECHARGE_API", result)
            val mres = JSONObject(result)
            val status = mres.getString("status")
            Log.e("status", status)
            // The progress bar is hidden in both branches before the dialog opens.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                showSuccessRechargeDialog()
            } else {
                progress_bar.visibility = View.INVISIBLE
                showFailedRechargeDialog()

            }
        }

        //get wallet balance
        if (flag == GET_BALANCE) {
            Log.e("GET_BALANCE", result)
            val mres = JSONObject(result)
            val status = mres.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val jsonArray = mres.getJSONArray("result")
                val total = jsonArray.length()
                // Every row writes to the same view, so the last row wins; rows with txn_clbal 100
                // then 250 leave "₹250" shown.
                for (i in 0..total - 1) {
                    val pData = jsonArray.getJSONObject(i)
                    val wallet = pData.getString("txn_clbal")
                    Log.e("txn_clbal ", wallet)
                    tvHomeWalletBalance.setText(
                            "\u20B9" + wallet
                    )
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                AppCommonMethods.onSNACK(rl_main, "Unable to get Wallet Balance")
            }
        }
    }


    private fun showSuccessRechargeDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("Fund Requested Successfully")
        // Not cancelable, so only the OK button closes the dialog and runs its cleanup.
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, which ->
            etRequestAmount.setText("")
            etRefNumber.setText("")
            dialog.cancel()
            // After a success, the fields are cleared and the screen is left.
            onBackPressed()
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun showFailedRechargeDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Status")
        builder.setMessage("Fund Requested Failed")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, which ->
            etRequestAmount.setText("")
            etRefNumber.setText("")
            dialog.cancel()
        }
        val dialog = builder.create()
        dialog.show()
    }

}
