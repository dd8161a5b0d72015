package com.dalvirio.book;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.drawerlayout.widget.DrawerLayout;

import app.license.LicenseManager;
import app.license.MessageManager;

import com.dalvirio.sells.LoginActivity;
import com.telnedex.menge.book.R;
import com.taldabex.alr.MlApp;
import com.taldabex.alr.MlReader3Activity;

import java.util.ArrayList;

/**
 * Lifecycle order matters here: onCreate finds the views and attaches adapters and listeners,
 * onStart then applies saved preferences to those views, and onResume redraws the bookcase each
 * time the activity comes back to the foreground.
 */
public class MengeActivity extends Activity {

    /**
     * Loaded in onStart from the IsSlowDevice preference, which the first start resets to false.
     */
    private boolean isSlowDevice = false;
    /**
     * Static, so it is shared with every instance and readable from other classes. True selects
     * plain BookActivity pages with asset URLs, false selects MlReader3Activity. It is written by
     * onStart and by PageModeListener.
     */
    public static boolean normalMode = false;
    DrawerLayout drawerLayout;
    LinearLayout navView;
    BookCaseView bookCaseView;
    BookcaseAdapter bookCaseAdapter;
    ListView contentList;
    MenuAdapter menuAdapter;
    ViewFlipper pageFlipper;
    CheckBox normalModeCheckBox;

    /**
     * Editor over LicenseManager.prefs, created in onCreate and created again in onStart.
     * PageModeListener commits through it, so it must exist before the checkbox can fire.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Closes the drawer by its view reference; toggleDrawer relies on this for its close branch.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(navView);
    }

    /**
     * With true, this delegates to startDriversExam, which simply tries the launch and handles any
     * Exception. With false, it first probes for the exam activity: getActivityIcon throws
     * NameNotFoundException when the package or activity is absent, and that leads to the dialog
     * and store page instead of a launch. The grid passes true.
     */
    public void openDriversExam(boolean openCustomApp) {
        if (openCustomApp) {
            startDriversExam(getBaseContext());
            return;
        }
        final String PACKAGE_NAME = "com.telnedex.menge.DriversQuestion";
        PackageManager packageManager = getPackageManager();
        ComponentName activity = new ComponentName(PACKAGE_NAME, "com.mobisoftmenge.drivingExam.ui.SplashActivity");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Throws NameNotFoundException when the exam app is not installed
            packageManager.getActivityIcon(activity);
            // A NoClassDefFoundError during the start is caught and dropped, so in that case
            // neither a dialog nor the store page appears.
            try {
                intent.setComponent(activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (NoClassDefFoundError e0) {
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The message embeds an HTML link that showWarningDialog renders through
            // Html.fromHtml. openPlayStore is then called at once, without waiting for the dialog
            // to be dismissed.
            String appMarketURL = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
            showWarningDialog("<p><b>3M Ethiopian Driving License Exams - 3M የመንጃ ፍቃድ ፈተናዎች</b> አልተጫነም<br> ከ ከቴሌግራም ወይም ከ <a href=" +
                            "\"" + appMarketURL + "\">Play Store</a> ያውርዱት!</p>");
            openPlayStore();
        }
    }

    /**
     * Lets the system choose a handler for the https store URL through ACTION_VIEW. startActivity
     * throws ActivityNotFoundException when nothing can handle it, and this method does not catch
     * that.
     */
    public void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final String PACKAGE_NAME = "com.telnedex.menge.DriversQuestion";
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
        startActivity(intent);
    }

    /**
     * Callers set MlReader3Activity.loadingLabel and bookUrl before calling, and the file name
     * also goes in the BOOK_URL extra; bookId is not forwarded. Any Throwable is rethrown as
     * NoClassDefFoundError carrying only the message, so the original type and stack trace do not
     * reach the caller.
     */
    public void openReader(String bookUrl, int bookId) {
        Intent loadIntent = null;
        try {
            loadIntent = new Intent(this, MlReader3Activity.class);
            loadIntent.putExtra("BOOK_URL", bookUrl);
            startActivity(loadIntent);
        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Same launch as openReader, but a failure becomes a short toast through MessageManager and is
     * not propagated; showPsycho is the caller.
     */
    public void openReaderLogErrors(String bookUrl, int bookId) {
        Intent loadIntent = null;
        try {
            loadIntent = new Intent(this, MlReader3Activity.class);
            loadIntent.putExtra("BOOK_URL", bookUrl);
            startActivity(loadIntent);
        } catch (Throwable e) {
            MessageManager.showShortToast("Error: " + e.getMessage());
        }

    }

    /**
     * Same body as openReader, kept as a separate entry point for showRules.
     */
    public void openRulesReader(String bookUrl, int bookId) {
        Intent loadIntent = null;
        try {
            loadIntent = new Intent(this, MlReader3Activity.class);
            loadIntent.putExtra("BOOK_URL", bookUrl);
            startActivity(loadIntent);
        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Same body as openReader, kept separate for showTech.
     */
    public void openTechnicReader(String bookUrl, int bookId) {
        Intent loadIntent = null;
        try {
            loadIntent = new Intent(this, MlReader3Activity.class);
            loadIntent.putExtra("BOOK_URL", bookUrl);
            startActivity(loadIntent);

        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Same body as openReader, kept separate for showcarSafety.
     */
    public void openCarSafetyReader(String bookUrl, int bookId) {
        Intent loadIntent = null;
        try {
            loadIntent = new Intent(this, MlReader3Activity.class);
            loadIntent.putExtra("BOOK_URL", bookUrl);
            startActivity(loadIntent);

        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Same body as openReader, called by showdrivingSafety; the extra braces only add a nested
     * block.
     */
    public void openDrivingSafetyReader(String bookUrl, int bookId) {
        {
            Intent loadIntent = null;
            try {
                loadIntent = new Intent(this, MlReader3Activity.class);
                loadIntent.putExtra("BOOK_URL", bookUrl);
                startActivity(loadIntent);

            } catch (Throwable e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

        }

    }

    /**
     * Same body as openReader, kept separate for showdrivingSkill.
     */
    public void openDrivingSkillReader(String bookUrl, int bookId) {
        Intent loadIntent = null;
        try {
            loadIntent = new Intent(this, MlReader3Activity.class);
            loadIntent.putExtra("BOOK_URL", bookUrl);
            startActivity(loadIntent);
        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Same body as openReader, kept separate for showtravelInfo.
     */
    public void openTravelInfoReader(String bookUrl, int bookId) {
        Intent loadIntent = null;
        try {
            loadIntent = new Intent(this, MlReader3Activity.class);
            loadIntent.putExtra("BOOK_URL", bookUrl);
            startActivity(loadIntent);
        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Handles taps on the drawer's general menu list. Positions follow the order of
     * genralMenuItems in onCreate: 0 shows the about dialog, 1 opens LoginActivity, 2 opens
     * CommentActivity and 3 opens this app's store page. owner and activity hold the same
     * instance.
     */
    final class ListItemClickListener implements ListView.OnItemClickListener {

        private final MengeActivity owner;
        final MengeActivity activity;

        ListItemClickListener(MengeActivity activity) {
            this.owner = activity;
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:

                    activity.showAbout(view);
                    // The drawer is closed after the action has been started, and only if it is
                    // open at the start edge.
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                    }
                    break;
                case 1:
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                    }
                    break;
                case 2:
                    activity.showComments(view);
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                    }
                    break;
                case 3:
                    activity.showUpdate(view);
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                    }
                    break;
                case 4:
                    activity.showAbout(view);
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                    }
                    break;
            }
        }
    }

    /**
     * Although named for the drawer, this listener is attached in onCreate to the bookcase grid.
     * Each position from 0 to 11 maps to one destination. After each action the grid's adapter is
     * notified so the shelf redraws, and the START drawer is closed if it is open. The cast
     * assumes the grid still holds the BookcaseAdapter set in onCreate.
     */
    final class DrawerItemClickListener implements ListView.OnItemClickListener {

        private final MengeActivity owner;
        final MengeActivity activity;

        DrawerItemClickListener(MengeActivity activity) {
            this.owner = activity;
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position is stored before any dispatch, including positions that open no
            // reader such as 11 (AboutActivity). A reader started by this tap therefore sees the
            // shelf slot in the static field.
            MlReader3Activity.bookId = position;
            switch (position) {
                case 0:
                    activity.startActivity(new Intent(activity, RuleBases.class));
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 1:
                    activity.startActivity(new Intent(activity, TechnicBases.class));
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 2:

                    activity.showPsycho(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 3:
                    this.owner.showtravelInfo(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 4:
                    this.owner.showdrivingSkill(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 5:
                    this.owner.showdrivingSafety(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 6:
                    activity.showCommunication(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 7:
                    activity.showDry(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 8:
                    activity.showLiquid(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 9:
                    activity.showMotorCycle(view);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);

                        break;
                    }
                    break;
                case 10:
                    // Passing true takes the direct-launch path in startDriversExam instead of
                    // probing for the package first.
                    this.owner.openDriversExam(true);
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
                case 11:
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                    ((BookcaseAdapter) this.owner.bookCaseView.getAdapter()).notifyDataSetChanged();
                    if (this.owner.drawerLayout.isDrawerOpen(Gravity.START)) {
                        this.owner.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    break;
            }
        }

    }

    /**
     * Shows a toast naming the chosen mode, updates the static normalMode and commits "useNormal"
     * synchronously. onStart calling setChecked(true) on an unchecked box also fires this
     * listener, so the toast appears and the preference is written again at that point.
     */
    final class PageModeListener implements CheckBox.OnCheckedChangeListener {
        private final MengeActivity activity;

        public PageModeListener(MengeActivity activity) {
            this.activity = activity;
        }

        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            Toast.makeText(this.activity, " page Is " + (isChecked ? "Normal" : "Book"), Toast.LENGTH_SHORT).show();
            MengeActivity.normalMode = isChecked;
            activity.prefsEditor.putBoolean("useNormal", isChecked).commit();
        }
    }

    android.os.Handler handler;

    /**
     * titles and icons are parallel arrays. getCount uses titles.length while getView indexes
     * icons at the same position, so an icons array shorter than titles throws
     * ArrayIndexOutOfBoundsException. Every item reports id 0.
     */
    public class MenuAdapter extends BaseAdapter {
        String[] titles = null;
        int[] icons = null;
        ArrayList<String> extraItems = null;
        Context context;
        String selectedTitle = null;
        private final MengeActivity owner;

        public MenuAdapter(MengeActivity activity, String[] titles, int[] icons) {
            this.owner = activity;
            this.context = activity.getBaseContext();
            this.titles = titles;
            this.icons = icons;
        }

        public int getCount() {
            return titles.length;
        }

        public Object getItem(int position) {
            return titles[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates list_item_row only when no recycled row is offered. Both the icon and the title
         * are rebound on every call, because a recycled row still shows the previous item's data.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflaterM = LayoutInflater.from(this.context);
                convertView = inflaterM.inflate(R.layout.list_item_row, parent, false);
            }
            ImageView itemIcon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
            TextView itemTitle = (TextView) convertView.findViewById(R.id.companyname);
            itemIcon.setImageResource(icons[position]);
            itemTitle.setText(titles[position]);
            return convertView;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stays null when the activity has no action bar; every later use checks for null first.
     */
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_library);
        setTitle(R.string.app_name);
        // LicenseManager.prefs must already be set here, because calling edit on null throws
        // NullPointerException.
        prefsEditor = LicenseManager.prefs.edit();
        // Handler() binds to the looper of the calling thread, which is the main thread during
        // onCreate.
        handler = new android.os.Handler();
        drawerLayout = (DrawerLayout) findViewById(R.id.mainlibraryDrawerLayout1);
        navView = (LinearLayout) findViewById(R.id.libnav_view);
        final TextView ads = (TextView) findViewById(R.id.libadvert);
        // Tapping the banner text opens LoginActivity, the same screen as menu position 1.
        ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginActivity = new Intent(MengeActivity.this, LoginActivity.class);
                MengeActivity.this.startActivity(loginActivity);

            }
        });
        pageFlipper = (ViewFlipper) findViewById(R.id.libflipper);

        bookCaseView = (BookCaseView) findViewById(R.id.libbookCaseView);
        contentList = (ListView) findViewById(R.id.contentlist);
        normalModeCheckBox = (CheckBox) findViewById(R.id.libCheckBox);

        // The order of these four titles fixes the position mapping in ListItemClickListener.
        String[] genralMenuItems = new String[]{"ስለ አዘጋጁ", "ለኮሚሽን ስራ (አፕሊኬሽኑን በማከፋፈል)", "ለአስተያየት", "የቅርብ የተሻሻለ ካለ"};

        // The icon array has the same length as the titles, as MenuAdapter requires.
        menuAdapter = new MenuAdapter(this, genralMenuItems, new int[]{
                R.drawable.content, R.drawable.content, R.drawable.content,
                R.drawable.content
        });
        bookCaseView.setStretchMode(GridView.STRETCH_SPACING);
        Bitmap bShelf = BitmapFactory.decodeResource(getResources(), R.drawable.white_shelf_small);
        bookCaseView.darkShelf = true;
        bookCaseView.setBackground(bShelf);
        bookCaseAdapter = new BookcaseAdapter(MengeActivity.this);
        bookCaseView.setAdapter(bookCaseAdapter);
        // Grid taps and list taps use separate listeners, each holding this activity so it can
        // reach the drawer and the adapters.
        DrawerItemClickListener bookclickListner = new DrawerItemClickListener(this);
        bookCaseView.setOnItemClickListener(bookclickListner);
        contentList.setAdapter(menuAdapter);
        ListItemClickListener menuItemClickListener = new ListItemClickListener(this);
        contentList.setOnItemClickListener(menuItemClickListener);
        PageModeListener pageModeListener = new PageModeListener(this);
        normalModeCheckBox.setOnCheckedChangeListener(pageModeListener);
        MlApp.highlightEnabled = true;
        // setKeepScreenOn keeps the display awake while the drawer layout is visible.
        drawerLayout.setKeepScreenOn(true);

        // Shares a plain-text message with a store link built from getPackageName. The chooser
        // lets the user pick the target app every time instead of using a default.
        final ImageButton fab = (ImageButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "የመንጃ ፍቃድ ትምህርቶችን የትም ቦታ ዘና ፈታ ብለው ለማወቅ ከፈለጉ\n ይህን 3M Ethiopian Driving License Manual መተግበሪያ ያውርዱት\n ሰለጠቀመኝ ለእርስዎም ሸር አድርጊያለሁ! ያውርዱት \n \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getText(R.string.app_name)));

            }
        });
        if (this.getActionBar() != null) {
            final ActionBar actionBar = this.getActionBar();
            // The title is computed once, here. An unauthenticated user sees a prefix before the
            // app name, and that stays until the activity is created again.
            final String appName = LicenseManager.isUserAuthenticated() ? getString(R.string.app_name) : "ለሙከራ የተከፈተ " + getString(R.string.app_name);
            actionBar.setTitle(appName);
            actionBar.setHomeButtonEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setLogo(R.drawable.icon);
            getActionBar().setDisplayUseLogoEnabled(true);
            // A toggle is built only when an action bar exists. On open it refreshes the menu list
            // and deactivates the bookcase view; on close it does nothing.
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
                @Override
                public void onDrawerClosed(View view) {
                }

                @Override
                public void onDrawerOpened(View view) {
                    menuAdapter.notifyDataSetChanged();
                    bookCaseView.setActivated(false);
                }


            };
        } else {
            final String appName = LicenseManager.isUserAuthenticated() ? getString(R.string.app_name) : "ለሙከራ የተከፈተ " + getString(R.string.app_name);
            this.setTitle(appName);
        }
        // Exactly one drawer listener is registered: the toggle, or a plain listener with the same
        // on-open behaviour. syncState matches the toggle's indicator to the drawer's current
        // state.
        if (drawerToggle != null) {
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else {
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {


                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    menuAdapter.notifyDataSetChanged();

                    bookCaseView.setActivated(false);
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }
            });
        }
        // Animations are set before showNext so the first switch is animated. startFlipping then
        // keeps cycling the pages on its own.
        pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        pageFlipper.showNext();
        pageFlipper.startFlipping();
        ads.setSelected(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu2, menu);
        return true;
    }

    /**
     * The flipper's animation is cleared and the field is nulled. The bookcase is then detached
     * from its parent, which is cast to ViewSwitcher, before the superclass teardown runs.
     */
    public void onDestroy() {
        pageFlipper.clearAnimation();
        pageFlipper = null;
        ViewParent parentBookView = bookCaseView.getParent();
        if (parentBookView != null) {
            ((ViewSwitcher) parentBookView).removeView(bookCaseView);
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem theItem) {
        // The toggle menu item flips the drawer open or closed. Other items go to the drawer
        // toggle first, which handles the home button, and then to the superclass.
        if (theItem.getItemId() == R.id.toggle) {
            toggleDrawer(5);
            return true;
        }
        if (drawerToggle == null || !drawerToggle.onOptionsItemSelected(theItem)) {
            return super.onOptionsItemSelected(theItem);
        }
        return true;
    }


    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the toggle indicator matches a drawer that may have been
        // restored as open.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Uses the drawer's open state at call time: an open drawer is closed and a closed one is
     * opened.
     */
    public void toggleDrawer(final int value) {
        boolean open = drawerLayout.isDrawerOpen(navView);
        if (open) {
            closeDrawer();
        } else {

            drawerLayout.openDrawer(navView);

        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null) {
            // Forwarded so the toggle can refresh its indicator after a configuration change.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    public void onResume() {
        super.onResume();
        ((BookcaseAdapter) bookCaseView.getAdapter()).notifyDataSetChanged();
    }

    public void onStart() {
        super.onStart();
        // A fresh editor replaces the one from onCreate, and PageModeListener uses it from here
        // on.
        prefsEditor = LicenseManager.prefs.edit();
        // Worked trace: on the very first start the key is missing, so true is written, read back,
        // and the branch below resets the mode preferences and shows a toast. On every later start
        // the key exists, so false is written and the reset is skipped. The first-start branch
        // therefore runs once for each preference store.
        SharedPreferences.Editor isFirstStartPrefsEditor = (LicenseManager.prefs.contains("isFirstStart")) ? prefsEditor.putBoolean("isFirstStart", false) : prefsEditor.putBoolean("isFirstStart", true);
        isFirstStartPrefsEditor.commit();
        boolean isFirstStart = LicenseManager.prefs.getBoolean("isFirstStart", false);
        if (isFirstStart) {
            prefsEditor.putBoolean("useNormal", false).commit();
            prefsEditor.putBoolean("IsSlowDevice", false).commit();
            MessageManager.showShortToast("First start of your app");
        }
        isSlowDevice = LicenseManager.prefs.getBoolean("IsSlowDevice", false);
        final boolean useNormalPage = LicenseManager.prefs.getBoolean("useNormal", false);
        normalMode = useNormalPage;
        // Only a true value is pushed to the checkbox; false leaves the box as it is. In normal
        // mode the reader's static flags are set to disable its cache and use offline pages.
        if (normalMode) {
            normalModeCheckBox.setChecked(normalMode);
            MlReader3Activity.useCache = false;
            MlReader3Activity.useOfflinePages = true;
        }
    }

    /**
     * Starts BookActivity with the asset URL in BOOK_URL and wraps any Throwable as
     * NoClassDefFoundError. Only showTech uses this; the other show methods use openBookUrl, which
     * has the same body.
     */
    public void openBookPage(String bookUrl) {
        Intent page;
        try {
            page = new Intent(this, BookActivity.class);
            page.putExtra("BOOK_URL", bookUrl);
            startActivity(page);
        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    public void showAbout(View view) {
        Dialog dialog = AboutDialog.createDialog(this);
        dialog.show();
    }

    public void showTech(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/technic1.html";
            BookActivity.currentUrl = bookUrl;
            openBookPage(bookUrl);
        } else {
            String bookUrl = "technic1.html";
            MlReader3Activity.loadingLabel = "የቴክኒክ ግንዛቤ";
            MlReader3Activity.bookUrl = bookUrl;
            openTechnicReader(bookUrl, 0);
        }
    }

    /**
     * Builds the intent with MengeActivity.this; inside this method that is the same as this.
     */
    public void openBookUrl(String bookUrl) {
        Intent page;
        try {
            page = new Intent(MengeActivity.this, BookActivity.class);
            page.putExtra("BOOK_URL", bookUrl);
            startActivity(page);
        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Same mode switch as showTech, for maintenance.html, using the generic openReader.
     */
    public void showMaintenance(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/maintenance.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "maintenance.html";
            MlReader3Activity.loadingLabel = "የተሽከርካሪ ጥገና";
            MlReader3Activity.bookUrl = bookUrl;
            openReader(bookUrl, 0);
        }
    }

    public void showHelp(View view) {
        // ACTION_DIAL only fills the number into the dialer and places no call, so no call
        // permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:0900000000")));
    }

    /**
     * Opens CommentActivity from menu position 2 and rethrows a start failure as
     * NoClassDefFoundError.
     */
    public void showComments(View view) {
        Intent commentActivity = null;
        try {
            commentActivity = new Intent(this, CommentActivity.class);
            startActivity(commentActivity);
        } catch (Throwable e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Grid position 6: passanger.html in either mode, with the file name spelled as it is in the
     * assets.
     */
    public void showCommunication(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/passanger.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "passanger.html";
            MlReader3Activity.loadingLabel = "የተሳፋሪ አያያዝ";
            MlReader3Activity.bookUrl = bookUrl;
            openReader(bookUrl, 0);
        }
    }

    /**
     * Same mode switch for manual.html through the generic openReader.
     */
    public void showManual(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/manual.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "manual.html";
            MlReader3Activity.loadingLabel = "የተሽከርካሪ ማኑዋል";
            MlReader3Activity.bookUrl = bookUrl;
            openReader(bookUrl, 0);
        }
    }

    /**
     * Same mode switch for traffic.html, launched through openRulesReader.
     */
    public void showRules(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/traffic.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "traffic.html";
            MlReader3Activity.loadingLabel = "የማሽከርከር  ህጎች";
            MlReader3Activity.bookUrl = bookUrl;
            openRulesReader(bookUrl, 0);
        }
    }

    /**
     * Grid position 7: dry-cargo.html in either mode.
     */
    public void showDry(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/dry-cargo.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "dry-cargo.html";
            MlReader3Activity.loadingLabel = "የደረቅ ጭነት አያያዝ";
            MlReader3Activity.bookUrl = bookUrl;
            openReader(bookUrl, 0);
        }

    }

    /**
     * Grid position 8: liquid-cargo.html in either mode.
     */
    public void showLiquid(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/liquid-cargo.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "liquid-cargo.html";
            MlReader3Activity.loadingLabel = "የፈሳሽ ጭነት አያያዝ";
            MlReader3Activity.bookUrl = bookUrl;
            openReader(bookUrl, 0);
        }
    }

    /**
     * Grid position 9: motor-cycle.html in either mode.
     */
    public void showMotorCycle(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/motor-cycle.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "motor-cycle.html";
            MlReader3Activity.loadingLabel = "የሞተር ሳይክል አነዳድ";
            MlReader3Activity.bookUrl = bookUrl;
            openReader(bookUrl, 0);
        }
    }

    /**
     * Grid position 2. Unlike the other show methods, book mode goes through openReaderLogErrors,
     * so a failed reader start shows a toast and does not throw.
     */
    public void showPsycho(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/psycho.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "psycho.html";
            MlReader3Activity.loadingLabel = "የማሽከርከር ስነ-ባሀሪ";
            MlReader3Activity.bookUrl = bookUrl;
            openReaderLogErrors(bookUrl, 0);
        }
    }


    /**
     * Opens the store page for this app's own package, found at run time through getPackageName.
     */
    public void showUpdate(View view) {
        String marketURL = "https://play.google.com/store/apps/details?id=";
        String packageName = this.getPackageName();
        marketURL = marketURL + packageName;
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL));
        startActivity(marketIntent);

    }

    /**
     * carsafety.html in either mode, launched through openCarSafetyReader in book mode.
     */
    public void showcarSafety(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/carsafety.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "carsafety.html";
            MlReader3Activity.loadingLabel = "ቅድመ ጥንቃቄዎች";
            MlReader3Activity.bookUrl = bookUrl;
            openCarSafetyReader(bookUrl, 0);
        }
    }

    /**
     * Grid position 5: driving-safety.html, launched through openDrivingSafetyReader in book mode.
     */
    public void showdrivingSafety(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/driving-safety.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "driving-safety.html";
            MlReader3Activity.loadingLabel = "የሰራ ላይ ደህንነት";
            MlReader3Activity.bookUrl = bookUrl;
            openDrivingSafetyReader(bookUrl, 0);
        }
    }

    /**
     * Grid position 4: driving-skill.html, launched through openDrivingSkillReader in book mode.
     */
    public void showdrivingSkill(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/driving-skill.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "driving-skill.html";
            MlReader3Activity.loadingLabel = "የማሽከርከር ስልት";
            MlReader3Activity.bookUrl = bookUrl;
            openDrivingSkillReader(bookUrl, 0);
        }
    }

    /**
     * Grid position 3. The asset file is driving-info.html, which does not match the method name.
     */
    public void showtravelInfo(View view) {
        if (normalMode) {
            String bookUrl = "file:///android_asset/driving-info.html";
            BookActivity.currentUrl = bookUrl;
            openBookUrl(bookUrl);
        } else {
            String bookUrl = "driving-info.html";
            MlReader3Activity.loadingLabel = "የጉዞ መረጃ";
            MlReader3Activity.bookUrl = bookUrl;
            openTravelInfoReader(bookUrl, 0);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the caller passes the base context, not an
     * activity. Any Exception from the launch, such as ActivityNotFoundException when the app is
     * missing, is caught; its message is appended to the dialog text, and then the store page is
     * opened.
     */
    public void startDriversExam(Context context) {
        try {
            Intent startReaderIntent = new Intent();
            startReaderIntent.setClassName("com.telnedex.menge.DriversQuestion", "com.mobisoftmenge.drivingExam.ui.SplashActivity");
            startReaderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startReaderIntent);

        } catch (Exception e) {
            final String PACKAGE_NAME = "com.telnedex.menge.DriversQuestion";

            String appMarketURL = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
            showWarningDialog("<p><b>3M Ethiopian Driving License Exams - 3M የመንጃ ፍቃድ ፈተናዎች</b> አልተጫነም<br> ከ ፕሌይ ስቶር ያውርዱት 👉 <a href=" +
                            "\"" + appMarketURL + "\">" + appMarketURL + "</a>"
                            + " ያውርዱት!\n " + e.getMessage() + " </p>");
            openPlayStore();
        }
    }

    /**
     * Builds the dialog from a custom layout. The layout's own two buttons are hidden, and the
     * dialog's positive button with a null listener is used instead, which only dismisses it. The
     * message is parsed as HTML, and the exam icon is drawn left of the text.
     */
    public void showWarningDialog(String formatedHtmlMessage) {
        Button cancelButton = null;
        Button okButton = null;
        TextView bodyText = null;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LayoutInflater layautInflater = LayoutInflater.from(this);
        // Inflating with a null root drops the layout parameters of the layout's root element; the
        // dialog sizes the view itself.
        final View warningView = layautInflater.inflate(R.layout.warning_amh_dialog_2, null);

        dialogBuilder.setCancelable(true);
        AlertDialog warningDialog = dialogBuilder.create();
        warningDialog.setTitle("ስለ ፈተና");

        bodyText = (TextView) warningView.findViewById(R.id.warning_body_textView1);
        cancelButton = (Button) warningView.findViewById(R.id.cancel_dialog_button1);
        okButton = (Button) warningView.findViewById(R.id.ok_dialog_button2);

        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        bodyText.setText(Html.fromHtml(formatedHtmlMessage));
        bodyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exam_launcher, 0, 0, 0);
        warningDialog.setView(warningView);
        // A null listener makes the OK button close the dialog with no other action.
        warningDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok_btn), (DialogInterface.OnClickListener) null);
        warningDialog.show();
    }
}
