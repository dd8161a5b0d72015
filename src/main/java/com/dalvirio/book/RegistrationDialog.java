/*
 * Shows the registration and trial dialog on top of an `ActivityHost` and keeps the trial count,
 * expiry flag and activation state in `LicenseManager.prefs`, with marker files under
 * /sdcard/Download/.newbook/temp. The constructor restores the saved state. `onCreate` then builds
 * the view, checks the trial record, fetches payment settings over Retrofit and may schedule an
 * automatic splash refresh. Buttons lead to a trial continue, manual key entry through
 * `ShortCodeDialog`, or online payment. Entered keys are matched in `onCodeAccepted` against
 * values derived from the passcode and device code. A match persists flags and opens a result
 * dialog whose button either moves on to `SecondSplashActivity` or reopens key entry.
 * `attemptCount` decides when a failed attempt closes the owner instead.
 */
package com.dalvirio.book;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.quadadex.chapaPay.MJPData;
import com.telnedex.menge.book.R;
import com.taldabex.alr.MlApp;
import com.zalsarix.chapainapppurchase.Chapa;
import com.zalsarix.chapainapppurchase.ChapaConfiguration;
import com.zalsarix.chapainapppurchase.ChapaError;
import com.zalsarix.chapainapppurchase.enums.Currency;
import com.zalsarix.chapainapppurchase.model.Customization;

import app.api.ChapaApi;
import app.license.LicenseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

/**
 * Acts as its own dismiss, click, key and short-code listener, so every button and the key-entry
 * dialog report back into this one instance.
 */
public class RegistrationDialog extends Dialog 
implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnKeyListener ,ShortCodeDialog.ShortCodeListener  {

	/**
	 * Static and overwritten by each constructor call, so it holds the activity of the most
	 * recently created dialog.
	 */
	public static Activity currentActivity;
	private ActivityHost owner;
	private DialogInterface.OnDismissListener dismissListener;
	private Handler handler;
	private int delayMs;
	private ShortCodeDialog enterKeyDialog;
	private Activity activity;
	/**
	 * Raised by one on each `showEnterKeyDialog` call; the result dialogs compare it with 2 and 3
	 * to pick their message, and `DialogButtonListener` finishes the owner once it reaches 3.
	 */
	private int attemptCount;
	public boolean fromSplash;
	private int pending;
	/**
	 * Number of trial launches used; `getRemainingTrials` subtracts it from 4 or 5, and
	 * `incrementTrial` persists it under "trialUsed".
	 */
	int trialCount; 
	private boolean expired;
	String savedHash;
	boolean registered;
	boolean initialized= false;
	/**
	 * When true the trial allowance is 5 instead of 4 (see `getTotalTrials`).
	 */
	boolean adsEnabled=false;
	private static String registrationStateKey = "registrationState";
	private ScrollView scrollView;
	public MJPData config=null;
	
	/**
	 * Order matters: `adsEnabled` and `trialCount` are set before `checkTrialExpired` reads them,
	 * and `loadState` runs last so the stored values replace the defaults set here.
	 */
	protected RegistrationDialog(ActivityHost owner, boolean fromSplash,DialogInterface.OnDismissListener listener) {
		super(owner.getActivity(),R.style.RegDlgTheme);
		this.owner = owner;
        this.attemptCount = 0;
        currentActivity=owner.getActivity();
        setOwnerActivity(currentActivity);
        this.dismissListener = listener;
        this.fromSplash = fromSplash;
        adsEnabled=LicenseManager.prefs.getBoolean("enable_ad_mob", true);
        this.pending = 0;
        this.expired = false;
        this.delayMs = 6 * 60;
        registered = false;
        trialCount=0;
        // Bound to the looper of the thread that constructs the dialog; `populateView` posts its
        // delayed scroll on it.
        handler = new Handler();
        // `trialCount` is still 0 at this point, so remaining trials are 4 or 5 and expiry here
        // depends only on whether the .thank_you marker file exists; the result is written to
        // "isExpired".
        checkTrialExpired(currentActivity);
        // Reads back "isExpired" just written above, plus the registration flag, saved hash and
        // stored trial count.
        loadState(currentActivity);
    }
	
	public final String websiteUrl = "https://www.appvendor.example/";
	final String telegramUrl="https://t.me/example_channel";
    
    /**
     * Creates the dialog without a dismiss listener, so `populateView` installs this instance's
     * own `onDismiss`.
     */
    public static RegistrationDialog create2(ActivityHost owner, boolean fromSplash) {
    	return new RegistrationDialog(owner, fromSplash,null);
    }
    
	
	
	/**
	 * Returns the cached "passcode" preference, or on first use creates and stores an eight-digit
	 * one.
	 */
	public static String getPasscode() {
		SharedPreferences prefs = LicenseManager.prefs;
		String pass = prefs.getString("passcode", "");
		if (pass.equals("")) {
			pass = "";
			// Each `nextInt(8) + 1` is a single digit from 1 to 8, so the loop always yields
			// exactly eight characters, e.g. "53172846".
			for (int i = 1; i <= 8; i++) {
				pass += (1 + new Random().nextInt(8));
			}
			String[] Token = new String[10];
			Token[0] = "3";
			Token[1] = "8";
			Token[2] = "7";
			Token[3] = "6";
			Token[4] = "5";
			Token[5] = "4";
			Token[6] = "3";
			Token[7] = "2";
			Token[8] = "1";
			Token[9] = "0";
			// Because the string is always eight long, `l` is 0 here and neither the padding nor
			// the fallback value is applied.
			int l = 8 - pass.length();
			if (l > 0)
				for (int i = 0; i < l; i++)
					pass += Token[i];
			else if (l < 0)
				pass = "13261403";
			// `apply` writes asynchronously, but the in-memory preferences already return the new
			// value to later calls in the same process.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("passcode", pass);
			editor.apply();
			return pass;
		}
		return pass;
	}
	
	/**
	 * Builds and caches under "tendigitpasscode" the passcode followed by the last two digits of
	 * the version code.
	 */
	public static String getTenDigitPasscode(Context c) {
		SharedPreferences prefs = LicenseManager.prefs;
		String pass = prefs.getString("tendigitpasscode", "");
		// Only the last two characters are kept when the code has three or more, e.g. "145"
		// becomes "45"; a shorter code such as "7" is used whole.
		String verName =LicenseManager.getVersionCode(c);
		if(verName.length()>=3) {
			verName=verName.substring(verName.length()-2);
		}
		if (pass.equals("")) {
			pass = getPasscode();
			for (int i = 1; i <= 2; i++) {
			}
			String ver=verName;
			// `Integer.valueOf` throws `NumberFormatException` if the trimmed version string is
			// not numeric, and that propagates to the caller.
			int v=Integer.valueOf(ver);
			v=v+60;
			ver=String.valueOf(v);
			pass += ver;
			String[] Token = new String[10];
			Token[0] = "3";
			Token[1] = "8";
			Token[2] = "7";
			Token[3] = "6";
			Token[4] = "5";
			Token[5] = "4";
			Token[6] = "3";
			Token[7] = "2";
			Token[8] = "1";
			Token[9] = "0";
			int l = 10 - pass.length();
			if (l > 0)
				for (int i = 0; i < l; i++)
					pass += Token[i];
			else if (l < 0) {
				pass = getPasscode();
			}
			// The stored value is the passcode followed by the last version digits
			pass=getPasscode()+verName;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("tendigitpasscode", pass);
			editor.apply();
			return pass;
		}
		return pass;
	}

	/**
	 * Needs `activity`, which is only set in `onCreate`, so it must not be used before the dialog
	 * has been created.
	 */
	private void showHint(String hint) {
		AlertDialog dlg;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Hint");
		builder.setMessage(hint);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		dlg = builder.create();
		dlg.show();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}	
	/**
	 * Used only when no external dismiss listener was supplied; an expired trial then ends the
	 * owner activity with `RESULT_OK`.
	 */
	@Override public void onDismiss(DialogInterface dialog) {
		if (isExpired()) {
			getOwnerActivity().setResult(Activity.RESULT_OK);
			getOwnerActivity().finish();
		}
	}
	
		
    @Override
    public void onClick(View v) {
			// Every branch catches `Throwable` and shows its message as a toast, so button
			// failures never propagate out of the click handler.
			switch (v.getId()) {
			case R.id.buy_btn:
				try {
					owner.refresh();
				} catch (Throwable ex) {
					showToast(activity, ex.getMessage());
				}
				break;
			case R.id.enter_key_btn:
				try {
					showEnterKeyDialog();
				} catch (Throwable ex) {
					showToast(activity, ex.getMessage());
				}

				break;
            case R.id.continue_btn:
            	// An expired trial blocks continuing and shows the expired dialog instead.
            	if (isExpired()) {
            		showExpiredDialog();
        		}else {
            		try {
            			// Uses one trial, which persists the new count to preferences and to the
            			// .trrecord.txt file before the next screen starts.
            			incrementTrial(trialCount, 1);
            			owner.startScreen(SecondSplashActivity.class);
            			closeDialog();
            			// Computed after the increment, so with ads enabled and one earlier use
            			// the toast reads "Left : 3".
            			showToast(getContext(), "Left : " + getRemainingTrials());
            		} catch (Throwable ex) {
            			showToast(activity, ex.getMessage());
            		}
        		}
				break;
            case R.id.activate_online_btn:
				// Any throwable from these three calls is reported as a toast rather than starting
				// the payment.
				try {
					Chapa.getInstance();
					activity.getResources().getString(R.string.my_sec_api_key);
	                LicenseManager.startPayment(activity,SplashActivity.class, true);
				} catch (Throwable ex) {
					showToast(activity, ex.getMessage());
				}
            	
				break;
			default:
				break;
			}
    }
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before `populateView`, because `applyTypeface` and the button handlers rely on
        // `activity` being non-null.
        this.activity = getOwnerActivity();
        View view = LayoutInflater.from(getOwnerActivity()).inflate(R.layout.registration_p, null);
        populateView(view, false);
        // Requests storage permissions and may mark the trial expired before the network fetch
        // below starts.
        initTrialRecord();
        // Asynchronous; results arrive later on the main thread through the callbacks in
        // `fetchConfig`.
        fetchConfig();
       scheduleAutoDismiss();
    }
    
    private void populateView(View view, boolean furtherChargeInfo) {
    	
        // A listener supplied by the caller replaces this class's own `onDismiss`, so the
        // finish-on-expiry behaviour then applies only if the caller provides it.
        if (dismissListener != null) {
        	this.setOnDismissListener(dismissListener);
        } else {
        	this.setOnDismissListener(this);
        }

		String versionName=LicenseManager.getVersionName(currentActivity);
		String price=getOwnerActivity().getResources().getString(R.string.app_price);

    	// Combines escaped Unicode text with the version name and the price resource; the anchors
    	// become clickable once `LinkMovementMethod` is set below.
    	Spanned span = Html.fromHtml("<b>\u1235\u1208 <font size=\"16\" color=\"red\">Zeta \u12e8\u12a2\u1275\u12ee\u1335\u12eb \u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1218\u121b\u122a\u12eb \u121b\u1295\u12cb\u120d</font> (Ver. "
				+ versionName + ")</b>" + "<br><br>"
				+ "\uD83D\uDC49 \u1260\u134c\u12f0\u122b\u120d \u1275\u122b\u1295\u1235\u1356\u122d\u1275 \u1263\u1208\u1235\u120d\u1323\u1295 \u1218\u1218\u122a\u12eb \u1218\u1220\u1228\u1275 \u12e8\u1270\u12d8\u130b\u1300 \u1290\u12cd<br><br>"
				+ "\uD83D\uDC49 \u1235\u1208 \u1218\u12aa\u1293\u121d \u1206\u1290 \u1235\u1208 \u1218\u1295\u1303 \u134d\u1243\u12f5 \u1219\u1209 \u1275\u121d\u1205\u122d\u1276\u127d \u12eb\u1233\u12cd\u1243\u120d\u1362 \u1208\u12cb\u1293\u12cd \u12e8\u12ae\u121d\u1352\u12ce\u1270\u122d \u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1348\u1270\u1293 \u1260\u12f0\u1295\u1265 \u12eb\u12d8\u130b\u1303\u120d\u1362"
				+ " \uD83D\uDC49 \u1260\u12a0\u1290\u1235\u1270\u129b \u12cb\u130b \u1260 " + price
				+ " <b><i><font color=\"blue\">\u1260\u1295\u130d\u12f5 \u1263\u1295\u12ad \u12a0\u12ab\u12cd\u1295\u1275 \uD83D\uDC49 " + "<a href=\"tel://*889%23#\">1000000000000</a>"
				+ "</font></i></b> \u1260\u12a9\u120d \u1260\u1218\u130d\u12db\u1275 \u1260\u12a5\u1300\u12ce \u1263\u1208\u12cd \u1235\u120d\u12ad \u122b\u1235\u12ce\u1295 \u12a0\u120d\u1325\u1290\u12cd \u1260\u12a0\u132d\u122d \u130a\u12dc \u12cd\u1235\u1325 \u1208\u1348\u1270\u1293 \u12a5\u1295\u12f2\u12d8\u130b\u1301 \u12eb\u12f0\u122d\u130d\u12ce\u1273\u120d\u1362"
				+ " <br><br>\uD83D\uDC49 \u12e8\u1201\u1209\u1295\u121d \u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u12ab\u1273\u130e\u122a \u1275\u121d\u1205\u122d\u1276\u127d \u12e8\u12eb\u12d8 \u1290\u12cd\u1362"
				+ " (\u12a0\u1245\u122b\u1262 : \u1218\u12ab\u1292\u12ab\u120d \u12a2\u1295\u1302\u1290\u122d \u12a0\u1260\u1260)" 
				+ " <br><br>"
				+ "\uD83D\uDC49 \u1208\u1260\u1208\u1320 \u1218\u1228\u1303 \u27a1 <b>\uD83D\uDCDE <a href=\"tel://+251900000000\">(+251) 0900000000</a></b> \u120b\u12ed \u12ed\u12f0\u12cd\u1209 \u12c8\u12ed\u121d<br>\u27a1 \u2709\ufe0f \u1260 \u12a2\u121c\u120d <b><a href=\"sendto://info@appvendor.example\">info@appvendor.example</a>"
				+ "</b> \u12eb\u1208\u12ce\u1275\u1295 \u1200\u1233\u1265 \u12ed\u1343\u1349\u120d\u1295 \u12c8\u12ed\u121d"
				+ "<br>\u27a1 \u1260\u1274\u120c\u130d\u122b\u121d <b><a href=\"https://t.me/example_channel\">t.me/example_channel</a></b> \u12eb\u130d\u1299\u1295\u1362");

		TextView textView2 = (TextView)view.findViewById(R.id.textView2);
        textView2.setTextColor(Color.BLACK);
        textView2.setText(span);
        
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses on the text, so no further long-click handling runs
        // for it.
        textView2.setOnLongClickListener(new View.OnLongClickListener() {
   		 
            @Override
            public boolean onLongClick(View v) {
                    return true;
            }
     });
       
        TextView spanDays = (TextView)view.findViewById(R.id.days_left); 
		spanDays.setGravity(Gravity.LEFT);
		spanDays.setText(Html.fromHtml("<p>"
				+ "\uD83D\uDC49 "
				+ "<b><font color=" + "\"cyan\">Price (\u12cb\u130b) : </font>"
				+ " <i>" + price
				+ "</i></b></p>"));
// Same trimming as `getTenDigitPasscode`: version code "145" shows as "45".
String verName =LicenseManager.getVersionCode(currentActivity);
		if(verName.length()>=3) {
			verName=verName.substring(verName.length()-2);
		}
		spanDays.setGravity(Gravity.LEFT);
		
			// Only the prefix is upper-cased; the displayed code is the passcode, a red "M", then
			// the version digits, e.g. "53172846M45".
			spanDays.append(Html.fromHtml(("<p>" + "\uD83D\uDC49 " + "<b>Buyer Code: ").toUpperCase()
					+ "</b> <a href=" + "\"tel://+251900000000\">"
					+ getPasscode() + "<font color='red'>M</font>"+ verName+ "</a></p>"));
		String devCode=LicenseManager.getDeviceCode(getOwnerActivity());
		spanDays.append(Html.fromHtml("<p>"
				+ "\uD83D\uDC49 "
				+ "<b><font color=" + "\"cyan\">\u12e8\u12ae\u12f5 \u1218\u1320\u12e8\u1242\u12eb \u1241\u1325\u122d (ID0) : </font>"
				+ " <i>" + devCode
				+ "</i></b></p>"));
		
		spanDays.append(Html.fromHtml("<p></p><p>"
				+ "\uD83D\uDC49 "
				+ "<b><font color=" + "\"cyan\">Zeta \u12e8\u12a2\u1275\u12ec\u1335\u12eb \u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1348\u1270\u1293\u12ce\u127d \u12ab\u120b\u12c8\u1228\u12f1\u1275 : </font>"
				+ " <a href=" + "\"https://play.google.com/store/apps/details?id=com.example.driversexam\">"
				+ "Click Here And Download Drivers Exam" + "</a>"
				+ "</b></p>"));

        spanDays.setMovementMethod(LinkMovementMethod.getInstance());
        // Also stores the scroll view in `scrollView`, which the delayed runnable below
        // dereferences, so this call must stay before that post.
        applyTypeface(view);
        
        
        Button buyBtn = (Button)view.findViewById(R.id.buy_btn);
        Button enterBtn = (Button)view.findViewById(R.id.enter_key_btn);
        
        Button continueBtn = (Button)view.findViewById(R.id.continue_btn);
        Button activate_online_btn = (Button)view.findViewById(R.id.activate_online_btn);
        // Passing true hides the buy button; the buy button listener is still attached.
        if (furtherChargeInfo) {
        	buyBtn.setVisibility(View.GONE);
        }
    	buyBtn.setOnClickListener(this);
    	enterBtn.setOnClickListener(this);
    	continueBtn.setOnClickListener(this);
    	activate_online_btn.setOnClickListener(this);
        // Runs 200 ms later and scrolls halfway down by screen height, e.g. 960 px on a 1920 px
        // tall display.
        handler.postDelayed(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, MlApp.displayMetrics.heightPixels / 2);
			}
    	}, 200);
        
        setContentView(view);
    }

    /**
     * Stores `mTrialCount + conSum` as the new count, e.g. (2, 1) gives 3, in preferences with
     * synchronous `commit` and as text in the trial record file; exceptions are swallowed.
     */
    public void incrementTrial(int mTrialCount, int conSum) {
        int sum = 0;
        sum = mTrialCount + conSum;

        try {
            trialCount = sum;
            SharedPreferences prefs = LicenseManager.prefs;
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("trialUsed", trialCount);
            editor.commit();
            // Uses `activity`, so this is valid only after `onCreate`.
            writeTrialRecord(activity,String.valueOf(trialCount));
        } catch (Exception ex) {
        }
    }
    /**
     * Returns true and stores expired when no trials remain or the .thank_you marker file exists;
     * returns false and stores not-expired otherwise. Any throwable yields false with no state
     * change.
     */
    public boolean checkTrialExpired(Context mActivity) {
        File mTrialRecFile;
        
        try {
            mTrialRecFile = new File("/sdcard/Download/.newbook/temp/" + ".thank_you"
                    + ".txt");
            // The marker file makes expiry persist on shared storage independently of the
            // preference values.
            if (this.getRemainingTrials() > 0 && !mTrialRecFile.exists()) {
                setExpired(false);
                return false;
            } else {
            	
                setExpired(true);
                
                return true;
            }
        }
        catch (Throwable ex) {
        }

        return false;
    }

    /**
     * Requests storage access (request code 232), makes sure the temp directory exists, and when
     * no trials remain marks the trial expired and writes the marker file if it is not there yet.
     */
    public void initTrialRecord() {
        File mTrialRecFile;

        try {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            // The permission request is asynchronous; the file operations below run immediately
            // whether or not access has been granted yet.
            ActivityCompat.requestPermissions
            (owner.getActivity(), permissions, 232);

            mTrialRecFile = new File("/sdcard/Download/.newbook/","temp");

            if (!mTrialRecFile.exists()) {
                mTrialRecFile.mkdirs();
            }
           // Uses the `trialCount` restored by `loadState`, e.g. 4 used of 4 gives 0 and marks the
           // trial expired.
           if (this.getRemainingTrials() <= 0) {
                setExpired(true);
                mTrialRecFile = new File("/sdcard/Download/.newbook/temp/" + ".thank_you"
                        + ".txt");
                if (!mTrialRecFile.exists())
                	saveRemainingCount(activity, this.getRemainingTrials());
            }
        }
        catch (Throwable ex) {
        }
    }

    /**
     * Same as `initTrialRecord` except expiry is set and the marker written without checking
     * remaining trials.
     */
    public void ensureTrialRecord() {
        File mTrialRecFile;

        try {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions
            (owner.getActivity(), permissions, 232);

            mTrialRecFile = new File("/sdcard/Download/.newbook/","temp");

            if (!mTrialRecFile.exists()) {
                mTrialRecFile.mkdirs();
            }
                // Unconditional, unlike the `getRemainingTrials` check in `initTrialRecord`.
                setExpired(true);
                mTrialRecFile = new File("/sdcard/Download/.newbook/temp/" + ".thank_you"
                        + ".txt");
                if (!mTrialRecFile.exists())
                	saveRemainingCount(activity, this.getRemainingTrials());
        }
        catch (Throwable ex) {
        }
    }

    /**
     * Updates the field and "isExpired" together with synchronous `commit`, so a later `loadState`
     * sees the same value.
     */
    public void setExpired(boolean mExpired) {
        try {
            this.expired = mExpired;
            SharedPreferences prefs = LicenseManager.prefs;
            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("isExpired", expired);
            editor.commit();
        } catch (Exception ex) {
        }
    }
    
    public void showToast(Context c, CharSequence r) {
        Toast toast;

        toast = Toast.makeText(c, r, Toast.LENGTH_SHORT);
        toast.show();
    }

    
    /**
     * The message gains an extra escaped prefix when the .thank_you marker file exists; the single
     * button calls `owner.refresh()`.
     */
    public void showExpiredDialog() {
        AlertDialog dlgExpired;
        dlgExpired = new AlertDialog.Builder(activity).create();
        dlgExpired.setTitle("\u12e8\u1219\u12a8\u122b\u12cd \u130a\u12dc \u12a0\u120d\u124b\u120d");
        File file=new File("/sdcard/Download/.newbook/" + "temp/.thank_you"  + ".txt");
        CharSequence msg ="";
        if(file.exists()){
        	msg = "\u12a8 3 \u130a\u12dc \u1260\u120b\u12ed \u121e\u12ad\u1228\u12cd \u12a0\u12ed\u1270\u12cd\u1273\u120d "+ getContext().getResources().getText(R.string.expired_notice);
        }else {
        	msg = getContext().getResources().getText(R.string.expired_notice);
        }
        
        dlgExpired.setMessage(msg);
        dlgExpired.setButton("\u1260 SMS \u12ed\u1320\u12ed\u1241", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                owner.refresh();
            }
        });
        dlgExpired.show();
    }

    /**
     * Result dialog for the trial and advert keys; a wrong key shows the resource message while
     * `attemptCount` is below 2, and a fixed text otherwise.
     */
    public void showKeyResultDialog(boolean isCorrect) {
        AlertDialog dlgResult;
        dlgResult = new AlertDialog.Builder(activity).create();
        dlgResult.setTitle("\u1208 \u1219\u12a8\u122b \u1265\u127b");

        String msg;
        StringBuffer sb;
        
        if (isCorrect) {
            sb = new StringBuffer();
            sb.append("\u1208 \u1219\u12a8\u122b \u1265\u127b \u1220\u122d\u1270\u12cb\u120d Congratulation! ");
            sb.append("\n");
            sb.append("\n");
            sb.append("\u12ed\u1205\u1295\u1295 \u12a0\u1355\u120a\u12ac\u123d\u1295 \u1230\u1208 \u1308\u12d9\u1295 \u12a5\u1293\u1218\u1220\u130d\u1293\u1208\u1295! .");
            sb.append("\n");
            sb.append("\n");
            sb.append("\u121b\u1260\u1265 \u12ed\u1240\u1325\u1209!");
            msg = sb.toString();
        } else {
            // `attemptCount` was already raised by `showEnterKeyDialog`, so the first wrong entry
            // arrives with a value of 1.
            if (attemptCount < 2) {
                msg = getContext().getString(R.string.wrong_key_msg);
            } else {
                sb = new StringBuffer();
                sb.append("\u1208 \u1219\u12a8\u122b\u12ce! \u1265\u12d9 \u12e8\u1270\u1223\u1223\u1270 \u1241\u1325\u122e\u127d\u1295 \u121e\u12ad\u1228\u12cb\u120d\u1362");
                sb.append("\n");
                sb.append("\u1308\u12dd\u1270\u12cd \u120c\u120b \u1240\u1295 \u12ed\u121e\u12ad\u1229!");
                sb.append("\n \u12ed\u12dd\u1309\u1275!");
                msg = sb.toString();
            }
        }

        dlgResult.setMessage(msg);
        // The neutral button's label follows the same threshold, and its listener decides between
        // moving on, retrying and finishing.
        dlgResult.setButton(AlertDialog.BUTTON_NEUTRAL,
            (isCorrect) ? "\u12ed\u1240\u1325\u1209" : ((attemptCount >= 2) ? "\u12a5\u123d" : "Try Again"),
            new DialogButtonListener(this, isCorrect));
        dlgResult.show();
    }
    
    /**
     * Result dialog for full activation and for every wrong key; uses 3 as its attempt threshold,
     * which matches the limit `DialogButtonListener` uses to finish the owner.
     */
    public void showActivationResultDialog(boolean isCorrect) {
        AlertDialog dlgResult;
        dlgResult = new AlertDialog.Builder(activity).create();

        String msg;
        StringBuffer sb;
        
        if (isCorrect) {
        	dlgResult.setTitle("\u1270\u12a8\u134d\u1277\u120d");
            sb = new StringBuffer();
            sb.append("\u1260\u1275\u12ad\u12ad\u120d \u1220\u122d\u1277\u120d Congratulation! ");
            sb.append("\n");
            sb.append("\n");
            sb.append("\u12ed\u1205\u1295\u1295 \u12a0\u1355\u120a\u12ac\u123d\u1295 \u1230\u1208 \u1308\u12d9\u1295 \u12a5\u1293\u1218\u1220\u130d\u1293\u1208\u1295! .");
            sb.append("\n");
            sb.append("\n");
            sb.append("\u121b\u1295\u1260\u1265 \u12ed\u1240\u1325\u1209!");
            msg = sb.toString();
        } else {
            // With counts 1 and 2 the user sees "Try Again"; from 3 the fixed text is shown and
            // pressing the button finishes the owner.
            if (attemptCount < 3) {
            	dlgResult.setTitle("\u12a0\u120d\u1270\u12a8\u1348\u1270\u121d");
                msg = activity.getString(R.string.wrong_key_msg);
            } else {
                sb = new StringBuffer();
                sb.append("\u12ed\u1245\u122d\u1273! \u1265\u12d9 \u12e8\u1270\u1223\u1223\u1270 \u1241\u1325\u122e\u127d\u1295 \u121e\u12ad\u1228\u12cb\u120d\u1362");
                sb.append("\n");
                sb.append("\u1308\u12dd\u1270\u12cd \u120c\u120b \u1240\u1295 \u12ed\u121e\u12ad\u1229!");
                sb.append("\n \u12ed\u12dd\u1309\u1275!");
                msg = sb.toString();
            }
        }
        
        dlgResult.setMessage(msg);
        dlgResult.setButton(AlertDialog.BUTTON_NEUTRAL,
            (isCorrect) ? "\u1240\u1325\u120d" : ((attemptCount >= 3) ? "\u12a5\u123d" : "Try Again"),
            new DialogButtonListener(this, isCorrect));
        dlgResult.show();
    }
    
    /**
     * Inner class, so it reads the outer `owner` and `attemptCount` directly while closing the
     * dialog passed in.
     */
    class DialogButtonListener implements DialogInterface.OnClickListener {
    	private final RegistrationDialog dialog;
    	/**
    	 * Despite its name, this holds the `isCorrect` value passed to the constructor.
    	 */
    	private final boolean fromSplash;
    	
    	DialogButtonListener(RegistrationDialog dialog, boolean isCorrect) {
    		this.dialog = dialog;
    		this.fromSplash = isCorrect;
    	}

        public void onClick(DialogInterface dialogInterface, int i) {
        	// On success moves to `SecondSplashActivity` and dismisses; any failure is rethrown as
        	// `NoClassDefFoundError` carrying the original message.
        	if (fromSplash) {
        		try {
        			owner.startScreen(SecondSplashActivity.class);
        			dialog.closeDialog();
    			} catch (Throwable ex) {
    				throw new NoClassDefFoundError(ex.getMessage());
    			}
        	} else {
	            // Read at click time, so it reflects every attempt made so far, not the count when
	            // the dialog was built.
	            if (attemptCount >= 3) {
	            	owner.finish();
	            } else {
	            	dialog.showEnterKeyDialog();
	            }
        	}
        }
    }
    
    /**
     * Each call counts as one attempt before the key dialog opens, and replaces any earlier
     * `enterKeyDialog` reference.
     */
    public void showEnterKeyDialog() {
		addAttempts(attemptCount, 1);
		enterKeyDialog = new ShortCodeDialog(activity,LicenseManager.getDeviceCode(getOwnerActivity()), 0, this);
		enterKeyDialog.show();
	}
    
    public void closeDialog() {
    	this.dismiss();
    }
    
		/**
		 * Overwrites the .thank_you marker file; its existence, not its content, is what
		 * `checkTrialExpired`, `initTrialRecord` and `showExpiredDialog` check.
		 */
		public void writeThankYouFile(Context mActivity, String mRec) {
			File mTrialRecFile;
			try {
				mTrialRecFile = new File("/sdcard/Download/.newbook/" + "temp/.thank_you"
				+ ".txt");
				FileOutputStream out= new FileOutputStream(mTrialRecFile);
				FileWriter fw = new FileWriter(mTrialRecFile);
				fw.write(mRec);
				// `OutputStream.write(int)` writes only the low-order byte of the remaining count.
				out.write(getRemainingTrials());
				out.close();
				fw.close();
			} catch (IOException ex) {
			}
		}

		/**
		 * Creates the temp directory if needed, then replaces .trrecord.txt with the given text;
		 * I/O errors are ignored.
		 */
		private void writeTrialRecord(Context mActivity, String mRec) {
			File mTrialRecFile;
			try {
				mTrialRecFile = new File("/sdcard/Download/.newbook/" ,"temp");
				if (!mTrialRecFile.exists()) {
					mTrialRecFile.mkdirs();
				}
				mTrialRecFile = new File("/sdcard/Download/.newbook/temp/.trrecord" +  ".txt");
				FileWriter fw = new FileWriter(mTrialRecFile);
				fw.write(mRec);
				fw.close();
			} catch (IOException ex) {
			}
		}

	@Override
	public void onCodeCancelled(ShortCodeDialog dialog) {
       // Dismisses the stored `enterKeyDialog` field, not the `dialog` argument.
       enterKeyDialog.dismiss();
       enterKeyDialog = null;
	}

	@Override
	public boolean isValidCode(int selfCode, String code) {
		return code.length() == 10;
	}


	// Accepts a key that matches one of the variants built from the passcode, the device code or the stored hash
	@Override
	public void onCodeAccepted(ShortCodeDialog dialog, String code) {
		SharedPreferences.Editor editor;
		String clsn = "";
		int m = 0;
		
		
		// `parseInt` works because the passcode is always eight digits from 1 to 8, at most
		// 88888888, which fits in an int.
		String pa=getPasscode();
		m=Integer.parseInt(pa);
		String[] Token = new String[10];
		Token[0] = "3";
		Token[1] = "8";
		Token[2] = "7";
		Token[3] = "6";
		Token[4] = "9";
		Token[5] = "5";
		Token[6] = "4";
		Token[7] = "3";
		Token[8] = "2";
		Token[9] = "1"; 
		
		// The mixed number becomes one candidate key after padding below.
		m = LicenseManager.mixValue(m);
		pa=String.valueOf(m);
		
		String deviceCode=LicenseManager.getDeviceCode(getOwnerActivity());
		// Both suffixes need at least five characters in the device code, or `substring` throws;
		// `nodeCodeu` is the last five and `nodeCodeul` the last one.
		String nodeCodeu=deviceCode.substring(deviceCode.length() - 5);
		String nodeCodeul=deviceCode.substring(deviceCode.length() - 1);

		// Pads the mixed value to ten characters with leading `Token` entries, e.g. "1234567" gets
		// "387" appended to give "1234567387"; a value of ten or more digits is left unchanged.
		int l =10- pa.length();
		if (l > 0)
			for (int i =0;i<l;i++)
			pa+=Token[i];

		// For a device code ending in "A1B2C", this gives "C2644A1B2C".
		clsn=nodeCodeul+"2644"+nodeCodeu;
		String foure=new StringBuffer().append("82605").append(nodeCodeu).toString();
		String fourd=new StringBuffer().append("58260").append(nodeCodeu).toString();
		String fourf=new StringBuffer().append("42644").append(nodeCodeu).toString();
		// This candidate contains a hyphen, so it is eleven characters long.
		String fourl=new StringBuffer().append(nodeCodeul).append("2644-").append(nodeCodeu).toString();
		
		// Falls back to "32644" plus the five-character suffix when no stored value of at least
		// ten characters exists under "hash".
		String hash = LicenseManager.prefs.getString("hash", null);
        if(hash==null||hash.length()<10){
        	hash=new StringBuffer().append("32644").append(nodeCodeu).toString();
        }
        // A key matching any one candidate is accepted; the branches below then classify it by
        // substring.
        boolean ck =(code.equals(clsn)||code.equals(fourf)||code.equals(pa)||code.equals(foure)||code.equals(hash)||code.equals(fourd)||code.equals(fourl));
      
			if (ck ) {
				// Substring tests run in this order, so any accepted key that contains "82605" is
				// treated as a trial key, even one built from the passcode.
				if (code.contains("82605")) {
					editor = LicenseManager.prefs.edit();
				    editor.putBoolean("IsTrial", true).commit();
				    showKeyResultDialog(true);
				}else if (code.contains("58260")) {
					editor = LicenseManager.prefs.edit();
				    editor.putBoolean("IsAdvert", true).commit();
				    showKeyResultDialog(true);
				}else {
					editor = LicenseManager.prefs.edit();
					editor.putBoolean("isUserAuthenticated", true).commit();
					editor = LicenseManager.prefs.edit();
					editor.putBoolean("enable_ad_mob", false).commit();
					saveRegistrationState(true);
					saveHash(code);
					showActivationResultDialog(true);
					// Closes the key-entry dialog only on full activation; the trial and advert
					// branches leave it open.
					this.onCodeCancelled(dialog);
				}
			} else {
			    // The entry is cleared so the user can retry in the same dialog.
			    showActivationResultDialog(false);
				dialog.clearInput();
			}
	}
	
    @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Back or Enter closes the dialog and consumes the event; other keys pass through.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)
    		|| (KeyEvent.KEYCODE_ENTER == keyCode)) {
    		closeDialog();
    		return true;
    	}
    	return false;
    }
    
    /**
     * Can go negative if more trials were recorded than allowed, e.g. 4 allowed and 5 used gives
     * -1, which every check treats as expired.
     */
    public int getRemainingTrials() {
      
       return getTotalTrials() - this.getTrialUsed();
    }
    
    public int getTotalTrials() {
       if(adsEnabled)
    	   return 5;
       return 4;
    }

    public int getTrialUsed() {
			return trialCount;
    }

    public boolean isExpired() {
			if (expired) {
				return true;
			}
			return false;
    }

    public void saveRemainingCount(Context mActivity, int mCount) {
            this.writeThankYouFile(mActivity, String.valueOf(mCount));
    }

    /**
     * Reads its four fields from preferences; a failure leaves whatever values they already had.
     */
    public void loadState(Context mActivity) {
			try {
				SharedPreferences settings = LicenseManager.prefs;

				// The activation state is stored by `saveRegistrationState` under this key.
				registered = settings.getBoolean(registrationStateKey, false);
				expired = settings.getBoolean("isExpired", false);
				savedHash = settings.getString("hashs", null);
				trialCount = settings.getInt("trialUsed", 0);
			} catch (Exception ex) { }
    }
    /**
     * Loads the asset font and applies it to TextViews exactly two LinearLayout levels inside the
     * scroll view and to the direct TextView children of the second layout; it also captures
     * `scrollView` as a side effect.
     */
    public void applyTypeface(View v) {
        Typeface font = Typeface.createFromAsset(activity.getAssets(),"fonts/efonts.ttf");
        ScrollView viewGroup = (ScrollView) v.findViewById(R.id.registrationsScrollView1);
        this.scrollView = viewGroup;
        // Views nested at other depths keep their default typeface.
        int childCount = viewGroup.getChildCount();

          for (int i = 0; i < childCount; i++) {
          	if(viewGroup.getChildAt(i) instanceof LinearLayout) {

          		LinearLayout linearLayout=(LinearLayout) viewGroup.getChildAt(i);
            	for (int j=0;j<linearLayout.getChildCount();j++) {
            		
            		if(linearLayout.getChildAt(j) instanceof LinearLayout) {

            			LinearLayout linearLayout2=(LinearLayout) linearLayout.getChildAt(j);

            			for (int k=0;k<linearLayout2.getChildCount();k++) {

            				if(linearLayout2.getChildAt(k)instanceof TextView){
            					((TextView) linearLayout2.getChildAt(k)).setTypeface(font);
            				}
            			}
            		}
            	}
            }
        }
        // The outer loop repeats the inner pass once per child, applying the same font each time.
        LinearLayout viewLinear = (LinearLayout) v.findViewById(R.id.registrationpLinearLayout2);
        int count = viewLinear.getChildCount();

          for (int i = 0; i < count; i++) {

              for (int j = 0; j < viewLinear.getChildCount(); j++) {
              if(viewLinear.getChildAt(j) instanceof TextView) {
              	((TextView) viewLinear.getChildAt(j)).setTypeface(font);
              }
            }
        }

    }

    /**
     * Only when splash skipping is on and the splash activity is still alive, refreshes that
     * activity 2000 ms later on the main thread; errors appear as a toast.
     */
    public void scheduleAutoDismiss() {
        try {

            // The checks are short-circuited, so `getSplashActivity` is never called on a null
            // `owner`.
            if (SplashActivity.skipSplash && owner != null
                    && owner.getSplashActivity() != null
                    && !owner.getSplashActivity().isFinishing()
                    && !owner.getSplashActivity().isDestroyed()) {

                Runnable runnable = () -> dismissOwner();
                // Posted to the main looper so `dismissOwner` runs on the UI thread whatever
                // thread `onCreate` ran on.
                new Handler(Looper.getMainLooper()).postDelayed(runnable, 2000);

            }
        } catch (Exception e) {
            showToast(activity,"Error : "+e.getMessage());
        }
    }
    
    private void dismissOwner() {
        owner.getSplashActivity().refresh();
    }

	
	/**
	 * Fetches the live payment settings; the callback executor posts results to the main looper,
	 * which the toasts and dialogs in the callbacks rely on.
	 */
	private void fetchConfig() {
        Call<MJPData> client = new Retrofit.Builder()
                .baseUrl("https://www.appvendor.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ChapaApi.class).getLiveData();

		// `enqueue` runs the request off the UI thread and returns at once.
		client.enqueue(new Callback<MJPData>() {
			@Override
			public void onFailure(Call<MJPData> call, Throwable t) {
				String check = "No network connection! Check network!";
				// Failures are classified by text: messages mentioning "resolve" are reported as
				// no network, ones mentioning "timeout" as a timeout, and anything else as both a
				// hint dialog and a toast.
				if(t.toString().toLowerCase().contains("resolve")) {
					showToast(activity, check);
				}else if(t.toString().toLowerCase().contains("timeout")){
					check = "Connection timeout! Back and try again!";
					showToast(activity, check);
				}else {
					showHint("Error : " + t.toString());
					showToast(activity, "Error : " + t.toString());
				}
			}

			@Override
			public void onResponse(Call<MJPData> call, Response<MJPData> response) {
				// A successful status with a null body does nothing and shows no message.
				if (response.isSuccessful()) {
					config = response.body();
					// Only the key and amount come from the server; currency, callback address and
					// customization are fixed in the code below.
					if(config!=null){
						showToast(activity, "Successfully Connected! You Can Continue!");
						try {
							ChapaConfiguration chapaConfiguration = new ChapaConfiguration();
							String secratKey = config.getSecrateKey();
							double price = config.getAmount();
							config.getCurrency();
							config.getCustomization().getTitle();
							config.getCustomization().getDescription();
							config.getCustomization().getLogo();
							chapaConfiguration.setKey(secratKey);
							chapaConfiguration.setAppPrice(price);
							chapaConfiguration.setCurrency(Currency.ETB);
							chapaConfiguration.showPaymentError(true);
							chapaConfiguration.setCallbackUrl("https://appvendor.example");
							Customization custom = new Customization(
									"ZETA ETHIOPIAN DRIVERS BOOK",
									"ZETA APPLICATION PURCHESE ",
									"logo-url"
							);
							chapaConfiguration.setCustomization(custom);
							// Skipped once the user is authenticated, so activated installs never
							// initialise the payment library.
							if(!LicenseManager.isUserAuthenticated())
							Chapa.init(activity, chapaConfiguration);
						} catch (ChapaError e) {
							Toast.makeText(getOwnerActivity(), "Config Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
				}
				} else {
						// Non-2xx responses only toast the status code; `config` still holds the
						// null or unparsed body assigned above.
						showToast(activity, "Request failed with code: " + response.code());
				}
			}
		});
	}

	/**
	 * Stores the sum as the new attempt count, e.g. (2, 1) gives 3.
	 */
	public void addAttempts(int ticketAttempts,  int ticketTrials) {
		int sum = ticketAttempts + ticketTrials;
		try {
			this.attemptCount = sum;
		} catch (Exception ex) {
		}
	}


	/**
	 * Writes the activation flag under `registrationStateKey` with synchronous `commit`;
	 * `loadState` reads the same key.
	 */
	public void saveRegistrationState(boolean registered) {
		try {
			SharedPreferences prefs = LicenseManager.prefs;
			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean(registrationStateKey, registered);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores the accepted key under "hashs", which `loadState` reads into `savedHash`;
	 * `onCodeAccepted` reads the separate "hash" key.
	 */
	public void saveHash(String mHash) {
		try {
			this.savedHash = mHash;
			SharedPreferences prefs = LicenseManager.prefs;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("hashs", mHash);
			editor.commit();
		} catch (Exception ex) {
		}
}
}
