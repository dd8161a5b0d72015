/*
 * Loads payment settings from a backend, lets the user pay, then verifies the payment and records
 * activation. onCreate binds the views and starts fetchOnlineData. Its Retrofit callback sets
 * mkpData, testMode, secretKey and chapaSdk, and posts the connection status to the status view.
 * After a fixed delay, setupPayButton wires the button from those fields. A payment result goes to
 * onPaymentResult, which checks the transaction reference with chapaSdk, writes result files and
 * passes the outcome to saveActivationState, which stores flags in LicenseManager.prefs and shows
 * the final dialog.
 */
package com.quadadex.chapaPay

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.api.ChapaApi
import com.quadadex.chapaLib.MChapa
import com.dalvirio.book.CongraActivity
import com.telnedex.menge.book.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import app.license.LicenseManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.util.ArrayList

/**
 * Fields are filled in two stages: the views in onCreate, then mode, key and SDK instance in the
 * network callback. Methods that read the lateinit fields rely on that order.
 */
class MainChapaActivity : AppCompatActivity() {
    private lateinit var mProgress: ProgressBar
    private lateinit var statusTextView: TextView
    private lateinit var chapaSdk : MChapa
    private lateinit var payButton: Button
    private lateinit var emailField: EditText
    private lateinit var nameField: EditText
    private lateinit var sirnameField: EditText

    private lateinit var secretKey: String

    /**
     * Holds the parsed backend response and stays null until onResponse gets a successful,
     * non-null body. The pay button checks it before reading anything.
     */
    private var mkpData: MKPData? = null   // this is from online
    fun setMkpData(data: MKPData?) { mkpData = data } // this is from online
    fun getMkpData(): MKPData? { return mkpData } // this is from online
    /**
     * Set from the response's mode field. It is true only when that field equals "test" ignoring
     * case, and saveActivationState receives it through isTestMode().
     */
    private var testMode = false // test mode state from online
    fun setTestMode(value: Boolean) {testMode = value }
    fun isTestMode(): Boolean {return testMode }


    private val githubSearchUrl = "https://api.github.com/search/"
    private val baseUrl = "https://backend.example/"
    private val chapaApiUrl = "https://api.chapa.co/v1/"

    /**
     * Registered while the activity is being constructed, before it starts, as the result API
     * requires. Every returned result, including a cancel, goes to onPaymentResult.
     */
    private var paymentActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPaymentResult(it)
    }

    /**
     * Pressing the dialog's only button closes this activity through onRetryDialogClicked.
     */
    fun showConnectionError(error: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Connection Error!")
        builder.setMessage("\nNetwork error!\nExit! And Try Again!!")
        builder.setNeutralButton("\u12a5\u123d Try Again") { dialog, which ->  onRetryDialogClicked(dialog)
        }
        builder.show()
    }

    private fun onRetryDialogClicked(dialog: DialogInterface) {
        showToast("Back and try again") // Inform the user
        this@MainChapaActivity.finish();
    }

    /**
     * Title, message and button label all follow success. Only on success is the dialog
     * non-cancelable and does its button open CongraActivity and close this screen; on failure the
     * button only dismisses. The progress bar is hidden either way.
     */
    fun showActivationResult(success: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.create()
        if (success) {
            builder.setTitle("Payment Successfull \u1270\u12a8\u134d\u1277\u120d")
        } else {
            builder.setTitle("Payment Failed")
        }
        var msg = ""
        if (success) {
            msg="\nCongra! Activated! \n\u12ad\u134d\u12eb\u12ce \u1270\u1233\u12ad\u1277\u120d \u1230\u1208\u1308\u12d9\u1295 \u12a5\u1293\u1218\u1230\u130d\u1293\u1208\u1295 !!\n\n\u1218\u120d\u12ab\u121d \u1295\u1263\u1265! \u12ed\u1240\u1325\u1209!!"
        } else {
            msg ="Not Activated! \n\nPayment faild! Check your connection\n\n and Try again"

        }
        builder.setMessage(msg)
        var buttonLabel = ""

        val onButtonClick = DialogInterface.OnClickListener { dialog, which ->
            if (success) {
                this@MainChapaActivity.startActivityAndFinish(CongraActivity::class.java)
            }
        }
        if (success) {
            builder.setCancelable(false)
            buttonLabel = "\u12a5\u123d \u1240\u1325\u120d"
        } else {
            buttonLabel = "Try Again"
        }
        builder.setNeutralButton(buttonLabel, onButtonClick)
        builder.show()
        mProgress.visibility = View.GONE
    }

    /**
     * IsTrial and IsAdvert are cleared first, so a failed payment leaves both false. On success,
     * test mode sets IsTrial true and enable_ad_mob false, while live mode sets
     * isUserAuthenticated and enable_ad_mob true. The enable_ad_mob writes are saved by the later
     * editor.commit(). On failure the pay button is re-enabled.
     */
    fun saveActivationState(success: Boolean, button: Button, isTestMode:Boolean) {
        val editor = LicenseManager.prefs.edit()
        editor.putBoolean("IsTrial", false).commit()
        editor.putBoolean("IsAdvert", false).commit()
        if (success) {
            if (isTestMode) {
                editor.putBoolean("IsTrial", true).commit()
                editor.putBoolean("enable_ad_mob", false)
            } else { // live data
                editor.putBoolean("isUserAuthenticated", true).commit()
                editor.putBoolean("enable_ad_mob", true)
            }
            editor.commit()
            showActivationResult(true)
        } else {
            showActivationResult(false)
            button.isEnabled = true
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    public override fun onBackPressed() { super.onBackPressed()
    }


    /**
     * The views are bound before any async work starts, because later callbacks write to
     * statusTextView and mProgress.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chapa_activity_main)
        setTheme(R.style.Theme_Example_Widget_NoTitle)
        mProgress = findViewById(R.id.chapa_ProgressBar)
        payButton = findViewById(R.id.payBtn)
        statusTextView = findViewById(R.id.paymentStatus)

        emailField = findViewById(R.id.emailTextField)
        nameField = findViewById(R.id.nameTextField)
        sirnameField = findViewById(R.id.sirnameTextField)
        val testSecKey = getString(R.string.my_test_api_sec_key);

        // Load the online data in the background
        GlobalScope.async(Dispatchers.Main) {
            try {
                async(Dispatchers.IO) { fetchOnlineData() }.await()
            } catch (e: Exception) {
                showToast("Global Error: " +  e.message)
            }
        }


        // Waits 4000 ms before wiring the pay button, giving the fetch time to set secretKey. The
        // Handler is created on the main thread, so the runnable runs there.
        Handler().postDelayed({
            setupPayButton(testSecKey)
        }, 4000)
    }

    /**
     * Builds a Retrofit client with Gson conversion on each call and enqueues the request. On
     * Android, Retrofit delivers enqueue callbacks on the main thread, so they can touch views and
     * show dialogs directly.
     */
    suspend fun fetchOnlineData() {
        val retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build()

        val api = retrofit.create(ChapaApi::class.java)

        // Create a Call instance
        val onlineDataCall: Call<MKPData> = api.getOnlineDatas()

        onlineDataCall.enqueue(object : Callback<MKPData> {

            // Sorts the failure by the exception's text. Text containing "resolve" or "timeout"
            // shows the connection dialog, and anything else shows a hint dialog. A null e prints
            // as "null", so it takes the hint branch.
            override fun onFailure(call: Call<MKPData>?, e: Throwable?) {
                var outText = ""
                if (e.toString().lowercase().contains("resolve")) {
                    showConnectionError("")
                    outText = "No network connection! Check network!" // Inform the user
                }  else if (e.toString().lowercase().contains("timeout")) {
                    showConnectionError("")
                    outText = "Connection timeout! Back and try again!" // Inform the user
                } else {
                    showhint("Error : $e")
                    outText = "Error : " + e
                }
                LicenseManager.styleStatusView(statusTextView, outText, false)
            }

            override fun onResponse(
                call: Call<MKPData>?,
                response: Response<MKPData>?
            ) {
                // Only a successful HTTP status stores the body. A null body leaves mkpData null,
                // so the pay button keeps showing its not-loaded toast.
                if (response!!.isSuccessful) {
                    setMkpData(response.body())

                    if(mkpData != null){
                        // "Test", "TEST" and "test" all select test mode. Any other value,
                        // including an empty one, selects live mode.
                        if (mkpData!!.mode.lowercase() == "test") {
                            setTestMode(true)
                            secretKey = mkpData!!.secrateKey.toString()
                            LicenseManager.styleStatusView(statusTextView, "Test Mode Successfully Connected! You Can Continue!", true)
                        } else { // live mode
                            this@MainChapaActivity.setTestMode(false)
                            this@MainChapaActivity.secretKey = mkpData!!.secrateKey
                            LicenseManager.styleStatusView(this@MainChapaActivity.statusTextView, "Successfully Connected! You Can Continue!", true)
                        }

                        // Creates the SDK instance with the key just set, so it exists even when
                        // setupPayButton ran earlier and failed.
                        chapaSdk = MChapa(secretKey)
                        mProgress.visibility = View.GONE

                    }
                } else {
                    showToast("Request failed with code: " + response.code())
                }
            }
        })
    }


    /**
     * Starts cls, finishes this activity, then requests a fade transition.
     * overridePendingTransition takes effect only when called right after startActivity or finish.
     */
    fun startActivityAndFinish(cls: Class<*>) {
        val intent = Intent(this, cls)
        startActivity(intent);
        this.finish()
        super.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Recreates the SDK from secretKey. If onResponse has not set the key yet, reading the
     * lateinit field throws, the catch shows a toast, and any earlier instance stays in place.
     */
    private fun setupPayButton(testSecKey: String) {
        try {
            chapaSdk = MChapa(secretKey)
        } catch (e: Exception) {
            showToast("chapa SDK Error: " + e.message)
        }

        // When mkpData is null the click only shows the toast. Otherwise it puts the status view
        // into a blue waiting state and reads amount, currency and description from the response.
        payButton.setOnClickListener {
            if (mkpData != null) {
                mProgress.visibility = View.VISIBLE
                statusTextView.text = "Please Wait ! Processing your request!!"
                statusTextView.setBackgroundColor(Color.BLUE)
                statusTextView.setTextColor(Color.WHITE)
                val amount = mkpData!!.amount
                val currency = mkpData!!.currency
                val description = mkpData!!.customization.description
                // No payment is started here; the click always ends with this exception
                throw NullPointerException()
            }
            showToast("Wait! Data not yet loaded")
        }
    }

    /**
     * isPaid is written inside the IO block and read by the delayed save, so the await below must
     * finish before that save is scheduled.
     */
    private fun onPaymentResult(result: ActivityResult) {
        val verifyRes = ArrayList<String>()
        var isPaid = false

        // Only RESULT_OK is verified. Any other code, such as RESULT_CANCELED from a back press,
        // shows the cancel and not-activated statuses.
        if (result.resultCode == Activity.RESULT_OK) {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                exception.printStackTrace()
            }
            GlobalScope.async(Dispatchers.Main) {

                try {
                    // The early returns cover a missing result Intent and a missing transaction
                    // reference. Both leave isPaid false.
                    val initResult = async(Dispatchers.IO + exceptionHandler) {
                        if (result.data == null) {
                            runOnUiThread { showNoPaymentData() }
                            return@async
                        }
                        // The extra's key is the app's packageName followed directly by TX_REF,
                        // with no separator.
                        val transactionRef = result.data!!.getStringExtra("${packageName}TX_REF")
                        val status = result.data!!.getStringExtra("status")
                        if (transactionRef == null) {
                            runOnUiThread { showPaymentFailed() }
                            return@async
                        }

                        val trRes = withContext(Dispatchers.Default) {
                            chapaSdk.verifyTransaction(transactionRef)
                        }

                        if (trRes != null) {
                            // The payment counts as paid only when both the SDK verification
                            // status and the Intent's status extra equal "success" exactly. A case
                            // difference or a null extra fails.
                            if (trRes.status == "success" && status == "success") { // status from Chapa
                                isPaid = true
                                runOnUiThread { showSuccessMessage() }

                                // Two files record the verification: the full result, and a line
                                // pairing a verify address for this reference with the result's
                                // message.
                                val urrl = "https://api.chapa.co/v1/transaction/verify/" + transactionRef
                                LicenseManager.writeFile(applicationContext,
                                    trRes.toString(), ".chapa_res_success.txt")
                                LicenseManager.writeFile(applicationContext,
                                    urrl + "\n" + trRes.message, ".chapa_ref.txt")
                            } else {
                                runOnUiThread {
                                    LicenseManager.styleStatusView(statusTextView, "Sorry : Payment not successfull!", false)
                                    LicenseManager.writeFile(applicationContext,
                                        trRes.toString(), ".chapa_res_failed.txt")
                                    mProgress.visibility = View.GONE
                                }
                            }
                        } else {
                            runOnUiThread { showNoResponse() }
                        }
                    }
                    val verified = initResult.await()

                    // When the result Intent is null, the force-unwrap throws here. The catch then
                    // shows a hint dialog, and the activation save below never runs.
                    val transactionRef = result.data!!.getStringExtra("${packageName}TX_REF")
                    LicenseManager.writeFile(applicationContext, verified.toString(), ".chapa_rec2.txt")

                    // Saves after 200 ms on the main thread. When isPaid is false,
                    // saveActivationState shows the failed dialog and re-enables the button.
                    Handler().postDelayed({
                        saveActivationState(
                            isPaid,
                            payButton,
                            isTestMode()
                        )
                    }, 200)
                } catch (ex: Throwable) {
                    showhint("Error : " + ex.message)
                }
            }
        } else {
            // Both posts run in order on the main thread, so the styled not-activated text
            // replaces the cancel text.
            runOnUiThread {
                showCancelledStatus()
            }

            runOnUiThread {
                showNotActivatedStatus()
            }
        }
    }

    private fun showNoPaymentData() {
        statusTextView.text = "Payment data null!"
    }

    private fun showPaymentFailed() {
        statusTextView.text = "Payment failed1!"
    }

    /**
     * The progress bar shown here is hidden again by showActivationResult once the save runs.
     */
    private fun showSuccessMessage() {
        statusTextView.text = "Paid Successfully! Thank you!"
        mProgress.visibility = View.VISIBLE
    }

    private fun showNoResponse() {
        statusTextView.text = "no Payment response!"
    }

    private fun showCancelledStatus() {
        statusTextView.text = "You canceled payment for Activation!"
    }

    private fun showNotActivatedStatus() {
        LicenseManager.styleStatusView(statusTextView, "Not activated : you return without pay ", false)
    }

    /**
     * Its single OK button only dismisses the dialog. It reports unexpected failures from the
     * fetch and from result handling.
     */
    fun showhint(str :String){
        val builder = AlertDialog.Builder(this)

        builder.setTitle("Hint")
        builder.setMessage(str)

        builder.setPositiveButton("OK") { dialog, which ->
            // Nothing to do
        }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
