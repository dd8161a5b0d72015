/*
 * Runs a paid-unlock checkout: it loads payment settings from a server, starts a payment through
 * MChapa, opens a checkout screen and verifies the outcome. onCreate starts the settings fetch on
 * a worker thread and attaches the pay handler after six seconds. The settings callback sets
 * paymentData, secretKey and testMode, then creates chapa, and onPayClicked needs all of these. A
 * click builds the post data, initializes the payment on a worker thread and launches
 * JMChapaOnlineActivity through resultLauncher. Its result is verified in the background and
 * written to LicenseManager.prefs. A dialog then shows the outcome and, on success, moves on to
 * CongraActivity.
 */
package com.quadadex.chapaPay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.api.ChapaApi;
import app.license.LicenseManager;

import com.quadadex.chapaLib.MChapa;
import com.quadadex.chapaLib.models.ChapaPostData;
import com.quadadex.chapaLib.models.MChapaPayment;
import com.quadadex.chapaLib.models.MChapaResponse;
import com.dalvirio.book.CongraActivity;
import com.telnedex.menge.book.R;

import retrofit2.converter.gson.GsonConverterFactory;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MJVMainChapaActivity extends AppCompatActivity {
    /**
     * Created only in the settings callback once a key is known; it stays null until then, and
     * onPayClicked refuses to start while it is null.
     */
    private MChapa chapa;
    private EditText emailField, nameField, sirnameField;
    private TextView statusView;
    private ProgressBar progressBar;
    private Button payButton;
    private final String baseUrl = "https://www.bookseller.example/";
    /**
     * Settings response body; it supplies amount, currency, customization and mode for every
     * click.
     */
    private MJPData paymentData;
    private String secretKey;
    /**
     * True when the server reports mode "test" in any letter case; it decides whether a verified
     * payment marks the user authenticated or only as a trial.
     */
    private boolean testMode = false;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started; every result from the checkout screen goes to handleActivityResult.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleActivityResult(result)
    );




    /**
     * Finishes this activity after starting the next one so back navigation does not return here,
     * then applies the fade transition.
     */
    private void startActivityAndFinish(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    /**
     * Reads the transaction reference that the checkout screen returns under the package-prefixed
     * TX_REF key and verifies it with chapa in an AsyncTask, which keeps the network call off the
     * main thread.
     */
    private void handlePaymentResult(Intent data) {
        if (data != null) {
            String txRef = data.getStringExtra(this.getPackageName() + "TX_REF");
            String paymentStatusx = data.getStringExtra("status");

            // Start a background thread to verify the payment
            new AsyncTask<String, Void, MChapaResponse>() {

                // This method runs in the background thread
                @Override
                protected MChapaResponse doInBackground(String... params) {

                    // params[0] is the txRef passed to execute below; it may be null if the extra
                    // was absent.
                    String transactionId = params[0];
                    try {
                        // Verify the transaction using the MChapa API
                        MChapaResponse response = chapa.verifyTransaction(transactionId);

                        return response;
                    } catch (Exception e) {
                        // Handle any exceptions that occur during verification
                        runOnUiThread(()-> {
                            // The error is shown from the UI thread because doInBackground runs on
                            // a worker; returning null then sends onPostExecute to the no-response
                            // branch.
                            String errMsg = e.getMessage();
                            showHintDialog("Chapa Verification code Error : " + errMsg);
                        });

                        return null;
                    }
                }

                // This method runs on the UI thread after the background task is complete
                @Override
                protected void onPostExecute(MChapaResponse verificationResponse) {
                    boolean paymentSuccess = false;



                    // Check if the transaction was successful
                    if (verificationResponse != null){

                        // Only the exact lowercase status "success" counts; any other status, such
                        // as "failed" or "Success", takes the failure branch.
                        if (verificationResponse.getStatus().equals("success")) {

                            paymentSuccess = true;

                            // In live mode the user is marked authenticated and ads are turned
                            // off; in test mode only the trial flag is set and ads stay on.
                            if(!testMode) {
                                LicenseManager.prefs.edit().putBoolean("isUserAuthenticated", true).apply();
                                LicenseManager.prefs.edit().putBoolean("enable_ad_mob", false).apply();
                                LicenseManager.styleStatusView(statusView, "Thank you! Payment successfully finished!", true);
                            }else{
                                LicenseManager.prefs.edit().putBoolean("IsTrial", true).apply();
                                LicenseManager.prefs.edit().putBoolean("enable_ad_mob", true).apply();
                            }

                            // Stores the receipt base chosen at click time plus the verified
                            // reference; for example, a reference abc123 gives receiptUrl +
                            // "/abc123".
                            LicenseManager.prefs.edit().putString("recieptUrl", receiptUrl + "/"+verificationResponse.getData().getReference()).apply();

                        } else {
                            paymentSuccess = false;
                            LicenseManager.prefs.edit().putBoolean("isUserAuthenticated", false).apply();
                            LicenseManager.styleStatusView(statusView, "Sorry: Payment not successfull!", false);
                        }
                    }else{
                        paymentSuccess = false;
                        LicenseManager.prefs.edit().putBoolean("isUserAuthenticated", false).apply();
                        LicenseManager.styleStatusView(statusView, "Sorry: no Payment response!", false);
                    }


                    // Copied into an effectively final local so the lambda can capture it.
                    boolean finalPaymentSuccess = paymentSuccess;
                    // The no-argument Handler binds to the current thread, which is the main
                    // thread in onPostExecute, and the 200 ms delay lets the status text show
                    // before the result dialog opens.
                    new Handler().postDelayed(() -> finishVerification(finalPaymentSuccess), 200);
                }

                private void finishVerification(boolean success) {
                    applyPaymentResult(success, payButton, testMode);
                }
            }.execute(txRef);
        }else{
            // A null result intent leaves the license flags untouched.
            LicenseManager.styleStatusView(statusView, "Oh no! unknown Payment result !", false);

        }
    }

    private void handleActivityResult(ActivityResult result) {
        // Any result code other than RESULT_OK, such as the user backing out of checkout, is
        // treated as not paid and is not verified.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();

            handlePaymentResult(data);

        } else {
            // Payment was cancelled or failed

            LicenseManager.styleStatusView(statusView, "Not activated: you returned without paying", false);
        }
    }

    /**
     * Takes the test key so each click can compare it with the server's secret key.
     */
    private void setPayClickListener(String myTestKey  ) {
        payButton.setOnClickListener(v -> onPayClicked(myTestKey, v));
    }

    /**
     * Exceptions raised while building or enqueueing the request are shown on the UI thread;
     * failures of the request itself go to onFailure instead.
     */
    private  void  initPaymentConfig(){
        try {
            fetchPaymentConfig();
        } catch (Exception e) {
            runOnUiThread(()-> {
                showGlobalError(e);
            });
        }
    }

    private void showGlobalError(Exception e) {
        String errMsg = e.getMessage();
        showToast("Global Error: " + errMsg);
    }

    private void fetchPaymentConfig() {
        // The callback executor posts onResponse and onFailure to the main looper, so the
        // callbacks may touch views even though the fetch is started from a worker thread.
        new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ChapaApi.class)
                .getLiveData()
                .enqueue(new Callback<MJPData>() {
                    @Override
                    public void onResponse(Call<MJPData> call, Response<MJPData> response) {
                        if (response.isSuccessful()) {
                            // A successful status with an empty body leaves paymentData null, so
                            // the pay handler keeps reporting that the data has not loaded.
                            paymentData = response.body();
                            if (paymentData != null) {
                                // getMode must be non-null here; for example, "TEST" and "test"
                                // both select test mode, and anything else selects live mode.
                                if(paymentData.getMode().toLowerCase().equals("test")){
                                    testMode = true;

                                    secretKey = paymentData.getSecrateKey();

                                    LicenseManager.styleStatusView(statusView, "Test Mode Successfully Connected! You Can Continue!", true);

                                }else{
                                    testMode = false;

                                    secretKey = paymentData.getSecrateKey();

                                    LicenseManager.styleStatusView(statusView, "Successfully Connected! You Can Continue!", true);
                                }



                                // chapa is built last, after secretKey is set, so a non-null chapa
                                // means the key and mode are ready.
                                chapa = new MChapa(secretKey);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            showToast("Request failed with code: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<MJPData> call, Throwable t) {
                        // Failures are sorted by the exception text: text containing "resolve" is
                        // treated as no network, "timeout" as a timeout, and anything else is
                        // shown as it is.
                        if(t.toString().toLowerCase().contains("resolve")){
                            showConnectionErrorDialog("");
                            LicenseManager.styleStatusView(statusView, "No network connection! Check network!", false);

                        }else if( t.toString().toLowerCase().contains("timeout")){
                            showConnectionErrorDialog("");
                            LicenseManager.styleStatusView(statusView, "Connection timeout! Back and try again!", false);

                        }else{
                            showHintDialog("Error : " + t.toString());
                            LicenseManager.styleStatusView(statusView, "Error : " + t.toString(), false);
                        }
                    }
                });
    }

    /**
     * Gathers the settings and form fields into ChapaPostData and hands it to initializePayment on
     * a new thread, because that call is made synchronously.
     */
    private void onPayClicked(String myTestKey, View v)  {

        // Both values are set by the settings callback; a click before it completes only shows a
        // toast.
        if (paymentData != null && chapa != null) {

            progressBar.setVisibility(View.VISIBLE);

            statusView.setText("Please Wait ! Processing your request!!");

            statusView.setBackgroundColor(Color.BLUE);
            statusView.setTextColor(Color.WHITE);

            // Access data from paymentData object

            double  amount = paymentData.getAmount();
            String currency = paymentData.getCurrency(); // Currency code

            String title = paymentData.getCustomization().getTitle();
            String description = paymentData.getCustomization().getDescription();
            String logo = paymentData.getCustomization().getLogo();

            String androidID = LicenseManager.getHardwareId(this);
            String ver = LicenseManager.getVersionName(this);
            // A fresh random UUID on each click keeps each tag distinct.
            String tx_ref = UUID.randomUUID().toString();
            String dig = LicenseManager.digitsOnly(ver);
            // Example: if digitsOnly returns "123", the UUID ends in "4f9ab" and the hardware id
            // is "h1", the tag is ZQ-BNEW-V123-4f9abh1.
            String zz = "ZQ-BNEW-V" + dig + "-" + tx_ref.substring(tx_ref.length() - 5) + androidID;
            String tagZZ = zz;


            // The live receipt base is used only when the key differs from the bundled test key
            // and the server is not in test mode; either test signal selects the test receipt
            // base, which handlePaymentResult later extends with the reference.
            if (!secretKey.equals(myTestKey) && !testMode){
                receiptUrl = "https://checkout.chapa.co/checkout/payment-receipt";

            }else{
                receiptUrl = "https://checkout.chapa.co/checkout/test-payment-receipt";
            }
            // Email and both names are read as typed; any checks on them happen in initializeC,
            // whose error text onInitialisationException parses.
            ChapaPostData chapaPostData = new ChapaPostData(amount, currency, emailField.getText().toString(), nameField.getText().toString(), sirnameField.getText().toString(), tagZZ, "", "ZQ ENGLISH DRIVERS BOOK SELL", description, logo, "");
            if (secretKey.equals(myTestKey) || testMode) {
                statusView.setText("Please Wait ! Processing your request!! (test mode)");
            }
            new Thread(() -> initializePayment(chapaPostData)).start();

        }else{

            showToast("Wait! Data not yet loaded");
        }

    }


    /**
     * Runs on a worker thread, so every view update is posted through runOnUiThread; only a
     * "success" status with a non-null response and a non-empty key leads to the checkout screen.
     */
    private void initializePayment(ChapaPostData postBack ) {
        try {

            MChapaPayment response = chapa.initializeC(postBack);

            if(response != null && !secretKey.isEmpty()) {
                String paymentStatus = response.getStatus();

                if(paymentStatus.equals("success")) {
                    runOnUiThread(() -> {
                        showToast("Result: connection successfull to " + response.getMessage());
                        progressBar.setVisibility(View.GONE);
                        LicenseManager.styleStatusView(statusView, "Good : " + response.getMessage(), true);
                    });

                    try {
                        Intent intent = new Intent(getApplicationContext(), JMChapaOnlineActivity.class);
                        // The extras use package-prefixed keys, and handlePaymentResult reads
                        // TX_REF back with the same prefix.
                        intent.putExtra(getPackageName() + "RETURN_URL", postBack.getReturnUrl());
                        intent.putExtra(getPackageName() + "CHECKOUT_URL", response.getData().getCheckoutUrl());
                        intent.putExtra(getPackageName() + "TX_REF", postBack.getTxRef());
                        intent.putExtra("secretKey", secretKey);
                        intent.putExtra("IsTestMode", testMode);
                        String checkoutUrl = response.getData().getCheckoutUrl();
                        // With a null checkout URL nothing is launched, and the screen stays on
                        // the success status posted above.
                        if (checkoutUrl != null) {
                            resultLauncher.launch(intent);
                        }
                    } catch (Exception e) {

                        runOnUiThread(() -> {
                            showLaunchErrorDialog(e);
                        });
                    }
                }else{
                    runOnUiThread(() -> {
                        onInitStatusError(response);
                    });
                }
            }else {
                runOnUiThread(() -> {
                    onInitialisationFailure();
                });
            }
        } catch (Exception e) {
            runOnUiThread(() -> {
                onInitialisationException(e);
            });

        }

    }

    private void showLaunchErrorDialog(Exception e) {
        String errMsg = e.getMessage();
        showHintDialog("Launch Error : " + errMsg);
    }

    /**
     * Runs on the UI thread for a response whose status is not "success" and shows the server's
     * message.
     */
    private void onInitStatusError(MChapaPayment response){
        showToast("Status Error: " + response.getMessage());
        statusView.setText(response.getMessage() + " Exit And Try Again!");
        progressBar.setVisibility(View.GONE);

        LicenseManager.styleStatusView(statusView, "Not Good : " + response.getMessage() + " Close And Try Again!", false);

    }


    /**
     * Reached when initializeC returns null or the secret key is empty.
     */
    private void onInitialisationFailure() {
        showToast("First Error: something went wrong!");
        progressBar.setVisibility(View.GONE);
        LicenseManager.styleStatusView(statusView, "What? : incorrect Email format! or something went wrong! checkout!", false);

    }

    /**
     * Matches keywords in the lowercased message, so one message can flag several fields; for
     * example, a message naming both email and first name marks both fields.
     */
    private void onInitialisationException(Exception e) {
        String errMsg = e.getMessage();
        showToast("Second Error : " + errMsg);

        String em = e.getMessage().toLowerCase();

        if(em.contains("email")){
            LicenseManager.showFieldError(emailField, "Email required");

        }

        if(em.contains("first")){
            LicenseManager.showFieldError(nameField, "First name required");

        }

        if(em.contains("last")){
            LicenseManager.showFieldError(sirnameField, "Last name required");

        }

        // A message containing "host" is read as a network problem; any other message is shown and
        // also written to an error file through LicenseManager.writeFile.
        if(em.contains("host")){
            LicenseManager.styleStatusView(statusView, "You must have wifi or cell phone data! please checkout your network!", false);
        } else {

            LicenseManager.styleStatusView(statusView, errMsg + "!, please checkout!", false);

            LicenseManager.writeFile(this, "Error : " + e.toString(),  ".am_book_error" + ".txt");
        }
        progressBar.setVisibility(View.GONE);
    }



    /**
     * The dialog's only button closes this activity, so the user must reopen it, which fetches the
     * settings again.
     */
    private void showConnectionErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Connection Error!");
        builder.setMessage("Network error! Exit and try again.");
        builder.setNeutralButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MJVMainChapaActivity.this, "Back and try again", Toast.LENGTH_SHORT).show();
                finish(); // Finish the activity
            }
        });
        builder.show();
    }

    /**
     * Not cancelable, so the user must press the button; on success it opens CongraActivity, and
     * on failure it only dismisses the dialog.
     */
    private void showPaymentResultDialog(boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title, message;
        if (success) {
            title = "Payment Successful";
            message = "Congra! Activated! Your payment was successful. Thank you!";

            builder.setTitle(title);
        } else {
            title = "Payment Failed";
            message = "Not Activated! Payment failed. Check your connection and try again.";
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setNeutralButton(success ? "Continue" : "Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (success) {
                    startActivityAndFinish(CongraActivity.class);

                }
            }
        });
        builder.setCancelable(false);
        builder.show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Used for verification errors, launch errors and unclassified request failures; the OK button
     * only dismisses it.
     */
    private void showHintDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hint");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Resets IsTrial and IsAdvert to false before recording the outcome, so a test-mode success
     * leaves IsTrial true and a live success leaves isUserAuthenticated true with IsTrial false.
     * Each apply commits the edits pending on the shared editor.
     */
    private void applyPaymentResult(boolean success, Button startView, boolean testMode) {
        SharedPreferences.Editor editor = LicenseManager.prefs.edit();

        editor.putBoolean("IsTrial", false).apply();
        editor.putBoolean("IsAdvert", false).apply();

        if (success) {
            (testMode ? editor.putBoolean("IsTrial", true) : editor.putBoolean("isUserAuthenticated", true)).apply();
            editor.putBoolean("enable_ad_mob", false).apply();

            showPaymentResultDialog(true);

        } else {
            // Unsuccessful payment

            showPaymentResultDialog(false);

            startView.setEnabled(true);  // Re-enable start button for retry
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapa_activity_main);
        setTheme(R.style.Theme_Example_Widget_NoTitle);

        // Bind views
        progressBar = findViewById(R.id.chapa_ProgressBar);
        payButton = findViewById(R.id.payBtn);

        statusView = findViewById(R.id.paymentStatus);
        emailField = findViewById(R.id.emailTextField);
        nameField = findViewById(R.id.nameTextField);
        sirnameField = findViewById(R.id.sirnameTextField);

        // this for testing use mine
        String myTestKey = getString(R.string.my_test_api_sec_key);

       // Fetch payment config from the server
        if (secretKey == null || secretKey.isEmpty()) {
           // secretKey is null on a fresh instance, so the settings are fetched on every creation,
           // and the fetch is started off the main thread.
           new Thread(() -> {
                initPaymentConfig();
           }).start();
        }

        // The pay handler is attached only after 6000 ms, so this code ignores taps before then; a
        // later tap still needs the settings, which onPayClicked checks through its null guards.
        new  Handler().postDelayed(() -> {
            setPayClickListener(myTestKey);

        }, 6000);

    }

    /**
     * Set by onPayClicked before initialization and read when a verified payment's receipt link is
     * stored; it is empty if no click has happened.
     */
    private  String receiptUrl= "";


}
