/*
 * Holds process-wide reader state in static fields and sets up shared helpers when the application
 * starts. The constructor publishes the instance. onCreate hands the application context to
 * MessageManager and a package-named preferences file to LicenseManager, sets the locale to "am",
 * and records memory and display metrics. Text lookups and page updates are forwarded to the
 * reader activity registered through setActivity, so that activity must be set before those calls.
 * Every configuration change puts the language back to "am".
 */
package com.taldabex.alr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.license.LicenseManager;
import app.license.LocaleHelper;
import app.license.MessageManager;

import java.util.Locale;

public class MlApp extends Application {
	/**
	 * Set in the constructor so other classes can reach the application object;
	 * MlReader3TreeContent, for example, reads getTotalLength through it.
	 */
	public static MlApp instance;
	public static DisplayMetrics displayMetrics;
	public static Context appContext;
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	public static int currentPosition = 0;
	public static int totalLength = 0;
	private static int loadCount = 0;
	static public int maxMemoryMb = 0;
	public static int lastIndex = -1;
	public static boolean isReady = false;
	public static boolean highlightEnabled = false;
	public static boolean isLocked = false;
	static public double scale = 0;
	static public MlReader3Activity readerActivity;
	static public int startIndex = 0;
	static public int endIndex = 0;
	static public int pageSize = 10;
	static public float textSize = 25f;
	public static Resources resources;

	public MlApp() {
		super();
		instance = this;
		loadCount = 0;
		highlightEnabled = false;
	}

	private Locale parseLocale(String languageCode) {
		// Splits on hyphens: "am" gives Locale("am"), "pt-BR" gives Locale("pt","BR"), and three
		// parts become language, country and variant.
		String[] languageArgs = languageCode.split("-");
		if (languageArgs==null)
			return new Locale("am");
		if (languageArgs.length == 1)
			return new Locale(languageCode);
		if (languageArgs.length == 2)
			return new Locale(languageArgs[0], languageArgs[1]);
		if (languageArgs.length == 3)
			return new Locale(languageArgs[0], languageArgs[1], languageArgs[2]);

		// Four or more parts, e.g. "a-b-c-d", show an error toast and fall back to English.
		StringBuffer sb = new StringBuffer();
		sb.append("languageCode contains ");
		sb.append(languageArgs.length);
		sb.append(" parts. Expected 1, 2 or 3");
		Toast.makeText(this, "Error :"+sb.toString(), Toast.LENGTH_LONG).show();
		return new Locale("en");
	}
	public static int getLoadCount() {
		return loadCount;
	}

	static public void setActivity(MlReader3Activity activity) {
		readerActivity = activity;
	}

	public int getTotalLength() { return totalLength; }

	public String readText(int startIndex, int endIndex) {
		return fetchText(startIndex, endIndex);
	}


	/**
	 * The text comes from the adapter of readerActivity's contents list; until that adapter is
	 * set, the placeholder string is returned.
	 */
	public String fetchText(int startIndex, int endIndex) {
		FileListAdapter adapter = (FileListAdapter)readerActivity.contentsList.getAdapter();
		return adapter == null ? "Wait Not Yet Loaded" : adapter.formatLabel(startIndex, endIndex, 4);
	}

	/**
	 * Passes the page along with totalLength so the reader activity can update its title.
	 */
	public void	gotoPage(int page)
	{
		readerActivity.updateTitle(page, totalLength);
	}
	public void setLanguage(final String languageCode) {
		// An empty code leaves the current locale unchanged.
		if(languageCode.length()==0) return;
		final Resources res = getBaseContext().getResources();
		applyLocale(languageCode, res);
	}

	/**
	 * Sets both the JVM default locale and the resources configuration, so strings loaded from
	 * resources afterwards use the parsed locale.
	 */
	public void applyLocale(String languageCode, final Resources res) {
		Locale locale = parseLocale(languageCode);
		Locale.setDefault(locale);
		final Configuration conf = new Configuration();
		conf.locale = locale;
		res.updateConfiguration(conf,res.getDisplayMetrics());
	}

	public void resetLanguage(Activity activity){
        setLanguage("am");

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resetLanguage(null);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so these static hand-offs are
		// in place when activities use MessageManager and LicenseManager.
		appContext = getApplicationContext();
		resources = appContext.getResources();
		MessageManager.appContext = getBaseContext();
		LicenseManager.prefs = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
		LocaleHelper.setLocale(getApplicationContext(), "am");
		// maxMemory is in bytes, and shifting right by 20 divides by 1,048,576, so 268435456 bytes
		// gives 256.
		maxMemoryMb = (int) (Runtime.getRuntime().maxMemory() >> 20);

		displayMetrics =  appContext.getResources().getDisplayMetrics();
		LicenseManager.initChapa(appContext);


	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
