/*
 * Robolectric tests cover the login, registration and sells screens, which all read and write the
 * "SELLS" preferences. setUp empties those preferences before each test. Screens are chained the
 * way the app chains them: follow asserts the class of the last intent an activity started and
 * builds that activity from it. With the enableLogin flag off, login() followed by follow reaches
 * SellsActivity. click idles the main looper, so toasts, dialogs and posted work are in place
 * before assertions read them through Robolectric's shadows.
 */
package com.dalvirio.sells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvirio.book.ShortCodeDialog;
import com.telnedex.menge.book.R;

import app.license.LicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellsModuleTest {

	private Application app;
	/**
	 * These are the preferences every screen under test shares; a test seeds them before building
	 * a screen to pick a starting state.
	 */
	private SharedPreferences sells;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sells = app.getSharedPreferences("SELLS", Context.MODE_PRIVATE);
		// commit writes synchronously, so the empty state is in place before the activity under
		// test reads it.
		sells.edit().clear().commit();
	}

	/** LoginActivity opened with the intent the shelf's drawer sends. */
	private LoginActivity login() {
		// Because setup() runs onCreate through onResume, any hand-off the screen makes on
		// creation, such as finishing and starting another screen, has already happened when this
		// returns.
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
	}

	/** Starts the screen that {@code from} sent its last intent to. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent. A second call on the same activity sees the
		// following intent, or null when there is none.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The target is built from the very intent that was sent, so whatever that intent carries
		// reaches the new screen.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** With the lock off (the default) login goes straight on to the sells screen. */
	private SellsActivity sells() {
		return follow(login(), SellsActivity.class);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Clicks whose effects are posted to the looper, such as dialog button handlers, only show
		// their results after idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		// isShown is false when the view or any ancestor is hidden, so panel checks see the
		// visibility the user would see.
		return a.findViewById(id).isShown();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static AlertDialog dialog() {
		// Returns null when no alert dialog has been shown, which the name-length refusal test
		// relies on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void unlockedLoginOpensSellsAndFirstLaunchStoresPurchaseCode() {
		LoginActivity login = login();
		// With the lock off, the login screen finishes and hands on during setup, without any
		// input.
		assertTrue(login.isFinishing());
		SellsActivity s = follow(login, SellsActivity.class);
		String code = sells.getString("bulkp", "");
		// The first launch stores a purchase code of eight digits, each from 1 to 8, and the sells
		// screen shows it.
		assertTrue(code, code.matches("[1-8]{8}"));
		assertEquals(code, text(s, R.id.txtextrapurchasecode));
		// A second launch must not regenerate the code.
		login();
		assertEquals("a later launch keeps it", code, sells.getString("bulkp", ""));
	}

	@Test
	public void lockedLoginShowsStoredUserAndRightPasswordOpensSells() {
		sells.edit().putBoolean("enableLogin", true).commit();
		LoginActivity login = login();
		assertFalse(login.isFinishing());
		// A locked login pre-fills the stored user name and leaves the password empty. The default
		// password then opens sells.
		assertEquals("3mdriving", text(login, R.id.txtusername));
		assertEquals("", text(login, R.id.txtuserpassword));
		type(login, R.id.txtuserpassword, "3mdriving");
		click(login, R.id.btnUserLogin);
		assertTrue(login.isFinishing());
		follow(login, SellsActivity.class);
	}

	@Test
	public void threeWrongPasswordsWipeSellsPreferencesButTheLockAndClose() {
		sells.edit().putBoolean("enableLogin", true).commit();
		LoginActivity login = login();
		// The first two wrong passwords toast with the attempt count and keep the screen open.
		for (int i = 1; i <= 2; i++) {
			type(login, R.id.txtuserpassword, "wrong");
			click(login, R.id.btnUserLogin);
			assertEquals("Username or Password is incorrect! " + i, toast());
			assertFalse(login.isFinishing());
		}
		assertTrue(sells.contains("bulkp"));
		type(login, R.id.txtuserpassword, "wrong");
		click(login, R.id.btnUserLogin);
		// The third failure removes every key except enableLogin and closes without starting
		// anything. Because the lock survives, the next launch asks again.
		assertEquals("{enableLogin=true}", sells.getAll().toString());
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse("the next launch asks again", login().isFinishing());
	}

	@Test
	public void loginCheckboxAndCreateTakeTheStoredCredentials() {
		sells.edit().putBoolean("enableLogin", true).commit();
		LoginActivity login = login();
		// With a wrong password, the checkbox leaves the lock on and toasts a refusal, and create
		// leaves the screen open.
		click(login, R.id.enable_login_fromLogin);
		assertTrue(sells.getBoolean("enableLogin", false));
		assertEquals("Username or Password is incorrect!", toast());
		click(login, R.id.btncreatenew);
		assertFalse(login.isFinishing());
		type(login, R.id.txtuserpassword, "3mdriving");
		// With the right password, the checkbox turns the lock off and create opens registration.
		click(login, R.id.enable_login_fromLogin);
		assertFalse(sells.getBoolean("enableLogin", true));
		assertEquals("Now protection disabled", toast());
		click(login, R.id.btncreatenew);
		assertTrue(login.isFinishing());
		follow(login, RegistrationActivity.class);
	}

	@Test
	public void registrationRefusesShortNameOrPasswordThenNewCredentialsLogIn() {
		sells.edit().putBoolean("enableLogin", true).commit();
		LoginActivity login = login();
		type(login, R.id.txtuserpassword, "3mdriving");
		click(login, R.id.btncreatenew);
		RegistrationActivity reg = follow(login, RegistrationActivity.class);
		// The name needs at least 3 characters and the password at least 6. "ab" fails on the name
		// and "12345" fails on the password, and neither stores anything. "abc" with "123456" is
		// accepted.
		type(reg, R.id.txtnewname, "ab");
		type(reg, R.id.txtnewpassword, "123456");
		click(reg, R.id.btnuserregister);
		assertEquals("Name too short!", toast());
		type(reg, R.id.txtnewname, "abc");
		type(reg, R.id.txtnewpassword, "12345");
		click(reg, R.id.btnuserregister);
		assertEquals("password too short!", toast());
		assertFalse(sells.contains("name_and_password_changed"));
		type(reg, R.id.txtnewpassword, "123456");
		click(reg, R.id.btnuserregister);
		assertTrue(sells.getBoolean("name_and_password_changed", false));

		// Once credentials have changed, the default password is refused as attempt 1, and the new
		// pair logs in and shows the new name.
		LoginActivity again = follow(reg, LoginActivity.class);
		assertEquals("abc", text(again, R.id.txtusername));
		type(again, R.id.txtuserpassword, "3mdriving");
		click(again, R.id.btnUserLogin);
		assertEquals("Username or Password is incorrect! 1", toast());
		type(again, R.id.txtuserpassword, "123456");
		click(again, R.id.btnUserLogin);
		assertEquals("abc", text(follow(again, SellsActivity.class), R.id.txtdisttibutername));
	}

	@Test
	public void sellsInfoPanelAndPanelSwitching() {
		SellsActivity s = sells();
		// A fresh sells screen shows the default name, zero counts and the stored purchase code.
		assertEquals("3mdriving", text(s, R.id.txtdisttibutername));
		assertEquals("0", text(s, R.id.txtremianigsellcodes));
		assertEquals("0", text(s, R.id.txtboughtcodeamount));
		assertEquals("0", text(s, R.id.txtsoldcodeamount));
		assertEquals(sells.getString("bulkp", "-"), text(s, R.id.txtextrapurchasecode));
		// Each pair is a button and the panel it opens. Opening a panel hides the information
		// table and the buttons, and back restores them.
		int[][] panels = { { R.id.btngetcode, R.id.coderequestTable }, { R.id.btnentercode, R.id.intercodeTable },
				{ R.id.btnstartselling, R.id.distributecodeTable } };
		for (int[] p : panels) {
			click(s, p[0]);
			assertTrue(shown(s, p[1]));
			assertFalse(shown(s, R.id.informationTable));
			assertFalse(shown(s, R.id.btngetcode));
			s.onBackPressed();
			assertFalse(shown(s, p[1]));
			assertTrue(shown(s, R.id.informationTable));
			assertTrue(shown(s, R.id.btnstartselling));
		}
		// Seven taps on the distributor name show nothing. The eighth shows the distributor table,
		// and a long press on the phone text reveals the code-test button.
		for (int i = 1; i <= 7; i++)
			click(s, R.id.txtdisttibutername);
		assertFalse(shown(s, R.id.distributorTable));
		click(s, R.id.txtdisttibutername);
		assertTrue(shown(s, R.id.distributorTable));
		assertFalse(shown(s, R.id.btncodetest));
		s.findViewById(R.id.phoneTextView).performLongClick();
		assertTrue(shown(s, R.id.btncodetest));
	}

	@Test
	public void smsRequestRefusesShortNameMissingAmountShortClientCodeAndSmallAmount() {
		SellsActivity s = sells();
		click(s, R.id.btngetcode);
		// Each row holds an amount, a client code and the expected toast. The rows cover an empty
		// amount, a 7-digit client code and the amount 4.
		String[][] cases = {
				{ "", "12345678", "\u12e8\u121a\u1348\u120d\u1309\u1275\u1295 \u12e8\u12ae\u12f5 \u1265\u12db\u1275 \u12a0\u120d\u1343\u1349\u121d!" },
				{ "10", "1234567", "\u12e8\u1218\u1320\u12e8\u1242\u12eb \u1241\u1325\u1229\u1295 \u12a0\u1235\u1270\u12ab\u12ad\u1208\u12cd \u12ed\u1343\u1349!" },
				{ "4", "12345678", "must be more than 5!" } };
		for (String[] c : cases) {
			type(s, R.id.txthowmuchcode, c[0]);
			type(s, R.id.txtclientcode, c[1]);
			click(s, R.id.btnsendsms);
			assertEquals(c[2], toast());
		}
		// With a 2-character custom name, sending fails on the name before any amount is stored or
		// a dialog is shown.
		sells.edit().putString("user", "ab").putBoolean("name_and_password_changed", true).commit();
		s = sells();
		click(s, R.id.btngetcode);
		type(s, R.id.txthowmuchcode, "10");
		type(s, R.id.txtclientcode, "12345678");
		click(s, R.id.btnsendsms);
		assertEquals("Name too short!", toast());
		assertFalse(sells.contains("requestedcodeamount"));
		assertNull(dialog());
	}

	@Test
	public void smsRequestConfirmsAndOpensSmsAppOrSendsWithPermission() {
		SellsActivity s = sells();
		String code = sells.getString("bulkp", "");
		click(s, R.id.btngetcode);
		type(s, R.id.txthowmuchcode, "10");
		type(s, R.id.txtclientcode, "12345678");
		click(s, R.id.btnsendsms);
		// A valid request stores the amount under both keys before confirmation. Because SEND_SMS
		// is not granted, a permission request is started.
		assertEquals(10, sells.getInt("requestedcodeamount", 0));
		assertEquals(10, sells.getInt("newrequestedcodeamount", 0));
		AlertDialog confirm = dialog();
		assertTrue(confirm.isShowing());
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(s).getNextStartedActivity().getAction());
		// Without the permission, confirming opens the SMS app with a body carrying the amount and
		// the purchase code.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:0900000000", sms.getDataString());
		assertEquals("3MDRIVING3M-V4.48-FBOOKSELL-AM10: " + code, sms.getStringExtra("sms_body"));

		// After SEND_SMS is granted, a further click sends through SmsManager, in a different text
		// format, and toasts.
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		click(s, R.id.btnsendsms);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0900000000", sent.getDestinationAddress());
		assertTrue(sent.getText(), sent.getText().endsWith(" 3mdriving3M-BNEW AM10:" + code));
		assertEquals("\u1218\u120d\u12ad\u1270\u12ce \u1270\u120d\u12b3\u120d!", toast());
	}

	@Test
	public void wrongActivationKeyChangesNothingAndLongPurchaseCodeIsRefusedFirst() {
		SellsActivity s = sells();
		String code = sells.getString("bulkp", "");
		click(s, R.id.btnentercode);
		// A non-matching 10-digit key leaves the purchase code, the sold state and the bought
		// amount untouched.
		type(s, R.id.txtnewactivationcode, "0000000000");
		click(s, R.id.btnpurchase);
		assertEquals("Key don't match!", toast());
		assertEquals(code, sells.getString("bulkp", ""));
		assertFalse(sells.contains("sells"));
		assertFalse(sells.contains("boughtcodeamount"));
		assertEquals("0", text(s, R.id.txtremianigsellcodes));

		// With a 10-digit stored purchase code, the same key gets a different refusal, so the
		// code's length is checked before the key.
		sells.edit().putString("bulkp", "1234567890").commit();
		s = sells();
		click(s, R.id.btnentercode);
		type(s, R.id.txtnewactivationcode, "0000000000");
		click(s, R.id.btnpurchase);
		assertEquals("Incorrect Activation key!", toast());
	}

	@Test
	public void sellWithNoCodesLeftSaysSoAndStops() {
		SellsActivity s = sells();
		// With no codes left, selling toasts and shows a dialog and changes neither the button
		// label, the activation field nor the sold count.
		click(s, R.id.btnstartselling);
		String label = text(s, R.id.btnsells);
		type(s, R.id.txtyourbuyerscode, "12345678");
		click(s, R.id.btnsells);
		assertEquals("Insufficent code, please buy code!", toast());
		assertTrue(dialog().isShowing());
		assertEquals(label, text(s, R.id.btnsells));
		assertEquals("", text(s, R.id.txtsellsactivationcode));
		assertEquals("0", text(s, R.id.txtsoldcodeamount));
	}

	@Test
	public void distributorTableGeneratesBookAndExamCodes() {
		SellsActivity s = sells();
		for (int i = 1; i <= 8; i++)
			click(s, R.id.txtdisttibutername);
		// A 7-digit request is refused with a message beginning "8+2" and generates nothing.
		type(s, R.id.distributorreqcode, "1234567");
		click(s, R.id.btngenerate);
		assertEquals("8+2 \u12f5\u1302\u1275 \u1218\u1206\u1295 \u12a0\u1208\u1260\u1275! ", message(dialog()));
		assertEquals("", text(s, R.id.generatedcode));

		// "1234567810" yields a book code and a message starting with "10", the request's last two
		// digits.
		type(s, R.id.distributorreqcode, "1234567810");
		click(s, R.id.btngenerate);
		assertEquals("Book \u123d\u12eb\u132d", title(dialog()));
		assertTrue(message(dialog()).startsWith("10 "));
		assertTrue(text(s, R.id.generatedcode).matches("\\d+.*"));
		type(s, R.id.distributorreqcode, "2468135710");
		click(s, R.id.btngenerateforexam);
		assertEquals("Exam \u123d\u12eb\u132d", title(dialog()));
		assertTrue(message(dialog()).endsWith(" : 92888!  "));
		assertEquals("a short exam value keeps its first 5 digits", "9288842644", text(s, R.id.generatedcode));
	}

	@Test
	public void codeTestSaysCorrectOrWrongAndClears() {
		// the device's passcode (written at random on first use); a fixed one keeps the run repeatable,
		// and this one's mixed value (946754937) is padded to 10 digits
		LicenseManager.prefs.edit().putString("passcode", "12578422").commit();
		SellsActivity s = sells();
		s.findViewById(R.id.phoneTextView).performLongClick();
		click(s, R.id.btncodetest);
		ShortCodeDialog d = (ShortCodeDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog shows the stored passcode as the device id.
		assertEquals("12578422", ((TextView) d.findViewById(R.id.deviceIds)).getText().toString());
		TextView field = (TextView) d.findViewById(R.id.keyInputEdit1);
		Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
		// OK is enabled only for the dashed five-plus-five form, not for ten plain digits.
		field.setText("0000000000");
		assertFalse(ok.isEnabled());
		field.setText("00000-00000");
		assertTrue(ok.isEnabled());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A wrong key shows "Wrong!" and clears the input field.
		assertEquals("Wrong!", title(dialog()));
		assertEquals("", field.getText().toString());

		click(s, R.id.btncodetest);
		d = (ShortCodeDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.keyInputEdit1)).setText("94675-49373");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Correct!", title(dialog()));
	}

	@Test
	public void reportShowsOnBoughtAndRemainingDeletesItAfterConfirm() {
		// A long press on the bought amount shows a report containing the stored amount of 12. A
		// long press on the remaining count asks to delete it.
		sells.edit().putInt("requestedcodeamount", 12).commit();
		SellsActivity s = sells();
		s.findViewById(R.id.txtboughtcodeamount).performLongClick();
		assertEquals("\u1235\u1208 \u130d\u12e2 \u12a5\u1293 \u123d\u12eb\u132d \u122a\u1353\u122d\u1275", title(dialog()));
		assertTrue(message(dialog()).contains(" 12 "));
		s.findViewById(R.id.txtremianigsellcodes).performLongClick();
		AlertDialog confirm = dialog();
		assertEquals("Are you sure You want delete report?", message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the delete removes every sells preference and closes the screen.
		assertTrue(sells.getAll().isEmpty());
		assertTrue(s.isFinishing());
	}

	@Test
	public void sellsCheckboxStoresLockAndTurningItOnGoesToLogin() {
		sells.edit().putBoolean("enableLogin", true).commit();
		LoginActivity login = login();
		type(login, R.id.txtuserpassword, "3mdriving");
		click(login, R.id.btnUserLogin);
		SellsActivity s = follow(login, SellsActivity.class);
		// The lock can be turned off here without leaving. Turning it back on toasts, finishes and
		// sends the user to login.
		click(s, R.id.enable_login);
		assertFalse(sells.getBoolean("enableLogin", true));
		assertFalse(s.isFinishing());
		click(s, R.id.enable_login);
		assertTrue(sells.getBoolean("enableLogin", false));
		assertEquals("Now protection enabled", toast());
		assertTrue(s.isFinishing());
		follow(s, LoginActivity.class);
	}
}
