/*
 * Runs the library home screen: a bookcase grid of BookItem entries, a navigation drawer of menu
 * rows, a flipping advert banner and a toolbar menu. A tap on the grid goes through
 * BookItemClickListener into openSection. openSection either starts a fixed activity for a few
 * special positions, or sets static fields on BookActivity and MlReader3Activity and opens the
 * book in one of two readers. The static normalMode flag picks the reader: onStart loads it from
 * the "useNormal" preference, ModeCheckListener changes it and writes it back, and openSection
 * reads it. onStart also records whether this is the first launch and, for a user who is not
 * authenticated, schedules a trial dialog. The exam app is started by component name; if it can't
 * be started, a warning dialog and the Play Store page are shown instead.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvirio.sells.LoginActivity;
import com.telnedex.menge.book.R;
import com.taldabex.alr.MlApp;
import com.taldabex.alr.MlReader3Activity;

import app.license.LicenseManager;
import app.license.MessageManager;

public class LibraryActivity extends Activity {

    DrawerLayout drawerLayout;
    ViewFlipper flipper;
    BookCaseView bookCaseView;
    MenuAdapter menuAdapter;
    BookcaseAdapter bookShelfAdapter;
    ListView contentList;
    TextView advertView;

    /**
     * Editor on LicenseManager.prefs. onStart fetches it again, and ModeCheckListener uses it to
     * save the reader mode.
     */
    SharedPreferences.Editor prefsEditor;

    CheckBox modeCheckBox;
    /**
     * Set by the first back press in onBackPressed and cleared again 2000 ms later by a delayed
     * runnable, so only a second press inside that window exits.
     */
    boolean exitArmed = false;
    /**
     * Loaded from the "IsSlowDevice" preference in onStart.
     */
    private boolean slowDevice = false;

    /**
     * Event time of the last back press that did not exit. onKeyDown compares the next press's
     * down time against it.
     */
    private long lastKeyTime;
    /**
     * Static, so openSection and ModeCheckListener share it. True selects BookActivity and false
     * selects MlReader3Activity.
     */
    public static boolean normalMode;
    ActionBarDrawerToggle drawerToggle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Assigned before the try block, so the editor exists even if view setup below fails.
        prefsEditor = LicenseManager.prefs.edit();
        // Any Throwable during setup only shows a short toast with its message. The steps after
        // the failing one, such as the listeners, the drawer toggle and the title, are skipped.
        try {
            Toolbar mtoolbar = findViewById(R.id.toolbar);
            drawerLayout = findViewById(R.id.drawer_layout);
            flipper = findViewById(R.id.libflipper);
            bookCaseView = findViewById(R.id.libbookCaseView);
            contentList = findViewById(R.id.contentlist);
            advertView = findViewById(R.id.libadvert);
            modeCheckBox = findViewById(R.id.libCheckBox);
            // Four drawer titles, shown in this order. DrawerItemClickListener acts on the tapped
            // row's position, so reordering them changes which action each row triggers.
            String[] menuTitles = {"\u1235\u1208 \u12a0\u12d8\u130b\u1301",
                    "\u12a8\u12a5\u129b \u130b\u122d \u1208\u1218\u1235\u122b\u1275",
                    "\u1208\u12a0\u1235\u1270\u12eb\u12e8\u1275",
                    "\u12e8\u1245\u122d\u1265 \u12e8\u1270\u123b\u123b\u1208 \u12ab\u1208"};
            // Titles and icons are parallel arrays that getView indexes by the same position, so
            // both must have the same length.
            menuAdapter = new MenuAdapter(this, menuTitles, new int[]{R.drawable.content, R.drawable.content, R.drawable.content, R.drawable.content});
            bookShelfAdapter = new BookcaseAdapter(this);
            // Tapping the advert banner opens LoginActivity with an int extra "post" set to 9.
            advertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("post", 9);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            // When "enable_ad_mob" has never been stored it reads as true, which selects the dark
            // shelf background below.
            boolean enable_Ads = LicenseManager.prefs.getBoolean("enable_ad_mob", true);
            bookCaseView.setStretchMode(GridView.STRETCH_SPACING);
            // Both shelf bitmaps are decoded on every create, although only one of them is passed
            // to the view.
            Bitmap darkShelfBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.shelf_single_dark);
            Bitmap whiteShelfBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.white_shelf2_small);
            // darkShelf is set to true whichever background is chosen below.
            this.bookCaseView.darkShelf = true;

            if (enable_Ads) {
                bookCaseView.setBackground(darkShelfBitmap);
            } else {
                bookCaseView.setBackground(whiteShelfBitmap);
            }
            bookCaseView.setAdapter(bookShelfAdapter);
            // The listener gets the same adapter the grid uses, so its getItem(position) returns
            // the book behind the tapped cell.
            bookCaseView.setOnItemClickListener(new BookItemClickListener(this, bookShelfAdapter));

            contentList.setAdapter(menuAdapter);
            contentList.setOnItemClickListener(new DrawerItemClickListener(this));
            // Registered before onStart runs. If onStart restores a checked state, this listener
            // fires, shows its toast and saves the same value again.
            modeCheckBox.setOnCheckedChangeListener(new ModeCheckListener(this));
            MlApp.highlightEnabled = true;
            drawerLayout.setKeepScreenOn(true);

            ImageButton fab = findViewById(R.id.fab);
            // The floating button shares a text that ends in this app's Play Store link, built
            // from getPackageName() so it follows the installed package.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "\u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1275\u121d\u1205\u122d\u1276\u127d\u1295 \u12e8\u1275\u121d \u1266\u1273 \u12d8\u1293 \u1348\u1273 \u1265\u1208\u12cd \u1208\u121b\u12c8\u1245 \u12a8\u1348\u1208\u1309\n \u12ed\u1205\u1295 Acme Ethiopian Driving License Book \u1218\u1270\u130d\u1260\u122a\u12eb \u12eb\u12cd\u122d\u12f1\u1275\n \u1230\u1208\u1320\u1240\u1218\u129d \u1208\u12a5\u122d\u1235\u12ce\u121d \u1238\u122d \u12a0\u12f5\u122d\u130a\u12eb\u1208\u1201! \u12eb\u12cd\u122d\u12f1\u1275 \n \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                        intent.setType("text/plain");
                        // createChooser makes the system show a picker of share targets instead of
                        // using a default app.
                        startActivity(Intent.createChooser(intent, getText(R.string.app_name)));
                    }
                }
            });

            // Animations are set before showNext so that this first switch and every later
            // automatic flip slide up.
            flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));

            flipper.showNext();
            // startFlipping keeps cycling the flipper's children on its own timer until it is
            // stopped.
            flipper.startFlipping();
            // A TextView whose ellipsize mode is marquee scrolls only while it is selected.
            advertView.setSelected(true);

            mtoolbar.setTitleTextColor(getResources().getColor(R.color.darkorange));
            // The toolbar gets its own copy of the nav_main menu. Its click handler repeats the
            // cases of onOptionsItemSelected, so a change to one switch needs the same change in
            // the other.
            mtoolbar.inflateMenu(R.menu.nav_main);
            mtoolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Handle item selection
                    switch (menuItem.getItemId()) {
                        case R.id.moreapp:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Acme+Studio")));
                            return true;
                        case R.id.topinfo:
                            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                            return true;
                        case R.id.rateapp:
                            final String appPackageName = getPackageName();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            return true;
                        case R.id.shareapp: {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getText(R.string.app_name));
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Download \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                            intent.setType("text/plain");
                            startActivity(Intent.createChooser(intent, getText(R.string.app_name)));
                            return true;
                        }
                        case R.id.about:
                            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                            return true;
                        case R.id.description:
                            AboutDialog.createDialog(LibraryActivity.this).show();
                            return true;
                        case R.id.exitmenu:
                            finish();
                            return true;
                    }
                    // Returning false reports an unknown item id as unhandled.
                    return false;
                }
            });

            // The toggle connects the toolbar's navigation button to drawerLayout and shows the
            // two strings as accessibility labels for open and closed.
            ActionBarDrawerToggle actionBarDrawerToggle =
                    new ActionBarDrawerToggle(
                            this, drawerLayout, mtoolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            // Each time the drawer opens, the menu rows are redrawn and the
                            // bookcase view is marked not activated.
                            menuAdapter.notifyDataSetChanged();
                            bookCaseView.setActivated(false);
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                        }
                    };
            // syncState makes the navigation icon match the drawer's current open or closed state.
            actionBarDrawerToggle.syncState();

            // Without registering the toggle as the drawer listener, onDrawerOpened would never be
            // called and the icon would not animate.
            drawerLayout.setDrawerListener(actionBarDrawerToggle);

            String title = getString(R.string.app_name);
            // A user who is not authenticated sees a prefix in front of the app name in the
            // toolbar title.
            if (!LicenseManager.isUserAuthenticated()) {
                title = "\u1208\u1219\u12a8\u122b \u12e8\u1270\u12a8\u1348\u1270 " + title;
            }
            mtoolbar.setTitle(title);

            // Called last, after every view and listener above is in place. Its body is empty.
            afterSetup();
        } catch (Throwable e) {
            MessageManager.showShortToast("Error :" + e.getMessage());
        }
    }

    private void afterSetup() {
    }


    /**
     * Passes the URL to BookActivity in the "BOOK_URL" extra. Any failure to start the activity is
     * ignored without a message.
     */
    private void openBook(String book) {
        try {
            Intent BookOpened = new Intent(this, BookActivity.class);
            BookOpened.putExtra("BOOK_URL", book);
            startActivity(BookOpened);
        } catch (Throwable e) {
        }
    }

    /**
     * With inside true, this delegates to launchExamApp. Otherwise it first checks that the exam
     * app's splash activity exists and only then starts it in a new task.
     */
    public void openDriverExamApp(boolean inside) {
        if (inside) {
            launchExamApp(getBaseContext());
        } else {
            PackageManager PM = getPackageManager();
            ComponentName cn =
                    new ComponentName("com.telnedex.menge.DriversQuestion",
                            "com.mobisoftmenge.drivingExam.ui.SplashActivity");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                //Activity info exists, now go ahead and start this activity
                PM.getActivityIcon(cn);
                try {
                    intent.setComponent(cn);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (NoClassDefFoundError ex) {

                }
            } catch (PackageManager.NameNotFoundException e) {
                //Activity info doesn't exist, don't start this activity
                showWarningDialog("<p><b>Acme Ethiopian Driving License Exams - Acme \u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1348\u1270\u1293\u12ce\u127d</b> \u12a0\u120d\u1270\u132b\u1290\u121d<br> \u12a8 <a href=\"" + "https://play.google.com/store/apps/details?id=" + "com.telnedex.menge.DriversQuestion" + "\">Play Store</a> \u12eb\u12cd\u122d\u12f1\u1275!</p>");
                // The store page is opened right after the dialog is shown, so it appears on top
                // of the dialog.
                openPlayStore();
            }
        }
    }

    /**
     * Opens the exam app's Play Store page with ACTION_VIEW. Whichever installed app handles the
     * link shows it.
     */
    public void openPlayStore() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.telnedex.menge.DriversQuestion"));

        startActivity(browserIntent);

    }


    /**
     * Loaded from the "savedshownAds" preference in onStart, with 0 when it is absent.
     */
    int shownAds = 0;

    /**
     * Starts MlReader3Activity with the path in "BOOK_URL". Any Throwable from starting it is
     * ignored.
     */
    public void openReader(String book, int appearance_index) {
        try {
            Intent BookOpened = new Intent(this, MlReader3Activity.class);
            BookOpened.putExtra("BOOK_URL", book);
            startActivity(BookOpened);
        } catch (Throwable e) {
        }
    }


    /**
     * Starts the exam app's splash activity by explicit class name. When the app is not installed,
     * startActivity throws and control falls to the warning dialog and store page.
     */
    public void launchExamApp(Context context) {
        try {
            Intent launchExamIntent = new Intent();
            launchExamIntent.setClassName("com.telnedex.menge.DriversQuestion", "com.mobisoftmenge.drivingExam.ui.SplashActivity");
            // FLAG_ACTIVITY_NEW_TASK is needed because openDriverExamApp passes the base context,
            // which is not an Activity.
            launchExamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchExamIntent);
        } catch (Exception e) {
            showWarningDialog("<p><b>Acme Ethiopian Driving License Exams - Acme \u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1348\u1270\u1293\u12ce\u127d</b> \u12a0\u120d\u1270\u132b\u1290\u121d<br> \u12a8 <a href=\"" + "https://play.google.com/store/apps/details?id=" + "com.telnedex.menge.DriversQuestion" + "\">Play Store</a> \u12eb\u12cd\u122d\u12f1\u1275!</p>");
            openPlayStore();
        }
    }

    /**
     * Builds a cancelable dialog from the warning_amh_dialog_2 layout. The OK button opens the
     * exam app's store page and leaves the dialog open; the other button cancels the dialog.
     */
    public void showWarningDialog(String message) {
        Builder jAlert = new Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.warning_amh_dialog_2, null);
        jAlert.setCancelable(true);
        // The dialog is created before its view and buttons are set up. That is possible because
        // setView and show are called on the dialog itself afterwards.
        final AlertDialog exitDialog = jAlert.create();
        exitDialog.setTitle("Acme \u12e8\u12a2\u1275\u12ec\u1332\u12eb\u1295 \u12e8\u1218\u1295\u1303 \u134d\u1243\u12f5 \u1348\u1270\u1293\u12ce\u127d");
        TextView textV = layout.findViewById(R.id.warning_body_textView1);

        Button downloadExamButton = layout.findViewById(R.id.cancel_dialog_button1);
        Button installDriverApp = layout.findViewById(R.id.ok_dialog_button2);
        downloadExamButton.setVisibility(View.VISIBLE);
        installDriverApp.setVisibility(View.VISIBLE);

        installDriverApp.setText("OK! \u132b\u1290\u12cd");
        installDriverApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.telnedex.menge.DriversQuestion"));
                startActivity(browserIntent);
            }
        });

        downloadExamButton.setText("\u1246\u12ed \u12a5\u123d! \u1260\u128b\u120b");
        downloadExamButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
            }
        });
        // The message is HTML, so bold text and line breaks are shown as formatted text, not as
        // raw tags.
        textV.setText(Html.fromHtml(message));

        textV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exam_launcher, 0, 0, 0);
        exitDialog.setView(layout);
        exitDialog.show();
    }

    /**
     * Shows a non-cancelable trial notice from the trial_mode_notice layout. Only its two buttons
     * or the added OK button can close it.
     */
    public void showTrialDialog(String message) {

        Builder jAlert = new Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.trial_mode_notice, null);
        jAlert.setCancelable(false);
        final AlertDialog exitDialog = jAlert.create();
        exitDialog.setTitle("Not Fully Activated");
        TextView textView = layout.findViewById(R.id.trialNotice);
        // The layout's own notice text is replaced by message only when the user is not
        // authenticated, readTrialUsed() returns 4 and the comparison on message passes. Otherwise
        // the layout's default text stays.
        if (!LicenseManager.isUserAuthenticated()
                && LicenseManager.readTrialUsed() == 4
                && message != "") {
            textView.setText(message);
        }
        Button activateFullyButton = layout.findViewById(R.id.activateFullyButton);
        Button continueTrailButton = layout.findViewById(R.id.continueTrialButton);
        activateFullyButton.setVisibility(View.VISIBLE);

        activateFullyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks the activity to finish once this handler returns, so the
                // start and setResult calls below still run.
                exitDialog.dismiss();
                finish();

                // The static skipSplash flag is set before SplashActivity starts, so the new
                // instance can read it.
                SplashActivity.skipSplash = true;
                // Request code 11 and result code -11 go with the return to SplashActivity.
                startActivityForResult(new Intent(LibraryActivity.this, SplashActivity.class), 11);
                setResult(-11, new Intent(LibraryActivity.this, SplashActivity.class));

            }
        });

        continueTrailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
            }
        });
        exitDialog.setView(layout);
        // A null listener still adds a working button, because an AlertDialog button closes the
        // dialog on click by default.
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok_btn), (DialogInterface.OnClickListener) null);
        exitDialog.show();
    }

    /**
     * Grid positions 0, 1, 10 and 11 open fixed screens and return without using the_book. Any
     * other position treats the_book as a book and needs it to be non-null.
     */
    public void openSection(int pos, BookItem the_book) {
        if (pos == 0) {
            startActivity(new Intent(this, RuleBases.class));
            return;
        }
        if (pos == 1) {
            startActivity(new Intent(this, TechnicBases.class));
            return;
        }
        if (pos == 10) {
            openDriverExamApp(true);
            return;
        }
        if (pos == 11) {
            startActivity(new Intent(this, AboutActivity.class));
            return;
        }


        BookActivity.currentUrl = "file:///android_asset/" + the_book.getPath();

        // These static fields are set before either reader starts, so the reader can read the path
        // and the loading label from them.
        MlReader3Activity.bookUrl = the_book.getPath();
        MlReader3Activity.loadingLabel = the_book.getTitle();

        if (normalMode) {
            openBook(BookActivity.currentUrl);
        } else {
            openReader(MlReader3Activity.bookUrl, 0);

        }
    }

    @Override
    public void onBackPressed() {
        // The second press inside 2000 ms reaches the default handler, which finishes the
        // activity.
        if (exitArmed) {
            super.onBackPressed();
        } else {
            exitArmed = true;
            Toast.makeText(this, "Please Click Again to Exit",
                    Toast.LENGTH_SHORT).show();
            // A Handler created here posts to the main thread's looper, so the flag is reset on
            // the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // Fills the options menu with the same nav_main items that the toolbar inflates.
        inflater.inflate(R.menu.nav_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        flipper.clearAnimation();
        flipper = null;
        ViewSwitcher tgr = (ViewSwitcher) bookCaseView.getParent();
        if (tgr != null) {
            tgr.removeView(bookCaseView);
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only BACK key-down events and returns true to consume them. Every other key
        // returns false without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // For example, a first press with event time 10000 stores 10000. A second press
                // whose down time is 11500 differs by 1500, which is below 2000, so the activity
                // finishes.
                boolean isFastDoubleBackPress = event.getDownTime() - lastKeyTime < 2000;

                if (isFastDoubleBackPress) {
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Press again to exit.", Toast.LENGTH_SHORT).show();
                    // The event time is stored, not the down time. The next comparison measures
                    // from when this press was reported.
                    lastKeyTime = event.getEventTime();
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.moreapp:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Acme+Studio")));
                return true;
            case R.id.topinfo:
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                return true;
            case R.id.rateapp:
                final String appPackageName = getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                return true;
            case R.id.shareapp: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getText(R.string.app_name));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Download \nhttps://play.google.com/store/apps/details?id=" + getPackageName());

                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getText(R.string.app_name)));
                return true;
            }
            case R.id.about:
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                return true;
            case R.id.description:
                AboutDialog.createDialog(LibraryActivity.this).show();
                return true;
            case R.id.exitmenu:
                finish();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        // Redraws the shelf grid each time the activity comes back to the foreground, for example
        // after a reader closes.
        super.onResume();
        ((BookcaseAdapter) bookCaseView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        // Runs on every start, not only the first, so everything below runs again each time the
        // activity becomes visible.
        super.onStart();

        prefsEditor = LicenseManager.prefs.edit();
        // The flag is only true until the key has been written once
        if (!LicenseManager.prefs.contains("isFirstStart")) {
            prefsEditor.putBoolean("isFirstStart", true).commit();
        } else {
            prefsEditor.putBoolean("isFirstStart", false).commit();
        }
        if (LicenseManager.prefs.getBoolean("isFirstStart", false)) {
            // Only on the very first start are the reader mode and the slow-device flag reset to
            // false.
            prefsEditor.putBoolean("useNormal", false).commit();
            prefsEditor.putBoolean("IsSlowDevice", false).commit();
            MessageManager.showShortToast("First start of your app");
        }
        // Users who are not authenticated get the trial dialog 4000 ms after start. On the first
        // start it shows the layout's default text; later it shows only when readTrialUsed()
        // returns 4, with a custom message.
        if (!LicenseManager.isUserAuthenticated()) {
            if (LicenseManager.prefs.getBoolean("isFirstStart", false)) {

                Handler mHandler = new Handler();
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                showTrialDialog("");
                            }
                        }, 4000);

            } else if (LicenseManager.readTrialUsed() == 4) {

                Handler mHandler = new Handler();
                mHandler.postDelayed(

                        new Runnable() {
                            @Override
                            public void run() {
                                showTrialDialog("\u12e8\u1218\u1328\u1228\u123b\u12cd \u12e8\u1290\u133b \u12a5\u12f5\u120d");
                            }
                        }, 4000);

            }
        }
        slowDevice = LicenseManager.prefs.getBoolean("IsSlowDevice", false);
        shownAds = LicenseManager.prefs.getInt("savedshownAds", 0);
        // The saved mode is read after any first-start reset above, so a first launch always
        // begins in Book mode.
        normalMode = LicenseManager.prefs.getBoolean("useNormal", false);
        if (normalMode) {
            // Checking the box fires ModeCheckListener, which shows its toast and saves the same
            // value again.
            modeCheckBox.setChecked(normalMode);

            // The cache flags are changed only when normal mode is on. They are left as they are
            // when it is off.
            MlReader3Activity.useCache = false;
            MlReader3Activity.useOfflinePages = true;


        }

    }

    /**
     * These handlers take a View, which lets them serve as click handlers. DrawerItemClickListener
     * passes the tapped row.
     */
    public void showAbout(View v) {
        AboutDialog.createDialog(this).show();
    }

    public void showComments(View v) {
        // If CommentActivity cannot be started, the failure is ignored without a message.
        try {
            startActivity(new Intent(this, CommentActivity.class));
        } catch (Throwable e) {
        }
    }

    public void showHelp(View v) {
        // ACTION_DIAL opens the dialer with the number and needs no permission.
        Intent callIntent = new Intent(Intent.ACTION_DIAL).setData(Uri
                .parse("tel:0900000000"));
        startActivity(callIntent);

    }

    public void showUpdate(View v) {
        // Opens this app's own Play Store page, built from the running package name.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Adapter for the drawer list. It shows each title with the icon at the same index.
     */
    public class MenuAdapter extends BaseAdapter {
        String[] titles;
        int[] icons;
        private final LibraryActivity activity;


        public MenuAdapter(LibraryActivity activity, String[] titles, int[] icons) {
            this.activity = activity;
            this.titles = titles;
            this.icons = icons;
        }


        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Click handling uses the row position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused instead of inflating a new one. Both the icon and the text
            // are reset, so no content from the old row stays.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.list_item_row, parent, false);


            } else {
                view = convertView;
            }
            ImageView icon = view.findViewById(R.id.menu_item_icon);
            TextView title = view.findViewById(R.id.companyname);
            icon.setImageResource(icons[position]);
            title.setText(titles[position]);
            return view;
        }
    }




    final class BookItemClickListener implements
            AdapterView.OnItemClickListener {

        final BookcaseAdapter bookShelfAdapter;
        final LibraryActivity activity;

        public BookItemClickListener(LibraryActivity activity, BookcaseAdapter adapter) {
            this.activity = activity;
            bookShelfAdapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long bookId) {

            // The tapped grid position is stored in MlReader3Activity.bookId before openSection
            // runs, including for the special positions that open fixed screens.
            MlReader3Activity.bookId = position;
            BookItem the_book = (BookItem) bookShelfAdapter.getItem(position);

            // The grid is redrawn before navigating away, so it is current when the user returns.
            bookShelfAdapter.notifyDataSetChanged();

            openSection(position, the_book);

            // The drawer is closed after the action only if it is open at the start edge.
            if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                activity.drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    final class DrawerItemClickListener implements
            AdapterView.OnItemClickListener {

        final LibraryActivity activity;

        DrawerItemClickListener(LibraryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions 0 to 3 match the four drawer titles set in onCreate. Positions 0 and 4
            // both open the about dialog, and any other position does nothing.
            switch (position) {
                case 0:

                    activity.showAbout(view);
                    if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        activity.drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    break;
                case 1:
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        activity.drawerLayout.closeDrawer(GravityCompat.START);

                    }
                    break;
                case 2:

                    activity.showComments(view);
                    if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        activity.drawerLayout.closeDrawer(GravityCompat.START);

                    }
                    break;
                case 3:


                    activity.showUpdate(view);
                    if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        activity.drawerLayout.closeDrawer(GravityCompat.START);

                    }
                    break;
                case 4:

                    activity.showAbout(view);
                    if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        activity.drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    break;

            }

        }
    }

    final class ModeCheckListener implements CompoundButton.OnCheckedChangeListener {

        private final LibraryActivity activity;

        public ModeCheckListener(LibraryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean ischecked) {
            // The toast reports the new mode: Normal when checked, Book when not.
            Toast.makeText(
                    activity,
                    " page Is " + (ischecked ? "Normal" : "Book"), Toast.LENGTH_SHORT)
                    .show();

            // The shared static flag is updated at once, so the next book opened uses the chosen
            // reader.
            normalMode = ischecked;
            // commit() writes the preference synchronously on the UI thread before returning, so
            // onStart reads the new value on the next start.
            activity.prefsEditor.putBoolean("useNormal", ischecked).commit();
        }
    }
}
