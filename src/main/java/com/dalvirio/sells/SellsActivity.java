/*
 * Runs a distributor screen that keeps a stock of sellable activation codes in the SELLS
 * SharedPreferences file and turns buyer codes into activation codes. onCreate binds the views,
 * copies the stored counters into text views, and wires click handlers. The handlers switch
 * between four sub panels, request more stock by SMS, sell one code in a two-tap confirm flow, and
 * add purchased stock once a matching key is entered. The text views double as working state: the
 * sell and purchase handlers parse the remaining count back out of remainingSellCodesText and
 * write updated values to both the view and preferences. Hidden gestures reveal a key generator
 * panel and a test dialog that checks an entry against this device's passcode.
 */
package com.dalvirio.sells;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvirio.book.RegistrationDialog;
import com.dalvirio.book.ShortCodeDialog;
import com.telnedex.menge.book.R;

import app.license.LicenseManager;
import app.license.MessageManager;

import java.util.Random;

/**
 * Implements ShortCodeDialog.ShortCodeListener so the test dialog opened by showCodeVerifyDialog
 * reports cancel, validation and acceptance back to this activity.
 */
public class SellsActivity extends Activity implements ShortCodeDialog.ShortCodeListener {

	Button cancelButton;
	Button sellsButton;
	Button purchaseButton;
	Button sendSmsButton;
	Button generateButton;
	Button getCodeButton;	
	Button enterCodeButton;	
	Button startSellingButton;
	public Button codeTestButton;
	
	TextView sellsActivationCodeText;
	TextView generatedCodeText;
	TextView remainingSellCodesText;	
	TextView soldCodeAmountText;	
	TextView extraPurchaseCodeText;
	TextView boughtCodeAmountText;	
	TextView distributorNameText;
	
	EditText buyersCodeInput;
	EditText reqCodeInput;
	EditText newActivationCodeInput;
	EditText howMuchCodeInput;	
	EditText clientCodeInput;
	
	CheckBox loginCheckBox;
	
	SharedPreferences prefs;
	TableLayout distributorTable;
	TableLayout informationTable;
	TableLayout codeRequestTable;
	TableLayout interCodeTable;
	TableLayout distributeCodeTable;
	
	final int mode = 1;
	/**
	 * Destination for stock request messages; the send handler stores and sends nothing when it is
	 * null or empty.
	 */
	String smsNumber = "0900000000";
	/**
	 * Two-step sell state. With "askcheck" the next SELL tap only validates and locks the buyer
	 * code. With "checked" the next tap issues the activation code and spends one unit of stock.
	 * Cancel and a completed sale both return it to "askcheck".
	 */
	String sellState = "askcheck";
	/**
	 * Mirrors the stored enableLogin flag. onCreate loads it before setting the checkbox, so the
	 * listener can tell a restored state from a user change.
	 */
	boolean loginEnabled = false;
	/**
	 * When true, the sell handler expects a request code of at least 10 digits and halves it. When
	 * false, it expects an 8-digit buyer code run through LicenseManager.mixValue. The value is
	 * persisted under useReqCode.
	 */
	public boolean useReqCode = false;

	/**
	 * Counts taps on the distributor name. The eighth tap shows distributorTable and resets the
	 * count, and every other tap hides it, so the panel stays visible only until the next tap.
	 */
	class TapCounterListener implements View.OnClickListener{

        private int taps;
        final SellsActivity owner; 

        TapCounterListener(SellsActivity as){
        	taps = 0;
        	owner = as;
        }

        @Override
        public void onClick(View v) {
            taps++;
            if(taps >= 8){
                //Show the distributor layout.
                owner.distributorTable.setVisibility(View.VISIBLE);
                taps = 0;
            }else{
                owner.distributorTable.setVisibility(View.GONE);                
            }
            // The toast shows the count after this tap: "Ready 1" through "Ready 7", then "Ready
            // 0" on the tap that reveals the panel, because the count was already reset.
            StringBuffer buff = new StringBuffer();
            Toast.makeText(SellsActivity.this, buff.append("Ready ").append(taps).toString(), Toast.LENGTH_LONG).show();

        }

    }

	/**
	 * Static entry point used by the send handler in onCreate; it only forwards to the instance
	 * dialog.
	 */
	static void confirmSend(SellsActivity sellActivity, String phone, String msg) {
		sellActivity.showConfirmDialog(phone,msg);
	}

	/**
	 * Shows a non-cancelable dialog that embeds msg in its text. Only the positive button acts: it
	 * hands phone and msg to LicenseManager.createSmsIntent and starts the result with request
	 * code 101. There is no negative button, and setCancelable(false) keeps back presses from
	 * dismissing it.
	 */
	private void showConfirmDialog(final String phone, final String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(SellsActivity.this).create();
		alertDialog.setTitle("\u12a5\u122d\u1235\u12ce \u12e8\u121a\u1238\u1321\u1275 \u12ae\u12f5 \u1208\u121b\u130d\u1298\u1275");
		alertDialog.setCancelable(false);

		alertDialog.setMessage("\u12a5\u122d\u1235\u12ce \u12e8\u121a\u123c\u1321\u1275 \u12ae\u12f5 \u12a5\u1295\u12f2\u12f0\u122d\u1235\u12ce \u12ed\u1205\u1295 \u1241\u1325\u122d \u12ed\u120b\u12a9\u120d\u1295! \u27a1 ["+msg+"]\n\n \u1208\u1218\u120b\u12ad \u12a5\u123d (OK) \u12e8\u121a\u1208\u12cd\u1295 \u12ed\u132b\u1291\u1275!");

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u12a5\u123d (OK) ",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					final Intent smsIntent = LicenseManager.createSmsIntent(phone,msg);	
					SellsActivity.this.startActivityForResult(smsIntent, 101);
					// Also sets this activity's own result to code -111 with the same intent,
					// which a caller of this activity receives once it finishes.
					SellsActivity.this.setResult(-111, smsIntent);
				} catch (Throwable e) {
					// Any failure while building or starting the intent is reported as a long
					// toast instead of crashing the click.
					Toast.makeText(SellsActivity.this.getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});

		alertDialog.show();
	}

	@Override
	public void onCodeCancelled(ShortCodeDialog _dlg) {
		_dlg.dismiss();
	}

	@Override
	public boolean isValidCode(int _try, String _code) {

		// Accepts exactly 11 characters whatever the attempt number, which matches the ddddd-ddddd
		// form built in onCodeAccepted.
		return _code.length() == 11;
	}

	@Override
	public void onCodeAccepted(ShortCodeDialog _dlg, String _code) {
		SharedPreferences.Editor prefs = LicenseManager.prefs.edit();
		// Derives the expected code from this device's passcode: the string is parsed as a long,
		// narrowed to int, mixed by LicenseManager.mixValue and turned back into decimal text.
		String oriCode = String.valueOf(LicenseManager.mixValue(Long.valueOf(RegistrationDialog.getPasscode()).intValue()).intValue());		
		oriCode = (oriCode + "3876954321").substring(0, 10); // pads short codes up to 10 digits, as the sell path does
		// Example: a mixed value of 1234567 pads to 1234567387 and is shown as 12345-67387. A
		// value already 10 or more characters long is only cut to its first 10.
		String code = oriCode.substring(0, 5) + "-" + oriCode.substring(5, 10);

		// Neither branch dismisses the dialog; a wrong entry additionally clears the input so the
		// user can retry.
		if (_code.equals(code)) {
			showMessage("Correct!","Correct Code");
		}else{
			showMessage("Wrong!","Wrong Code");
			_dlg.clearInput();
		}        
	}	 

	public SellsActivity() {
		super();
	}

	/**
	 * Evaluates mixInt² + 55/mixInt + (mixInt·115)/4 in int arithmetic with integer division, then
	 * takes Math.abs. Example: 10 gives 100 + 5 + 287 = 392. For 8-digit inputs the products wrap
	 * around int, and Math.abs of Integer.MIN_VALUE stays negative, so callers flip negative
	 * results again as long. An input of 0 throws ArithmeticException from 55/0.
	 */
	public Long computeActivationCode(int mixInt){
		return Long.valueOf(Math.abs((mixInt*mixInt+55/mixInt+(mixInt*115)/4)));
	}

	/**
	 * Same shape as computeActivationCode with constants 56 and 116: 10 gives 100 + 5 + 290 = 395.
	 * An input of 0 throws ArithmeticException in the same way.
	 */
	public Long computeExamCode(int mixInt){
		return Long.valueOf(Math.abs((mixInt*mixInt+56/mixInt+(mixInt*116)/4)));
	}

	/**
	 * One-button alert used for every result on this screen; the OK listener is empty, so the
	 * button only dismisses.
	 */
	public void showMessage(String _title,String _message){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(_title); 
		alertDialog.setMessage(_message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}

	/**
	 * Runs yesListener only on OK; NO has a null listener and just dismisses the dialog.
	 */
	public void showConfirm(String _title,String _message,DialogInterface.OnClickListener yesListener){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(_title); 
		alertDialog.setMessage(_message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", yesListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", (DialogInterface.OnClickListener)null);

		alertDialog.show();
	}

	/**
	 * Opens the test dialog for this device's passcode with this activity as listener, passing 0
	 * as the third argument.
	 */
	public void showCodeVerifyDialog(){
		final String hardwareId = RegistrationDialog.getPasscode();
		new ShortCodeDialog(this,hardwareId, 0, this).show();
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever sub panel is showing, returns to the information panel and
		// restores the three navigation buttons. Only when none of the three sub panels is shown
		// does it fall through to the default behaviour.
		if(codeRequestTable.isShown()){
			codeRequestTable.setVisibility(View.GONE);
			informationTable.setVisibility(View.VISIBLE);
		}else if(interCodeTable.isShown()){
			informationTable.setVisibility(View.VISIBLE);
			interCodeTable.setVisibility(View.GONE);
		}else if(distributeCodeTable.isShown()){
			distributeCodeTable.setVisibility(View.GONE);
			informationTable.setVisibility(View.VISIBLE);
		}else{
			super.onBackPressed();
			return;
		}

		getCodeButton.setVisibility(View.VISIBLE);
		enterCodeButton.setVisibility(View.VISIBLE);
		startSellingButton.setVisibility(View.VISIBLE);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sells);

		DisplayMetrics metrics = new DisplayMetrics();


		// All distributor state lives in this file; mode 0 is Context.MODE_PRIVATE.
		prefs = getSharedPreferences("SELLS", 0);

		RelativeLayout relativeFirst =(RelativeLayout) findViewById(R.id.activitysellsRelativeLayout1);


		distributorNameText = (TextView) findViewById(R.id.txtdisttibutername);
		loginCheckBox = (CheckBox) findViewById(R.id.enable_login);
		howMuchCodeInput = (EditText) findViewById(R.id.txthowmuchcode);
		remainingSellCodesText = (TextView) findViewById(R.id.txtremianigsellcodes);
		boughtCodeAmountText = (TextView) findViewById(R.id.txtboughtcodeamount);
		soldCodeAmountText = (TextView) findViewById(R.id.txtsoldcodeamount);
		extraPurchaseCodeText = (TextView) findViewById(R.id.txtextrapurchasecode);
		clientCodeInput = (EditText) findViewById(R.id.txtclientcode);
		newActivationCodeInput = (EditText) findViewById(R.id.txtnewactivationcode);		

		purchaseButton = (Button) findViewById(R.id.btnpurchase);
		sendSmsButton = (Button) findViewById(R.id.btnsendsms);
		sellsButton = (Button) findViewById(R.id.btnsells);
		cancelButton = (Button) findViewById(R.id.btncancel);
		sellsActivationCodeText = (TextView) findViewById(R.id.txtsellsactivationcode);
		buyersCodeInput = (EditText) findViewById(R.id.txtyourbuyerscode);
		distributorTable = (TableLayout) findViewById(R.id.distributorTable);
		
		informationTable = (TableLayout) findViewById(R.id.informationTable);
		codeRequestTable = (TableLayout) findViewById(R.id.coderequestTable);
		interCodeTable = (TableLayout) findViewById(R.id.intercodeTable);
		distributeCodeTable = (TableLayout) findViewById(R.id.distributecodeTable);
		getCodeButton = (Button) findViewById(R.id.btngetcode);
		enterCodeButton = (Button) findViewById(R.id.btnentercode);
		startSellingButton = (Button) findViewById(R.id.btnstartselling);
		reqCodeInput = (EditText) findViewById(R.id.distributorreqcode);
		generatedCodeText = (TextView) findViewById(R.id.generatedcode);		
		generateButton = (Button) findViewById(R.id.btngenerate);

		// The stock counters are stored with mixed types: sells is a String, while
		// boughtcodeamount and soldamount are ints. Reading a key with the other getter would
		// throw ClassCastException.
		final String distributorName = prefs.getString("user", "unknown");
		final String remaining = prefs.getString("sells", "0");


		// bulkp holds the current 8-digit purchase code written by the purchase handler; it stays
		// empty until the first purchase.
		final String bulk = prefs.getString("bulkp", "");

		int boughtAmount = prefs.getInt("boughtcodeamount", 0);		
		int soldAmount = prefs.getInt("soldamount", 0);

		soldCodeAmountText.setText(""+soldAmount);
		distributorNameText.setText(distributorName);
		boughtCodeAmountText.setText(""+boughtAmount);
		remainingSellCodesText.setText(remaining);
		extraPurchaseCodeText.setText(bulk);

		// Cancel only applies between the two SELL taps, so it starts hidden.
		cancelButton.setVisibility(View.INVISIBLE);

		// Checking the box while protection is off stores enableLogin, opens LoginActivity and
		// closes this screen. Unchecking clears the flag and the field.
		loginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				SharedPreferences.Editor prefs = SellsActivity.this.prefs.edit();
				if(isChecked){
					if(!loginEnabled){

						prefs.putBoolean("enableLogin", true);
						prefs.apply();

						MessageManager.showShortToast("Now protection enabled");
						SellsActivity.this.startActivityForResult(new Intent(SellsActivity.this, LoginActivity.class),135);
						finish();
					}
				}else{
					loginEnabled = false;
					prefs.putBoolean("enableLogin", false);
					prefs.apply();
					MessageManager.showShortToast("Now protection disabled");
				}
				prefs.apply();
			}
		});

		// Loaded before setChecked because restoring a true state fires the listener. The
		// !loginEnabled guard then stops it from reopening LoginActivity and finishing on every
		// start.
		loginEnabled = this.prefs.getBoolean("enableLogin", false);
		loginCheckBox.setChecked(loginEnabled);

		ImageView imageView = (ImageView) findViewById(R.id.back);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SellsActivity.this.finish();
			}
		});

		// Each navigation button shows its own sub panel, hides the other three and hides all
		// three navigation buttons; onBackPressed brings them back.
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				informationTable.setVisibility(View.GONE);
				codeRequestTable.setVisibility(View.VISIBLE);
				interCodeTable.setVisibility(View.GONE);
				distributeCodeTable.setVisibility(View.GONE);	
				getCodeButton.setVisibility(View.GONE);
				enterCodeButton.setVisibility(View.GONE);
				startSellingButton.setVisibility(View.GONE);

			}
		});

		enterCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				informationTable.setVisibility(View.GONE);
				codeRequestTable.setVisibility(View.GONE);
				interCodeTable.setVisibility(View.VISIBLE);
				distributeCodeTable.setVisibility(View.GONE);
				getCodeButton.setVisibility(View.GONE);
				enterCodeButton.setVisibility(View.GONE);
				startSellingButton.setVisibility(View.GONE);
			}
		});

		final CheckBox enableUseReqCode = (CheckBox) findViewById(R.id.useReqCode); 
		// Same persisted-toggle pattern as the login box. Unchecking also caps the buyer code
		// field at 6 ems.
		enableUseReqCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences.Editor prefs = SellsActivity.this.prefs.edit();
				if(isChecked){
					if(!useReqCode){

						useReqCode = true;
						prefs.putBoolean("useReqCode", true);
						prefs.apply();						

					}
				}else{
					buyersCodeInput.setMaxEms(6);	
					useReqCode = false;
					prefs.putBoolean("useReqCode", false);
					prefs.apply();
				}
				prefs.apply();
			}

		});

		// Loaded before setChecked so the listener's guard treats a restored true state as no
		// change.
		useReqCode = prefs.getBoolean("useReqCode", false);
		enableUseReqCode.setChecked(useReqCode);

		
		startSellingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				informationTable.setVisibility(View.GONE);
				codeRequestTable.setVisibility(View.GONE);
				interCodeTable.setVisibility(View.GONE);
				distributeCodeTable.setVisibility(View.VISIBLE);	
				getCodeButton.setVisibility(View.GONE);
				enterCodeButton.setVisibility(View.GONE);
				startSellingButton.setVisibility(View.GONE);
			}
		});

		// Requests more stock. It checks for a name longer than 2 characters, a non-empty amount
		// of at least 5 and a client code of at least 8 characters, then saves the amount. Without
		// SEND_SMS it asks for the permission and goes through the confirm dialog; with the
		// permission it sends the SMS directly.
		sendSmsButton.setOnClickListener(new View.OnClickListener() {			

			@Override
			@SuppressWarnings("unused")
			public void onClick(View v) {
				String smsNumberStr = smsNumber;				

				// The payload is the current purchase code. When codes were bought before, "A" and
				// the bought count are appended: 12345678 with 20 bought becomes 12345678A20.
				String purchaseCode = extraPurchaseCodeText.getText().toString();
				String distributorName = distributorNameText.getText().toString();
				String clientCode = clientCodeInput.getText().toString(); 
				String howMuchCodeStr = howMuchCodeInput.getText().toString(); 

				Integer distributorNameLen = Integer.valueOf(distributorName.length()); 
				Integer howMuchCodeStrLen = Integer.valueOf(howMuchCodeStr.length()); 
				Integer boughtNumberOfCode = 0;

				// An empty bought-count view counts as 0.
				if(boughtCodeAmountText.getText().length() > 0){
					boughtNumberOfCode = Integer.valueOf(boughtCodeAmountText.getText().toString());
				}

				if(boughtNumberOfCode > 0)
					purchaseCode = purchaseCode + "A" + String.valueOf(boughtNumberOfCode);

				if(distributorNameLen <= 2){
					Toast.makeText(getApplicationContext(), "Name too short!", Toast.LENGTH_SHORT).show();
					return;
				}

				if(howMuchCodeStrLen <1){
					Toast.makeText(getApplicationContext(), "\u12e8\u121a\u1348\u120d\u1309\u1275\u1295 \u12e8\u12ae\u12f5 \u1265\u12db\u1275 \u12a0\u120d\u1343\u1349\u121d!", Toast.LENGTH_SHORT).show();
					return;
				}else if(clientCode.length() < 8){
					Toast.makeText(getApplicationContext(), "\u12e8\u1218\u1320\u12e8\u1242\u12eb \u1241\u1325\u1229\u1295 \u12a0\u1235\u1270\u12ab\u12ad\u1208\u12cd \u12ed\u1343\u1349!", Toast.LENGTH_SHORT).show();
					return;
				}

				Integer requestedCodeAmount = Integer.valueOf(howMuchCodeStr);
				if(requestedCodeAmount.intValue() < 5){
					Toast.makeText(getApplicationContext(), "must be more than 5!", Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences.Editor editor = prefs.edit();		
				SharedPreferences prefs = SellsActivity.this.prefs;
				int old = prefs.getInt("requestedcodeamount", 0);
				// Stops before storing anything if there is no destination number or no payload;
				// an empty bulkp with nothing bought ends here.
				if(smsNumberStr == null || smsNumberStr.length() == 0 || purchaseCode == null || purchaseCode.length() ==0) 
					return;

				// Both keys take the requested amount before sending. The purchase handler
				// compares a key's trailing amount with newrequestedcodeamount and credits that
				// amount, and the report long-press shows requestedcodeamount.
				editor.putInt("requestedcodeamount", requestedCodeAmount);
				editor.putInt("newrequestedcodeamount", requestedCodeAmount);
				editor.apply();

				// On API 26 and later the platform checkSelfPermission is called directly, and
				// below it ContextCompat is used. Both branches follow the same steps but put
				// different tags in the message text.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 

					if(checkSelfPermission(Manifest.permission.SEND_SMS)!=PackageManager.PERMISSION_GRANTED){
						// requestPermissions is asynchronous, so the check right after it still
						// sees the state from before the prompt.
						ActivityCompat.requestPermissions(SellsActivity.this,new String[]{Manifest.permission.SEND_SMS},1011);
						// Without the permission the message is handed to the SMS app instead
						if(checkSelfPermission(Manifest.permission.SEND_SMS)==PackageManager.PERMISSION_GRANTED)
							return;
						// The confirm dialog gets the uppercased name, app version name, tag,
						// amount and payload.
						SellsActivity.confirmSend(SellsActivity.this, smsNumberStr, (distributorName+"3M-V" + LicenseManager.getVersionName(SellsActivity.this.getBaseContext()) +"-FBOOKSELL-AM" + requestedCodeAmount + ": " + purchaseCode).toUpperCase());
						return;
					}

					// With the permission granted, the text goes straight out through the default
					// SmsManager with no sent or delivery intents; only a toast confirms it.
					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(smsNumberStr, null, "\u12e8\u1218\u1238\u132b \u12ae\u12f5 \u1208\u121b\u130d\u1298\u1275 \u12a5\u122d\u1235\u12ce \u12e8\u120b\u12a9\u1275 \u1241\u1325\u122d "+distributorName+"3M-BNEW AM" + requestedCodeAmount+":"+ purchaseCode, null, null);				
					Toast.makeText(SellsActivity.this.getApplicationContext(), "\u1218\u120d\u12ad\u1270\u12ce \u1270\u120d\u12b3\u120d!", Toast.LENGTH_SHORT).show();				



				} else{

					if (ContextCompat.checkSelfPermission(SellsActivity.this, Manifest.permission.SEND_SMS)!=PackageManager.PERMISSION_GRANTED){
						ActivityCompat.requestPermissions(SellsActivity.this,new String[]{Manifest.permission.SEND_SMS},1011);
						if(ContextCompat.checkSelfPermission(SellsActivity.this, Manifest.permission.SEND_SMS)==PackageManager.PERMISSION_GRANTED)
							return;
						SellsActivity.confirmSend(SellsActivity.this, smsNumberStr, (distributorName+"3M-V" + LicenseManager.getVersionName(SellsActivity.this.getBaseContext()) +"-BOOKSELL-AM" + requestedCodeAmount + ": " + purchaseCode).toUpperCase());
						return;
					}

					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(smsNumberStr, null, "\u12e8\u1218\u1238\u132b \u12ae\u12f5 \u1208\u121b\u130d\u1298\u1275 \u12a5\u122d\u1235\u12ce \u12e8\u120b\u12a9\u1275 \u1241\u1325\u122d "+distributorName+"3M-QNEW AM" + requestedCodeAmount+":"+ purchaseCode, null, null);				
					Toast.makeText(SellsActivity.this.getApplicationContext(), "\u1218\u120d\u12ad\u1270\u12ce \u1270\u120d\u12b3\u120d!", Toast.LENGTH_SHORT).show();				

				}

			}
		});


		// Sells one unit of stock by turning the buyer's code into an activation code over two
		// taps, then updates the remaining and sold counters.
		sellsButton.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				try{
					// Stock is read back from the view text. A non-numeric value throws, and the
					// catch below shows it as a toast.
					Integer remaining = Integer.valueOf(remainingSellCodesText.getText().toString());
					String code = buyersCodeInput.getText().toString();
					String activationCode = "";

					if(remaining < 1){
						Toast.makeText(getApplicationContext(), "Insufficent code, please buy code!", Toast.LENGTH_LONG).show();						
						SellsActivity.this.showMessage("\u12e8\u121a\u1238\u1325 \u12ae\u12f5 \u12e8\u1208\u12ce\u1275\u121d","\u1260\u1242 \u12e8\u121a\u1238\u1325 \u12ae\u12f5 \u12e8\u1208\u12ce\u1275\u121d \u12ae\u12f5 \u12ed\u130d\u12d9! ");
					}else{
						// Length rules per mode: exactly 8 characters for buyer codes, at least 10
						// for request codes.
						if(!useReqCode){
							if (code.length() != 8)	{
								Toast.makeText(getApplicationContext(), "Buyer Code 8 \u12f5\u1305\u1275 \u1218\u1206\u1295 \u12a0\u1208\u1260\u1275!", Toast.LENGTH_LONG).show();
								return;						
							}
						}else{
							if (code.length() < 10)	{
								Toast.makeText(getApplicationContext(), "Request Code mode \u120b\u12ed \u12a8 8 \u12f5\u1305\u1275 \u1260\u120b\u12ed \u1218\u1206\u1295 \u12a0\u1208\u1260\u1275!", Toast.LENGTH_LONG).show();
								return;						
							}
						}

						// The first valid tap only locks the input and turns the button into
						// CONFIRM, so the code can be checked before stock is spent.
						if(sellState.equals("askcheck")){
							buyersCodeInput.setEnabled(false);
							sellsButton.setText("\u12a0\u122d\u130b\u130d\u1325 \uff08CONFIRM)");
							sellState = "checked";
							cancelButton.setVisibility(View.VISIBLE);
						}else if(sellState.equals("checked")){
							SharedPreferences prefs = SellsActivity.this.prefs;
							int soldNumberOfCode = prefs.getInt("soldamount", 0);
							int boughtNumberOfCode = prefs.getInt("boughtcodeamount", 0);

							if(!useReqCode){
								// An 8-digit code always fits in an int. Non-digit input throws
								// NumberFormatException into the catch.
								int oriCode = Integer.valueOf(code);								
								String d = String.valueOf(LicenseManager.mixValue(oriCode));

								StringBuffer buf = new StringBuffer(d);

								int len = d.length();
								// Pads short codes up to 10 digits
								String exts[] = { "3","8","7","6","9","5","4","3","2","1" };
								// Example: a mixed value of 1234567 has 7 digits, so diff is 3 and
								// "3", "8", "7" are appended, giving 1234567387. Values of 10 or
								// more characters are left as they are; this matches the padding
								// in onCodeAccepted.
								int diff = 10 - len;
								if(diff > 0){
									for(int x=0;x<diff;x++){
										buf.append(exts[x]);
									}
								}

								String stringActivationCode = String.valueOf(buf);
								Long activationCodeLong = Long.valueOf(stringActivationCode);
								// A negative mixed value keeps its minus sign through the padding,
								// so the parsed long is made positive here.
								if(activationCodeLong < 0){
									activationCodeLong = activationCodeLong * -1;									
								}

								activationCode = String.valueOf(activationCodeLong);

								sellsActivationCodeText.setText(
										Html.fromHtml("<a href=\"tel://+251900000000\">"+activationCode+"</a>"));
							}else{
								long oriCode = Long.valueOf(code);								
								// Request-code mode halves the code with integer division; for
								// example, 1234567891 gives 617283945.
								long coded=oriCode/2;
								activationCode = String.valueOf(Long.valueOf(coded));
								sellsActivationCodeText.setText(
										Html.fromHtml("<a href=\"tel://+251900000000\">"+activationCode+"</a>"));
							}

							SharedPreferences.Editor prefsEdit = prefs.edit();

							// size becomes the new remaining count, and sold is recomputed as
							// bought − remaining rather than incremented. Example: 20 bought with
							// 5 remaining leaves 4 remaining and records 16 sold.
							int size = remaining.intValue();
							size--;
							int newAmount = boughtNumberOfCode-size; 							
							Integer newRemaining = size; 

							prefsEdit.putString("sells", String.valueOf(newRemaining));
							prefsEdit.putInt("soldamount", newAmount);
							prefsEdit.apply();

							soldCodeAmountText.setText(String.valueOf(newAmount));

							remainingSellCodesText.setText(newRemaining.toString());							
							// Resets the two-tap state the same way the cancel button does.
							buyersCodeInput.setEnabled(true);
							sellsButton.setText("\u123d\u1325 \uff08SELL)");
							sellState = "askcheck";
							cancelButton.setVisibility(View.INVISIBLE); 

							Toast.makeText(getApplicationContext(), "Sells completed!", Toast.LENGTH_SHORT).show();  				

							// The issued code shown here is read back from the activation code
							// view.
							SellsActivity.this.showMessage("\u123d\u12eb\u132d","\u1208\u12f0\u1295\u1260\u129d\u12ce\u1275 \u12e8\u121a\u1230\u1321\u1275 \u12a5\u1293 \u12e8\u121a\u12eb\u1235\u1308\u1263\u12cd \u1218\u12ad\u1348\u127b \u12ae\u12f5 \u27a1 "+sellsActivationCodeText.getText().toString() +
									"\n\n \u12a8 "+boughtNumberOfCode +" \u12e8\u1218\u1238\u132b \u12a9\u1356\u1295 "+ String.valueOf(newAmount)+" \u123d\u1320\u12cb\u120d! " );
						}					
					}
				}catch(Exception exc){
					Toast.makeText(getApplicationContext(), ""+exc.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Backs out of the confirm step without touching stock.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyersCodeInput.setEnabled(true);
				sellsButton.setText("\u123d\u1325 \uff08SELL)");
				sellState = "askcheck";
				cancelButton.setVisibility(View.INVISIBLE);
			}
		});
		// Adds purchased stock when the entered key matches one derived from the current purchase
		// code. It then replaces the purchase code with a new random one, which changes the keys
		// derived from it.
		purchaseButton.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				try{
					String forcedEj = "0";
					String code = extraPurchaseCodeText.getText().toString();
					// The purchase code must be shorter than 10 characters; a longer one is
					// rejected before any parsing.
					if(code.length() >= 10){
						Toast.makeText(getApplicationContext(), "Incorrect Activation key!", Toast.LENGTH_LONG).show();
						SellsActivity.this.showMessage("\u1235\u1205\u1270\u1275","\u12e8\u1270\u120b\u12a8\u120d\u12ce\u1275 \u12e8\u1218\u1238\u132b \u1241\u1325\u122d \u12a5\u1295\u12f0\u1308\u1293 \u12eb\u1228\u130b\u130d\u1321(Too short code length)! ");
						return;
					}
					String thisCode = newActivationCodeInput.getText().toString();
					// Digits after the tenth carry the purchased code amount
					if(thisCode.length()>10){
						// Example: 123456789025 splits into the key 1234567890 and the amount 25.
						forcedEj = thisCode.substring(10);
						thisCode =thisCode.substring(0, thisCode.length()-forcedEj.length());
					}
					String remaining = remainingSellCodesText.getText().toString();

					// The purchase code is parsed as long, narrowed to int and run through the
					// same formula the generator uses, so both sides produce the same values.
					int oriCode = Long.valueOf(code).intValue();								
					long thisInt = computeActivationCode(oriCode);

					if(thisInt < 0){
						thisInt = thisInt * -1;									
					}							

					Long mixInt = Long.valueOf(thisInt);							

					Long addedExam = Long.valueOf("4264441426");
					String targetCode = "";

					// targetCode is the first five digits of the computed value followed by the
					// first five digits of the fixed constant. A computed value under five digits
					// makes substring throw, and the catch shows a toast.
					targetCode = String.valueOf(Long.valueOf(""+mixInt.toString().substring(0, 5)+addedExam.toString().substring(0, 5)).longValue());

					String tmpCode = String.valueOf(mixInt.longValue());					

					int newRequestedCodeAmount = SellsActivity.this.prefs.getInt("newrequestedcodeamount", 0);

					// Three keys are accepted: the full computed value, targetCode, or the fixed
					// constant itself.
					if(thisCode.equals(tmpCode) || thisCode.equals(targetCode) || thisCode.equals(addedExam.toString())){
						// A key carrying an amount must equal the amount saved by the last stock
						// request. Without an amount suffix, the saved amount is credited as it
						// stands.
						if(Integer.valueOf(forcedEj).intValue() > 0){
							if(Integer.valueOf(forcedEj).intValue() != newRequestedCodeAmount){
								SellsActivity.this.showMessage("\u12e8\u1270\u1233\u1233\u1270","\u12e8\u1270\u1233\u1233\u1270 \u12e8\u12ae\u12f5 \u1265\u12db\u1275! ");
								return;
							}

							newRequestedCodeAmount = Integer.valueOf(forcedEj).intValue();
						}

						int boughtNumberOfCode = prefs.getInt("boughtcodeamount", 0);
						// Remaining comes from the view text and bought from preferences; both
						// grow by the credited amount, while the sold count is left unchanged.
						Integer newRemiaing = Integer.valueOf(remaining).intValue()+newRequestedCodeAmount;
						int newAmount = boughtNumberOfCode + newRequestedCodeAmount; 
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("boughtcodeamount", newAmount);
						editor.putString("sells", String.valueOf(newRemiaing));
						editor.apply();

						String newPurchaseCode = "";

						// Builds the next purchase code of eight digits, each from nextInt(8)+1,
						// so every digit is in 1..8 and never 0 or 9.
						for(int x=1;x<=8;x++){

							Random r = new Random();

							int x1 = 1,x2 = 8;
							int result = r.nextInt(x2)+x1;	

							newPurchaseCode = newPurchaseCode + String.valueOf(result);
						}

						// bulkp becomes the payload of the next stock request and the input for
						// the next key check.
						editor.putString("bulkp", newPurchaseCode);
						editor.apply();

						int soldNumberOfCode = prefs.getInt("soldamount", 0);
						// Read back after apply; apply updates the in-memory map at once, so this
						// already sees newAmount.
						int newBoughtAmount = prefs.getInt("boughtcodeamount", 0);

						remainingSellCodesText.setText(String.valueOf(newRemiaing));

						extraPurchaseCodeText.setText(""+newPurchaseCode);
						newActivationCodeInput.setText("");
						boughtCodeAmountText.setText(""+newBoughtAmount);

						Toast.makeText(getApplicationContext(), "Successfuly purchased 10 new codes!", Toast.LENGTH_LONG).show();
						SellsActivity.this.showMessage("\u130d\u12e5\u12cd \u1270\u1233\u12ad\u1277\u120d", "\u130d\u12e5\u12cd \u1270\u1233\u12ad\u1277\u120d!\n \u12a0\u1201\u1295 "+String.valueOf(newRequestedCodeAmount)+" \u12e8\u1218\u1238\u132b \u12a9\u1356\u1295 \u1308\u12dd\u1270\u12cb\u120d!\n \u12a5\u1235\u12a8 \u12a0\u1201\u1295 \ud83d\udc47\n \ud83d\udc49 \u12a8\u12a0\u1201\u1291 \u130d\u12e5 \u130b\u122d "+String.valueOf(newBoughtAmount) + " \u12e8\u12ae\u12f5 \u12a9\u1356\u1295 \u1308\u12dd\u1270\u12cb\u120d!\n \ud83d\udc49 "+String.valueOf(soldNumberOfCode)+" \u12ae\u12f5 \u1238\u1320\u12cb\u120d!\n \ud83d\udc49 \u12a0\u1201\u1295 \u1240\u122a"+newRemiaing.toString()+" \u12e8\u1218\u1238\u132b \u12ae\u12f5 \u12a0\u1208\u12ce\u1275!   \u12a5\u1293\u1218\u1220\u130d\u1293\u1208\u1295!  " );	            

					}else{
						Toast.makeText(getApplicationContext(), "Key don't match!", Toast.LENGTH_SHORT).show();
						SellsActivity.this.showMessage("\u12e8\u1270\u1233\u1233\u1270","\u12e8\u1270\u1233\u1233\u1270 \u12f0\u1228\u1230\u129d \u1241\u1325\u122d! ");
					}
				}catch(Throwable exc){
					Toast.makeText(getApplicationContext(), ""+exc.getMessage().toString()+"!", Toast.LENGTH_SHORT).show();  
				}
			}
		});
		// Distributor-side generator: from a code of at least 8 digits it computes the key the
		// purchase handler checks for that purchase code. The first 8 characters are the code;
		// anything after them is treated as the amount and only echoed in the dialog.
		generateButton.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				String thisCode = reqCodeInput.getText().toString();
				int newRequestedCodeAmount = SellsActivity.this.prefs.getInt("requestedcodeamount", 0);

				// Failures inside this try hit an empty catch. Non-numeric input, or a computed
				// value under five digits, leaves the previous output in place and shows nothing.
				try{
					int len = thisCode.length();

					if(!TextUtils.isEmpty(thisCode) && len >= 8){

						String forcedEj = "0";						

						if(thisCode.length()>8){
							forcedEj = thisCode.substring(8);
							thisCode =thisCode.substring(0, thisCode.length()-forcedEj.length());
						}

						int oriCode = Long.valueOf(thisCode).intValue();								
						long thisInt = computeActivationCode(oriCode);
						if(thisInt < 0){
							thisInt = thisInt * -1;									
						}							

						Long mixInt = Long.valueOf(thisInt);
						Long newMixInt = mixInt;

						// Below 10 digits the key takes targetCode's form: the first five digits
						// plus the first five of the constant. Example: a computed 123456789
						// becomes 1234542644.
						if(String.valueOf(mixInt).length() < 10){
							Long addedExam = Long.valueOf("4264441426");
							newMixInt = Long.valueOf(mixInt.toString().substring(0, 5).toString()+""+addedExam.toString().substring(0, 5));
						}

						newMixInt = ( newMixInt < 0 ) ? ( newMixInt * -1 ): newMixInt;
						// If padding changed the value, both forms are shown with the padded one
						// first; the purchase handler accepts either.
						if(!String.valueOf(newMixInt.longValue()).equals( mixInt.toString() ))
							generatedCodeText.setText(Html.fromHtml("<a href=\"tel://+251900000000\">"+String.valueOf(newMixInt.longValue())+"  --  " + mixInt.toString() +"</a>"));
						else	
							generatedCodeText.setText(Html.fromHtml("<a href=\"tel://+251900000000\">"+String.valueOf(newMixInt.longValue())+"</a>"));


						// The dialog shows the amount suffix, the full computed value and its
						// first five digits.
						SellsActivity.this.showMessage("Book \u123d\u12eb\u132d",forcedEj +" \u12ae\u12f5 \u123d\u1320\u12cb\u120d \u12ae\u12f5 : "+String.valueOf(mixInt.longValue()) + " : "+ mixInt.toString().substring(0, 5)+"!  ");
					}else{
						SellsActivity.this.showMessage("\u1235\u1205\u1270\u1275","8+2 \u12f5\u1302\u1275 \u1218\u1206\u1295 \u12a0\u1208\u1260\u1275! ");
					}				

				}catch(Throwable e){ 
				}         

			}
		});
		// Same flow as the generator, but using computeExamCode and a different constant whose
		// last five digits are used for padding; only the padded value is shown.
		Button generateForExamButton = (Button) findViewById(R.id.btngenerateforexam);
		generateForExamButton.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				String thisCode = reqCodeInput.getText().toString();
				int newRequestedCodeAmount = SellsActivity.this.prefs.getInt("requestedcodeamount", 0);

				try{
					int len = thisCode.length();

					if(!TextUtils.isEmpty(thisCode) && len >= 8){

						String forcedEj = "0";						

						if(thisCode.length()>8){
							forcedEj = thisCode.substring(8);
							thisCode =thisCode.substring(0, thisCode.length()-forcedEj.length());
						}

						int oriCode = Long.valueOf(thisCode).intValue();								
						Long thisInt = computeExamCode(oriCode);

						if(thisInt < 0){
							thisInt = thisInt.longValue() * -1;									
						}							

						Long mixInt = Long.valueOf(thisInt);
						Long newMixInt = mixInt;

						if(String.valueOf(mixInt).length() < 10){
							Long addedExam = Long.valueOf("4142642644");							
							// Example: a computed 123456789 becomes 12345 followed by the
							// constant's last five digits, giving 1234542644.
							newMixInt = Long.valueOf(mixInt.toString().substring(0, 5)+""+addedExam.toString().substring(5,addedExam.toString().length()));
						}

						newMixInt = ( newMixInt < 0 ) ? ( newMixInt * -1 ): newMixInt;
						generatedCodeText.setText(Html.fromHtml("<a href=\"tel://+251900000000\">"+String.valueOf(newMixInt.longValue())+"</a>"));
						// Unlike the generator, this dialog shows thisInt narrowed to int.
						SellsActivity.this.showMessage("Exam \u123d\u12eb\u132d",forcedEj +" \u12ae\u12f5 \u123d\u1320\u12cb\u120d \u12ae\u12f5 : "+thisInt.intValue() + " : "+ mixInt.toString().substring(0, 5)+"!  ");
					}else{
						SellsActivity.this.showMessage("\u1235\u1205\u1270\u1275","8+2 \u12f5\u1302\u1275 \u1218\u1206\u1295 \u12a0\u1208\u1260\u1275! ");
					}				

				}catch(Throwable e){ 
				}         

			}
		});

		// A long press on the bought count shows the requested, bought, sold and remaining counts,
		// read straight from preferences rather than from the views.
		boughtCodeAmountText.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				int boughtNumberOfCode = prefs.getInt("boughtcodeamount", 0);
				Integer thisAmoutOfCode = Integer.valueOf(prefs.getString("sells", "0"));
				int newRequestedCodeNum = prefs.getInt("requestedcodeamount", 0);
				int soldNumberOfCode = prefs.getInt("soldamount", 0);

				SellsActivity.this.showMessage("\u1235\u1208 \u130d\u12e2 \u12a5\u1293 \u123d\u12eb\u132d \u122a\u1353\u122d\u1275","\u1260\u12da\u1205 \u1240\u1295 \u1270\u1328\u121b\u122a "+String.valueOf(newRequestedCodeNum) + " \u12e8\u1218\u1238\u132b \u12a9\u1356\u1295 \u1308\u12dd\u1270\u12cb\u120d!\n \u12a5\u1235\u12a8 \u12a0\u1201\u1295 \ud83d\udc47\n\n \ud83d\udc49 \u12a8\u1270\u1320\u121b\u122a\u12cd \u130d\u12e5 \u130b\u122d "+String.valueOf(boughtNumberOfCode) + " \u12e8\u12ae\u12f5 \u12a9\u1356\u1295 \u1308\u12dd\u1270\u12cb\u120d!\n\n \ud83d\udc49 "+String.valueOf(soldNumberOfCode)+" \u12ae\u12f5 \u1238\u1320\u12cb\u120d!\n\n \ud83d\udc49 \u12a0\u1201\u1295 \u1240\u122a "+thisAmoutOfCode.toString()+" \u12e8\u1218\u1238\u132b \u12ae\u12f5 \u12a0\u1208\u12ce\u1275!   \u12a5\u1293\u1218\u1220\u130d\u1293\u1208\u1295!  " );

				return true;
			}			
		});

		// A long press on the remaining count, after confirmation, wipes the SELLS preferences and
		// closes the screen. commit writes synchronously, so the cleared file is saved before
		// finish.
		remainingSellCodesText.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int wich){
						prefs.edit().clear().commit();
						finish();
					}
				};
				SellsActivity.this.showConfirm("\u1235\u1208 \u130d\u12e2 \u12a5\u1293 \u123d\u12eb\u132d \u122a\u1353\u122d\u1275","Are you sure You want delete report?",yesListener); 
				return true;
			}			
		});

		// Hidden entries: taps on the distributor name count toward revealing the distributor
		// panel, and a long press on phoneTextView toggles the code test button.
		distributorNameText.setOnClickListener(new TapCounterListener(this));
		TextView asdTextView = (TextView) findViewById(R.id.phoneTextView);
		codeTestButton = (Button) findViewById(R.id.btncodetest);
		codeTestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SellsActivity.this.showCodeVerifyDialog();
			}
		});

		asdTextView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				SellsActivity.this.codeTestButton.setVisibility(SellsActivity.this.codeTestButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				return true;
			}			
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	} 
}
