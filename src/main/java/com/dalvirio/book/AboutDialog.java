/*
 * Builds the About dialog. The constructor inflates the about layout and fills in the version
 * line, an HTML info block with tappable links, two string resources, the registration status and
 * a marquee, then sets a font from assets on the text views of two inner layouts. createDialog is
 * the entry point: it constructs the instance, wraps its view in an AlertDialog with the
 * RegDlgTheme style and registers the instance as dismiss listener. Taps on the close button and
 * the second info text arrive in onClick(View), and dismissal clears the stored view and dialog.
 */
package com.dalvirio.book;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.license.LicenseManager;

import com.telnedex.menge.book.R;

public class AboutDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener,
		View.OnKeyListener {

	/**
	 * Assigned only by createDialog after the constructor has run, so dismissDialog works only for
	 * instances made through createDialog and before onDismiss clears it.
	 */
	private Dialog dialog;
	private Context context;
	private View view;

	protected AboutDialog(Context context) {
		this.context = context;

		// A null root with attach false returns the layout unattached; it joins a window only when
		// createDialog passes it to the builder.
		view = LayoutInflater.from(context).inflate(R.layout.about, null, false);
		TextView version = (TextView) view.findViewById(R.id.about_version);
		TextView info = (TextView) view.findViewById(R.id.about_info1);
		TextView info2 = (TextView) view.findViewById(R.id.about_info2);
		TextView company = (TextView) view.findViewById(R.id.about_company);
		TextView regInfo = (TextView) view.findViewById(R.id.about_registration);
		version.setText(getVersionName(context));

		// Html.fromHtml turns the markup into styled text, and each anchor becomes a link span
		// whose target is the URI in its href.
		info.setText(Html.fromHtml("<b><font size=\"16\" color=\"red\">XYZ \u12e8\u121e\u1263\u12ed\u120d \u12a0\u1355\u120a\u12ac\u123d\u1296\u127d(\u1218\u1270\u130d\u1260\u122a\u12eb\u12ce\u127d) \u121b\u121d\u1228\u127b \u12ab\u121d\u1353\u1292</font></b><br><br>\u2756 \u12ab\u121d\u1353\u1292\u12eb\u127d\u1295 \u12a0\u1208\u121d \u12d3\u1240\u134d \u12e8\u1206\u1291 \u12e8\u121e\u1263\u12ed\u120d \u12a5\u1293 \u12e8\u12f4\u1235\u12ad\u1276\u1355 \u1236\u1275\u134d\u1275\u12cc\u122e\u127d\u1295 \u12eb\u1218\u122d\u1273\u120d<br><br>\u2756 \u12a2\u1275\u12ec\u1332\u12eb\u12ca \u124b\u1295\u124b \u12eb\u120b\u1278\u12cd\u1295 \u1236\u1275\u134d\u1275\u12cc\u122e\u127d \u12eb\u1240\u122d\u1263\u120d<br><br>\u2756 \u12f5\u122d\u1305\u1273\u127d\u1295 \u12ed\u1205\u1295 XYZ \u12e8\u12a0\u123d\u12a8\u122d\u12ab\u122a\u12ce\u127d \u1218\u121b\u122a\u12eb \u121b\u1295\u12cb\u120d \u1260\u12a2\u1275\u12ec\u1332\u12eb \u12e8\u12a0\u123d\u12a8\u122d\u12ab\u122a\u12ce\u127d \u12a5\u1293 \u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a\u12ce\u127d \u1263\u1208\u1235\u120d\u1323\u1295 \u1218\u1218\u122a\u12eb \u1218\u1220\u1228\u1275 \u12a0\u12d8\u130b\u1305\u1276 \u12a0\u1245\u122d\u1266\u12ce\u120e\u1273\u120d\u1362 <br><br>\u261e \u1235\u1208\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1275\u121d\u1205\u122d\u1276\u127d \u1260\u12f0\u1295\u1265 \u12eb\u1233\u12cd\u1243\u120d\u1362 <br><br>\u261e \u1260\u1219\u12eb\u12cd \u12cd\u1235\u1325 \u1263\u1209 \u1230\u12ce\u127d \u12e8\u1270\u12d8\u130b\u1300 \u1290\u12cd\u1362 (\u12a0\u1245\u122b\u1262 : \u1218\u12ab\u1292\u12ab\u120d \u12a2\u1295\u1302\u1290\u122d \u12a0\u1260\u1260) <br><br>\u261e \u1208\u1260\u1208\u1320 \u1218\u1228\u1303 \u27a1 <b><a href=\"tel://+251900000000\">0900000000</a></b> \u120b\u12ed \u12ed\u12f0\u12cd\u1209<br> \u27a1 \u12c8\u12ed\u121d \u1260 \u12a2\u121c\u120d <b><a href=\"sendto://support@books.example\">support@books.example</a></b> \u12eb\u1208\u12ce\u1275\u1295 \u1200\u1233\u1265 \u12ed\u1343\u1349\u120d\u1295 <br> \u27a1 \u12c8\u12ed\u121d \u1260\u1274\u120c\u130d\u122b\u121d <b><a href=\"https://t.me/example_channel\">t.me/example_channel</a></b> \u12eb\u130d\u1299\u1295\u1362"));
		// Without this movement method the link spans are drawn but tapping them does nothing.
		info.setMovementMethod(LinkMovementMethod.getInstance());

		info2.setText(R.string.about_info2);
		company.setText(R.string.about_company);
		info2.setOnClickListener(this);

		Button close = (Button) view.findViewById(R.id.close);
		close.setOnClickListener(this);

		// Read once while building the view, so the label does not change if the license state
		// changes while the dialog is open.
		String registrationStatus = LicenseManager.isUserAuthenticated() ? "Registered" : "Not Registered Yet";
		regInfo.setText(registrationStatus);

		TextView marqueeText = (TextView) view.findViewById(R.id.TextView56);
		// A marquee TextView scrolls only while selected, so selecting it here starts the scroll
		// without the view having focus.
		marqueeText.setSelected(true);

		applyTypeface(view);
	}

	public static Dialog createDialog(Context context) {
		AboutDialog aboutDialog = new AboutDialog(context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RegDlgTheme);
		builder.setView(aboutDialog.view);
		// create() builds but does not show the dialog; the caller must call show() on the
		// returned object.
		aboutDialog.dialog = builder.create();
		aboutDialog.dialog.setOnDismissListener(aboutDialog);

		return aboutDialog.dialog;
	}

	/**
	 * Fills the about_version format string with the installed versionName; a format of "Version
	 * %s" and versionName "2.1" give "Version 2.1". A failed package lookup is logged and yields
	 * an empty string.
	 */
	public static String getVersionName(Context context) {
		try {
			return String.format(context.getString(R.string.about_version), context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private void dismissDialog() {
		dialog.dismiss();
	}

	/**
	 * Only direct children of the two layouts are visited, and because Button extends TextView,
	 * buttons among them get the font too. The outer loop repeats the whole pass once per child,
	 * so with three children each TextView is set three times, with the same result as one pass.
	 */
	public void applyTypeface(View theView) {

		Typeface amhTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/amh.ttf");
		LinearLayout ll2 = (LinearLayout) theView.findViewById(R.id.aboutLinearLayout2);
		int count2 = ll2.getChildCount();
		for (int y = 0; y < count2; y++) {
			for (int i = 0; i < ll2.getChildCount(); i++) {
				if (ll2.getChildAt(i) instanceof TextView) {
					((TextView) ll2.getChildAt(i)).setTypeface(amhTypeface);
				}
			}
		}

		LinearLayout ll3 = (LinearLayout) theView.findViewById(R.id.aboutLinearLayout3);
		count2 = ll3.getChildCount();
		for (int y = 0; y < count2; y++) {
			for (int i = 0; i < ll3.getChildCount(); i++) {
				if (ll3.getChildAt(i) instanceof TextView) {
					((TextView) ll3.getChildAt(i)).setTypeface(amhTypeface);
				}
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button dismisses; other button codes are ignored.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dismissDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the second info text opens a web link through an ACTION_VIEW intent; a tap on
		// the close button dismisses.
		if (v.getId() == R.id.about_info2) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://t.me/example_channels"));
			context.startActivity(i);
		} else if (v.getId() == R.id.close)
			dismissDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		view = null;
		this.dialog = null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only KEYCODE_UNKNOWN dismisses and consumes the event; every other key returns false so
		// normal key handling continues.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			dismissDialog();
			return true;
		}
		return false;
	}

}
