/*
 * Manages the app's trial and purchase state, all kept in the static SharedPreferences field
 * prefs, which must be assigned before any method that reads or writes it. A trial-use count is
 * mirrored to files in a hidden folder under public Downloads, and an expired flag is also stored.
 * A numeric device code is derived from Build properties, the radio version or Android ID, and the
 * package version. Payment runs through the Chapa SDK: initChapa configures it, startPayment
 * launches it, and success marks the user authenticated. Smaller helpers style views, build dial
 * and SMS intents, and format durations.
 */
package app.license;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnedex.menge.book.R;
import com.zalsarix.chapainapppurchase.Chapa;
import com.zalsarix.chapainapppurchase.ChapaConfiguration;
import com.zalsarix.chapainapppurchase.ChapaError;
import com.zalsarix.chapainapppurchase.enums.Currency;
import com.zalsarix.chapainapppurchase.interfaces.ChapaPaymentCallback;
import com.zalsarix.chapainapppurchase.model.Customization;
import com.zalsarix.chapainapppurchase.payment_type.AppPayment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class LicenseManager {
	public static String warningTitle = "ቀጥል";
	public static String dialogTitle = "መልዕክት ላክ";
	/**
	 * HTML markup with a tel: link, so it needs a view that renders HTML to be clickable.
	 */
	public static String contactMessage = "ለመረጃ ✆ <a href=\"tel://+251900000000\">0900000000</a>";
	public static SharedPreferences prefs;
	/**
	 * Default duration; formatDuration(100000) gives "00:01:40".
	 */
	public static long durationMillis = 100000;
	public static String[] symbols = {"ሀ","ለ","ሐ","መ"};

	
	/**
	 * Sets the expired flag on every call, but writes the trial record only when the thank-you
	 * file is absent. Any failure is swallowed.
	 */
	public static void prepareStorage(Context context) {
		try {
			File durunFolder = new File("/sdcard/Download/.newbook/", "temp");
			if (!durunFolder.exists()) {
				durunFolder.mkdirs();
			}
			setExpired(true);		
				
			File thankYou = new File("/sdcard/Download/.newbook/temp/.thank_you.txt");
			if(!thankYou.exists()) {
				String value = getTrialUsed()+"";
				writeTrialRecord(context, value);	            	
			}
		} catch (Throwable t) {
		}
	}
	
	
	/**
	 * commit() writes synchronously, so a following isExpired() sees the new value. If prefs is
	 * null, the exception is caught and nothing is stored.
	 */
	public static void setExpired(boolean expired) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isExpired", expired);
			editor.commit();
		} catch (Exception e) {
		}
	}
	
	public static void styleStatusView(TextView tv, String value, boolean ok) {
		tv.setText(value);
		if (ok) {
			tv.setBackgroundColor(Color.GREEN);
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextColor(Color.RED);
		}
	}
	
	public static void showFieldError(EditText field, String message) {
		// Build.VERSION.SDK is the API level as a string; the inline error is set only on level 10
		// and above.
		int value = Integer.parseInt(Build.VERSION.SDK);  
		if (value >= 10) {  			
			field.setError(message);
		}
	}
	
	/**
	 * A null class does nothing. The launch is posted to the main looper 2500 ms later. CLEAR_TASK
	 * together with NEW_TASK makes the new activity the only one in its task, and NEW_TASK allows
	 * a non-activity context.
	 */
	public static void launchActivityDelayed(final Context context, final Class<? extends Activity> activityClass) {
		if (activityClass != null) {
			try {
				final Intent intent = new Intent(context, activityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				new Handler(Looper.getMainLooper()).postDelayed(() -> launchIntent(context, intent), 2500);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}

	private static void launchIntent(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public static void writeFile(Context context, String data, String filename )
	{
		try {
			File file = new File("/sdcard/Download/.newbook/" + filename);
			File folder = new File("/sdcard/Download/.newbook/");

			if(!folder.exists())
				folder.mkdirs();
			
			// Both branches are identical, so each call replaces the file's contents with a
			// newline followed by data.
			if(file.exists())
			{
			    FileOutputStream out = new FileOutputStream(file);
			    FileWriter fileWriter = new FileWriter(file);
			    fileWriter.append("\n");
			    fileWriter.write(data);
			    out.close();
			
			    fileWriter.close();
			}
			else
			{
			    FileOutputStream out = new FileOutputStream(file);
			    FileWriter fileWriter = new FileWriter(file);
			    fileWriter.append("\n");
			    fileWriter.write(data);
			    out.close();
			
			    fileWriter.close();
			}

		} catch (IOException e) {

		}


	}
	public static void writeTrialRecord(Context context, String value) 
	{
		try {
			File durunFolder = new File("/sdcard/Download/.newbook/", "temp");
			if(!durunFolder.exists()) {
				durunFolder.mkdirs();
			}
			// FileWriter without append mode overwrites, so the file holds only the latest value.
			File trialrecFile = new File("/sdcard/Download/.newbook/temp/.trrecord.txt");   
			FileWriter writer = new FileWriter(trialrecFile); 
			writer.write(value);
			writer.close();
		} catch(IOException ioe) {
			
		}
	}
	
	public static int readTrialUsed() {
		return prefs.getInt("trialUsed", 0);
	}

	public static int getTrialUsed() {
		return prefs.getInt("trialUsed", 0);
		
	}
	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		String androidId = null;
		String tmpId = Settings.Secure.getString(context.getContentResolver(), 
            Settings.Secure.ANDROID_ID); 
		// A match with this fixed ID makes the method return null instead of the ID.
		if (!tmpId.equals("9774d56d682e549c"))
			androidId = tmpId;
		return androidId;
	}
	public static String getHardwareId(Context context) {
		long time = System.currentTimeMillis();
		// "35" followed by one digit per Build field, that field's length mod 10, giving 14
		// digits; a BOARD of length 12 contributes "2".
		String machineGrowth = "35" +

		Build.BOARD.length() % 10 +
		Build.BRAND.length() % 10 +
		Build.DEVICE.length() % 10 +
		Build.DISPLAY.length() % 10 +
		Build.HOST.length() % 10 +
		Build.ID.length() % 10 +
		Build.MANUFACTURER.length() % 10 +
		Build.MODEL.length() % 10 +
		Build.PRODUCT.length() % 10 +
		Build.TAGS.length() % 10 +
		Build.TYPE.length() % 10 +
		Build.USER.length() % 10 ;

		String androId;
		String radioVersion = Build.getRadioVersion();
		if(radioVersion == null) {
			
			androId = getBuildFingerprint();
			
		}
		else {
			androId = radioVersion;
		}
		
		// The two hash codes become the UUID's high and low halves, so equal Build data gives an
		// equal UUID.
		UUID uuid = new UUID(machineGrowth.hashCode(), androId.hashCode());
		return digitsOnly(hexToInt(uuid.toString()) +"");
		
	}
	public static int hexToInt(String s) {  
	    int h = 0;  
	    String hex = "0123456789ABCDEF";  
	    s = s.toUpperCase();
	    for (int i = 0; i < s.length(); i++) {  
	        char ch = s.charAt(i);
	        // int arithmetic wraps on long input, so the result can be negative. digitsOnly later
	        // drops the minus sign.
	        h = h * 16 + hex.indexOf(ch);
	    }  
	  
	    return h;  
	} 
   
    public static String getDeviceCode(Activity context) {
		return buildDeviceId(context);
	}
	/**
	 * The smsto: URI selects the recipient and the sms_body extra pre-fills the text. NEW_TASK
	 * lets a non-activity context start it.
	 */
	public static Intent createSmsIntent(String number, String message) {
		Uri toUri = Uri.parse("smsto:" + number);
    	Intent message_intent = new Intent(Intent.ACTION_SENDTO, toUri);
    	message_intent.putExtra("sms_body", message);
    	message_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return message_intent;
	}
    public static void sendSms(Context context, String number, String message) {
    	Intent message_intent = createSmsIntent(number, message);
    	context.startActivity(message_intent);
    }
    public static void startPayment(Context context, Class<? extends Activity> intentClass, boolean resetPricePoints) {
		try {
			Chapa chapa = Chapa.getInstance();
			// Guards against payment when initChapa was not run or had no key; a toast is shown
			// instead.
			if (Chapa.getConfiguration() == null || Chapa.getConfiguration().getKey().isEmpty()) {
				Toast.makeText(context, "No Network initializing Error", Toast.LENGTH_LONG).show();
				return;
			}
			double price = Chapa.getConfiguration().getAppPrice();
			AppPayment payment = new AppPayment(context, price, "Standard", intentClass);
			chapa.pay(context, payment, new ChapaPaymentCallback<AppPayment>() {
				@Override
				public void onSuccess(String txRef, AppPayment paymentType) {
					// On success, the authenticated flag is set and the ad flag is cleared, each
					// by its own synchronous commit.
					prefs.edit().putBoolean("isUserAuthenticated", true).commit();
					prefs.edit().putBoolean("enable_ad_mob", false).commit();
					Toast.makeText(context, "Payment Success, tx-ref : " + txRef, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancel() {
					Toast.makeText(context, "Payment Canceled", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(ChapaError e) {
					Toast.makeText(context, "Payment Fail  : " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}, resetPricePoints);
		}catch (ChapaError e){
			Toast.makeText(context, "Network Ertor  : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Fixes the price at 299.0 ETB. Chapa.init runs only for users not yet authenticated, so a
	 * paid user skips SDK setup on later starts.
	 */
	public static void initChapa(Context context) {
		try {
			ChapaConfiguration config = new ChapaConfiguration();
			config.setKey(context.getResources().getString(R.string.my_sec_api_key));
			config.setAppPrice(299.0);
			config.setCurrency(Currency.ETB);
			config.showPaymentError(true);
			config.setCallbackUrl("https://payments.example");
			config.setCustomization(new Customization("ACME AMHARIC DRIVERS BOOK", "ACME APPLICATION PURCHES ", "logo-url"));
			if (!isUserAuthenticated())
				Chapa.init(context, config);
		}catch (ChapaError error){
			Toast.makeText(context, "Config Error : "+error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	public static boolean isExpired() {
		return prefs.getBoolean("isExpired", false);
	}
	public static boolean isUserAuthenticated() {
		return prefs.getBoolean("isUserAuthenticated", false);
	}
	public static void dial(Context context, String number) {
    	context.getApplicationContext().startActivity(createDialIntent(number));
    }
	// Version code suffix + version name + hash of build properties, digits only.
	public static String buildDeviceId(Context context) {
		long time = System.currentTimeMillis();
		String machineGrowth = "35" +

		Build.BOARD.length() % 10 +
		Build.BRAND.length() % 10 +
		Build.DEVICE.length() % 10 +
		Build.DISPLAY.length() % 10 +
		Build.HOST.length() % 10 +
		Build.ID.length() % 10 +
		Build.MANUFACTURER.length() % 10 +
		Build.MODEL.length() % 10 +
		Build.PRODUCT.length() % 10 +
		Build.TAGS.length() % 10 +
		Build.TYPE.length() % 10 +
		Build.USER.length() % 10 ;

		String androId;
		String radioVersion = Build.getRadioVersion();
		// Unlike getHardwareId, which falls back to getBuildFingerprint, this falls back to the
		// Android ID.
		if(radioVersion == null) {
			androId = getAndroidId(context);
		}
		else {
			androId = radioVersion;
		}
		UUID uuid = new UUID(machineGrowth.hashCode(), androId.hashCode());
		String device_id = uuid.toString();
		String ver = getVersionName(context);
		String verCode = getVersionCode(context);
		// Keeps the last two digits of the version code and adds 60; version code 148 gives "48",
		// then "108". The fallback "4.48" gives the same result.
		verCode = verCode.substring(verCode.length() - 2);
		verCode = (Integer.valueOf(verCode) + 60) + "";		
		return digitsOnly(verCode+ver+hexToInt(device_id));
	}
	
	
	/**
	 * Returns "" for null input. Indices at or past the end are skipped, and only letters, digits,
	 * '_' and '-' are kept. For example, "a.bc" with indices 1, 2, 9 gives "b".
	 */
	public static String pickIndexedChars(String s1, int... indices) {
		StringBuilder result = new StringBuilder();
		
		Pattern pattern = Pattern.compile("[a-zA-Z0-9_-]");

		if (s1 != null) {
	    int s1_length = s1.length();

	    for (int i = 0; i < indices.length; i++) {
	      if (indices[i] < s1_length) {
					String matcher = Character.toString(s1.charAt(indices[i]));
					if(pattern.matcher(matcher).matches())
						result.append(s1.charAt(indices[i]));
		        }
	    	}
	   	}

		return result.toString();
  	}

	public static String getBuildFingerprint() {
        // Each part has at most as many characters as indices, so the result has at most 14
        // characters.
        String part1 = pickIndexedChars(Build.BOARD, 1, 3, 5);
        String part2 = pickIndexedChars(Build.BRAND, 3, 7, 5);
        String part3 = pickIndexedChars(Build.CPU_ABI, 1, 3, 2, 9);
        String part4 = pickIndexedChars(Build.MODEL, 1, 6, 2, 7);
        String result = part1 + part2 + part3+ part4;
		return result;

    }
    
	public static Integer mixValue(int value) {
		
		// Integer division throughout; value 2 gives 4 + 27 + 57 = 88.
		return Math.abs(value*value + 54/value + value*114/4);
	}
	public static Intent createDialIntent(String number) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	}
    // One-at-a-time hash, reduced to 12 bits.
    public static short computeChecksum(String str) {
    	// A null input yields 0; an empty string also ends at 0 because no bits are ever set.
    	if (str == null) return 0;
        long sum = 0;
        
        for (int i = 0; i < str.length(); i++) {
            long tmp = (sum + (int) str.charAt(i)) & 0xffffffffL;
            tmp = (tmp + ((tmp << 10) & 0xffffffffL)) & 0xffffffffL;
            sum = (tmp ^ (((long) tmp >> 6) & 0xffffffffL));
        }

        long tmp = (sum + ((sum << 3) & 0xffffffffL)) & 0xffffffffL;
        sum = (tmp ^ ((tmp >> 11) & 0xffffffffL));
        // Masking with 0xfff keeps 12 bits, so the result is in 0..4095 and fits a short without
        // going negative.
        tmp = (sum + (sum << 15) & 0xffffffffL) & 0xfffL;
       
	    return (short) tmp;
    }
    public static String digitsOnly(String txt) {
    	StringBuffer sb = new StringBuffer();
        for (int i=0; i<txt.length(); i++ ) {
            char chr = txt.charAt(i);
            // Keeps only the ASCII digits '0' to '9' (codes 48 to 57); "-12a3" becomes "123".
            if (chr > 47 && chr < 58) sb.append(chr);
        }
        return sb.toString();
    }
    public static int hashDigits(String input) {
        int output = 0;
        // An empty input gives 0 without hashing; otherwise non-digits are removed first, so
        // "a1b2" hashes the same as "12".
        if ( input.length( ) > 0 ) output = (int) computeChecksum( digitsOnly( input ) );
        return output;
    }
    public static String formatDuration(long value) {
    	// Minutes and seconds are taken modulo 60, while hours are not capped, so 90000000 ms
    	// gives "25:00:00".
    	String durationString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(value),
				    			TimeUnit.MILLISECONDS.toMinutes(value) % TimeUnit.HOURS.toMinutes(1),
				    			TimeUnit.MILLISECONDS.toSeconds(value) % TimeUnit.MINUTES.toSeconds(1));
		return durationString;

    }
	public static String getVersionCode(Context context) {
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);;
			String version= String.valueOf(pkgInfo.versionCode);
			return version;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// The same fallback string is used for both code and name when the package lookup
			// fails.
			return "4.48";
		}
	}
	public static String getVersionName(Context context) {
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);;
			String version= String.valueOf(pkgInfo.versionName);
			return version;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return "4.48";
		}
	}
}
