/*
 * Runs a book reader screen around an AdvancedWebView that shows an asset page. A side drawer and
 * dialogs show the contents, and header buttons jump, reload, search and step the scroll. onCreate
 * sets the secure-window flag and, for unauthenticated users, a countdown Timer from
 * LicenseManager state, finds the views, then configures the web view. It hands off to
 * setupWebClients, which loads bookUrl and starts a ProgressHandler loop fed by the chrome
 * client's progress. When progress reaches 100, handleLoadProgress decides whether header taps
 * open the contents drawer or only show a wait toast. Each book's scroll offset is kept in the
 * "WebData" preferences under "scrollsave" plus bookId and restored when a page without a fragment
 * finishes, while links the page follows open BookActivity instead of loading here.
 */
package com.taldabex.alr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvirio.book.AdvancedWebView;
import com.dalvirio.book.BookActivity;
import com.dalvirio.book.BookBridge;
import com.dalvirio.book.ChapterListAdapter;
import com.dalvirio.book.SplashActivity;
import com.telnedex.menge.book.R;

import app.license.LicenseManager;
import app.license.MessageManager;

import toc.BookNode;
import toc.BookEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

/**
 * Registered with the web view through setListener in setupWebClients, so the Listener callbacks
 * below arrive from AdvancedWebView.
 */
public class MlReader3Activity extends Activity implements AdvancedWebView.Listener {
  /**
   * The "WebData" preferences: each book's last scroll offset lives here under "scrollsave" plus
   * bookId, written on pause, when instance state is saved and before a link opens BookActivity.
   */
  public SharedPreferences dataPrefs;
  public int pageIndex = 0;
  public AdvancedWebView webView;
  public BookBridge jsBridge;
  public FrameLayout textFrame;
  public DrawerLayout drawerLayout;
  protected LinearLayout leftPanel;
  public LinearLayout leftDrawer;
  public FileListAdapter contentsAdapter;
  public ListView contentsList;
  public TextView headerText;
  public FrameLayout headerLayout;
  public int savedScrollY;
  /**
   * Offset restored when a page without a fragment finishes loading; onCreate reads it from
   * dataPrefs with 100 as the default, so a book with no saved value still opens 100 pixels down.
   */
  public int savedScroll = 0;
  public static boolean useCache = false;
  public static boolean useOfflinePages = false;
  /**
   * Asset-relative path of the page to show; setupWebClients loads it only when non-null, and the
   * reload button does nothing while it is null.
   */
  public static String bookUrl;
  /**
   * Shown in the page-start toast, the progress dialog title and the back toast;
   * shouldOverrideUrlLoading overwrites it before opening BookActivity.
   */
  public static String loadingLabel = "Lesson";
  public boolean navigatedAway = false;
  /**
   * Suffix of the scroll-offset keys, so each book keeps its own position; onCreate copies it into
   * previousBookId.
   */
  public static int bookId;
  public static int previousBookId;
  private int retryCount = 0;
  private int attemptCount = 0;
  private float defaultScale = 1.0F;
  private ProgressDialog progressDialog;
  private Handler progressHandler;
  /**
   * Latest load percentage from the WebChromeClient, read by ProgressHandler, whose polling loop
   * stops once it reaches 100.
   */
  private int progress;
  private boolean showProgressDialog = false;
  private boolean restoringScroll = false;
  private boolean restorePending = false;
  private boolean pageFinished = false;
  private long pendingTime = 0L;
  private LinearLayout visibilityLayout;
  private Handler uiHandler;
  private Menu optionsMenu = null;
  /**
   * Forces the next updateTitle to rewrite the header even when chapter and page are unchanged;
   * set whenever the window regains focus.
   */
  private boolean needsRefresh = true;
  /**
   * Both start at -1, not a valid index, so the first updateTitle call always writes the header.
   */
  private int lastChild = -1;
  private int lastGroup = -1;
  private SharedPreferences historyPrefs;
  private int spareCount = 0;
  private Bitmap icon = null;
  private int lastIndex = -1;
  private int currentPage = 0;
  private boolean drawerPending = false;
  /**
   * Mirrors whether FLAG_SECURE is on the window, so setSecureFlag can skip repeated requests.
   */
  private boolean secureFlagAdded = false;
  private Time clock = new Time(Time.getCurrentTimezone());
  private long pageStartTime = 0L;
  
  /**
   * Non-null only after startCountdown; CountdownRunnable cancels it through getCountdownTimer
   * when the shared remaining time runs out.
   */
  private Timer countdownTimer;
  private boolean dialogShown = false;
  
  private String pendingUrl = null;
  private Button gotoButton;
  private Button reloadButton;
  

  private Button searchButton;
  private Button upButton;
  private Button downButton;

  
  /**
   * Set on contentsList only after handleLoadProgress has built contentsAdapter, so
   * contentsAdapter is non-null whenever this runs.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (position <= MlReader3Activity.this.contentsAdapter.getCount()) {
    	 
    	  // Each row is a TreeNode whose id keys adapter.items; the BookEntry found there carries
    	  // the element id that the page's scrollToElementId function scrolls to, and rows without
    	  // an entry or id do nothing.
    	  TreeNode node = (TreeNode) MlReader3Activity.this.contentsAdapter.getItem(position);
        if (node != null) {
        	final BookEntry entry = MlReader3Activity.this.contentsAdapter.items.get(node.id);
          if ((entry != null) && (entry.id != null)) {
            // A Handler made here binds to the UI thread's looper, so after 500 ms the list
            // refresh, the JavaScript scroll and the drawer close all run on the UI thread.
            new Handler().postDelayed(new Runnable() {
              public void run() {
                MlReader3Activity.this.contentsAdapter.notifyDataSetChanged();
                MlReader3Activity.this.webView.loadUrl("javascript:scrollToElementId('" + entry.id + "')");
                MlReader3Activity.this.webView.freeMemory();
                MlReader3Activity.this.drawerLayout.closeDrawer(Gravity.START);
              }
            }, 500L);
          }
        }
      }
    }
  };


  /**
   * Called from onNewIntent. The value read from the extras is not kept; removeExtra drops
   * BOOK_URL from that intent, a null intent is skipped and any exception is ignored.
   */
  private void clearBookExtra(Intent intent) {
    if (intent != null) {
      try {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          extras.getString("BOOK_URL");
        }
        intent.removeExtra("BOOK_URL");
      } catch (Exception e) {
      }
    }
  }

  /**
   * Creates the external cache folder and a databases folder under the app's external files folder
   * when missing, then hands both paths to the web view settings with the cache, database and
   * JavaScript switches. Needs webView already found.
   */
  private void configureCache() {
    File cacheDir = new File(getApplicationContext().getExternalCacheDir().getAbsolutePath());
    File databasesDir = new File(getApplicationContext().getExternalFilesDir("/").getAbsolutePath() + "/databases");
    String cachePath = cacheDir.getAbsolutePath();
    String databasesPath = databasesDir.getAbsolutePath();
    File cacheFile = new File(cachePath);
    if (!cacheFile.exists()) {
      cacheFile.mkdirs();
    }
    if (!databasesDir.exists()) {
      databasesDir.mkdirs();
    }
    WebSettings settings = webView.getSettings();
    settings.setAppCacheEnabled(true);
    settings.setDatabaseEnabled(true);
    webView.requestFocus();
    settings.setJavaScriptEnabled(true);
    settings.setAppCachePath(cachePath);
    settings.setDatabasePath(databasesPath);
  }

  /**
   * msg is not read. time is the step each tick takes off LicenseManager.durationMillis; the Timer
   * fires at once and then every 1000 ms, so a step of 1000 tracks real time while a step of 100
   * drains the remaining time ten times more slowly.
   */
  private void startCountdown(String msg, long time) {
    CountdownTask task = new CountdownTask(this, time);
    this.countdownTimer = new Timer();
    this.countdownTimer.schedule(task, 0L, 1000L);
  }

  
  /**
   * Package-level accessors for private state, used by CountdownRunnable and the web clients;
   * getCountdownTimer returns null until startCountdown has run.
   */
  static Timer getCountdownTimer(MlReader3Activity instance) {
	    return instance.countdownTimer;
	  }

	  static void setRestoringScroll(MlReader3Activity instance, boolean flag) {
	    instance.restoringScroll = flag;
	  }

	  static void setProgressValue(MlReader3Activity instance, int newProgress) {
	     instance.progress = newProgress;
	  }

	  static void setPageStartTime(MlReader3Activity instance, long time) {
	     instance.pageStartTime = time;
	  }


  /**
   * Settings come first because setupWebClients registers the JavaScript bridge and starts loading
   * bookUrl, so the page loads with JavaScript, DOM storage and file access already on.
   */
  private void initWebView() {
    configureWebSettings();
    setupWebView();
  }

  private void configureWebSettings() {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setUseWideViewPort(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setDefaultTextEncodingName("UTF-8");
    settings.setUserAgentString("1");
    settings.setAllowFileAccessFromFileURLs(true);
    settings.setAllowUniversalAccessFromFileURLs(true);
    // Runs after the switches above and turns JavaScript on again along with the cache and
    // database paths.
    configureCache();
  }

  private void setupWebView() {
    setupWebClients(useCache, useOfflinePages);
  }

  /**
   * Reached from shouldOverrideUrlLoading for each link the page follows. The URL goes both into
   * BookActivity.currentUrl and into the BOOK_URL extra; if starting the activity throws, the
   * error is swallowed and this screen stays as it is.
   */
  public void openBookActivity(String bookUrl) {
    try {
      BookActivity.currentUrl = bookUrl;
      Intent intent = new Intent(this, BookActivity.class);
      intent.putExtra("BOOK_URL", bookUrl);
      startActivity(intent);
    } catch (Throwable t) {
    }
  }

  /**
   * level is not read; the drawer's current open state alone decides whether this opens or closes
   * leftDrawer.
   */
  public void toggleDrawer(int level) {
    if (drawerLayout.isDrawerOpen(leftDrawer)) {
      closeDrawer();
    } else {
      drawerLayout.openDrawer(leftDrawer);
    }
  }

  /**
   * Shown by CountdownRunnable once the remaining time is used up. setCancelable(false) keeps back
   * presses and outside taps from closing it, so the user must pick one of its three buttons.
   */
  public void showExpiredDialog() {
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    View dialogView = layoutInflater.inflate(R.layout.warning_amh_dialog_2, null);

    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.setCancelable(false);
    dialog.setTitle("\u12e8\u1219\u12a8\u122b\u12cd \u130a\u12dc \u12a0\u120d\u124b\u120d");

    TextView messageTextView = (TextView) dialogView.findViewById(R.id.warning_body_textView1);
    Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_dialog_button1);
    Button positiveButton = (Button) dialogView.findViewById(R.id.ok_dialog_button2);
    messageTextView.setText(R.string.expired_notice);
    cancelButton.setText("\u12ae\u12f5 \u1260SMS \u12ed\u1320\u12ed\u1241");
    positiveButton.setText("\u12a5\u123d! \u12cd\u1323!");

    messageTextView.append("\n\n\ud83d\udc49 \u1260\u1240\u1325\u1273 \u12a5\u1293 \u1260\u134d\u1325\u1290\u1275 \u1208\u121b\u1235\u12a8\u1348\u1275 \u12a8\u1273\u127d Activate online \u12e8\u121a\u1208\u12cd\u1295 \u12ed\u132b\u1291\u1275\n\n \ud83d\udc49 \u12e8\u1218\u12ad\u1348\u127b \u12ae\u12f5 \u1260 SMS \u1260\u121b\u1235\u120b\u12ad \u1208\u121b\u1235\u12a8\u1348\u1275 <<\u12ae\u12f5 \u1260SMS \u12ed\u1320\u12ed\u1241>> \u12e8\u121a\u1208\u12cd\u1295 \u12ed\u132b\u1291\u1275");
    positiveButton.setText("Activate Online");



    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dialog.dismiss();
        LicenseManager.prepareStorage(MlReader3Activity.this);
        SplashActivity.skipSplash = true;
        LicenseManager.launchActivityDelayed(MlReader3Activity.this, SplashActivity.class);
        
        Intent intent = new Intent(MlReader3Activity.this, SplashActivity.class);
        // Result code -11 with an intent naming SplashActivity; a caller sees it only if this
        // activity was started for a result and finishes later.
        setResult(-11, intent);
      }
    });

    // Starts the payment flow through LicenseManager; the dialog is left open here.
    positiveButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        SplashActivity.skipSplash = true;
        LicenseManager.startPayment(MlReader3Activity.this, SplashActivity.class, true);
      }
    });

    // -3 is DialogInterface.BUTTON_NEUTRAL; this third button closes the activity.
    dialog.setButton(-3, "\u12a5\u123d! \u12cd\u1323", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int which) {
        finish();
      }
    });

    dialog.setView(dialogView);
    dialog.show();
  }

  /**
   * The error, external-page and download callbacks only show their arguments in toasts; page
   * start and finish are empty here, as that work is done by the WebViewClient set in
   * setupWebClients.
   */
  @Override
  public void onPageError(int errorCode, String description, String failingUrl) {
    Toast.makeText(this, "onPageError(errorCode = " + errorCode + ",  description = " + description + ",  failingUrl = " + failingUrl + ")", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onPageStarted(String url, Bitmap icon) {
  }

  @Override
  public void onExternalPageRequest(String url) {
    Toast.makeText(this, "onExternalPageRequest(url = " + url + ")", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onPageFinished(String url) {
  }

  @Override
  public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    Toast.makeText(this, "onDownloadRequested(url = " + url + ",  suggestedFilename = " + suggestedFilename + ",  mimeType = " + mimeType + ",  contentLength = " + contentLength + ",  contentDisposition = " + contentDisposition + ",  userAgent = " + userAgent + ")", Toast.LENGTH_LONG).show();
  }

  /**
   * Each result is forwarded to the web view after the activity has handled it.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    webView.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * With page history, || skips webView.onBackPressed and the activity stays. With no history, a
   * false from webView.onBackPressed also keeps it, while true lets Activity.onBackPressed close
   * the screen. Whenever the activity stays, navigatedAway is cleared, JavaScript is switched back
   * on and the label and book id are toasted.
   */
  public void onBackPressed() {
    dataPrefs.edit();
    if ((webView.canGoBack()) || (!webView.onBackPressed())) {
      navigatedAway = false;
    } else {
      super.onBackPressed();
      return;
    }

    if (!webView.getSettings().getJavaScriptEnabled()) {
      webView.getSettings().setJavaScriptEnabled(true);
    }
    MessageManager.showShortToast("Back to :" + loadingLabel + " " + bookId);
  }

  /**
   * Refreshes the shared MlApp.displayMetrics object in place from the current display.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    getWindow().getWindowManager().getDefaultDisplay().getMetrics(MlApp.displayMetrics);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only an authenticated user gets FLAG_SECURE; for anyone else the call returns at once, since
    // secureFlagAdded starts false.
    if (!LicenseManager.isUserAuthenticated()) {
     
      setSecureFlag(false);
    } else {
      setSecureFlag(true);
    }

    setContentView(R.layout.main_slide);

    
    MessageManager.mlReaderActivity = this;
    MessageManager.appContext = getBaseContext();
    


    this.historyPrefs = getSharedPreferences("webHistory", MODE_PRIVATE);
    this.dataPrefs = getSharedPreferences("WebData", MODE_PRIVATE);
    
    previousBookId = bookId;
    // Defaults to true when the key is missing.
    boolean enableAdMob = LicenseManager.prefs.getBoolean("enable_ad_mob", true);
  
   
    
    // Only unauthenticated users get a countdown. With enable_ad_mob on, trial state 1 drains 100
    // ms per tick and 2 or more drain 1000 ms; with it off, only 2 or more start one, at 1000 ms.
    // Any other state, 0 included, starts none. Example: state 1, ads on, 60000 remaining lasts
    // 600 one-second ticks.
    if (!LicenseManager.isUserAuthenticated()) {
      if (enableAdMob) {
        if (LicenseManager.readTrialUsed() == 1) {
          startCountdown("", 100L);
        } else if (LicenseManager.readTrialUsed() >= 2) {
          startCountdown("", 1000L);
        }
      } else if (LicenseManager.readTrialUsed() >= 2) {
        startCountdown("", 1000L);
      }
    }

        
    
    
    // Reads the saved offset for this book; 100 when nothing was saved.
    savedScroll = this.dataPrefs.getInt("scrollsave" + bookId, 100);
    // The bridge and progressHandler must exist before initWebView: setupWebClients registers
    // jsBridge as the "Android" JavaScript interface and sends progressHandler its first message.
    this.jsBridge = new BookBridge(this);
    this.progressHandler = new ProgressHandler(this);
    this.uiHandler = new Handler();
    this.drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
    this.leftDrawer = ((LinearLayout) findViewById(R.id.left_drawer));
    this.leftPanel = ((LinearLayout) findViewById(R.id.left_drawer03));
    this.textFrame = ((FrameLayout) findViewById(R.id.frameForText));
    this.contentsList = ((ListView) findViewById(android.R.id.list));
    this.contentsList.setBackgroundColor(Color.WHITE);
    leftPanel.setBackgroundColor(Color.WHITE);
    this.headerLayout = ((FrameLayout) findViewById(R.id.header_layout));
    this.headerText = ((TextView) findViewById(R.id.text_header1));
    this.visibilityLayout = ((LinearLayout) findViewById(R.id.vis_all1));
    

    
    
    gotoButton = ((Button) findViewById(R.id.goto_button));
    this.reloadButton = ((Button) findViewById(R.id.reloadbt));
    searchButton = ((Button) findViewById(R.id.searchbt));
    
    this.upButton = ((Button) findViewById(R.id.upBtn));
    this.downButton = ((Button) findViewById(R.id.downBtn));
    
    // Found before initWebView, which reads and configures it.
    this.webView = ((AdvancedWebView) findViewById(R.id.webview));

    // Reapplies leftPanel's current layout params; any failure is only logged.
    try {
      ViewGroup.LayoutParams layoutParams = leftPanel.getLayoutParams();
      leftPanel.setLayoutParams(layoutParams);
    } catch (Exception e) {
      e.printStackTrace();
    }



    this.webView.setVerticalFadingEdgeEnabled(false);
    initWebView();
    registerForContextMenu(this.webView);
    // After recreation the web view's back/forward state comes back from the bundle, and
    // savedScrollY is read under the "scrollY" key for this book.
    if (savedInstanceState != null) {
      this.webView.restoreState(savedInstanceState);
      this.savedScrollY = savedInstanceState.getInt("scrollY" + bookId);
    }
    this.drawerLayout.setDrawerShadow(R.drawable.actionbar_background, Gravity.START);
    this.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
      public void onDrawerStateChanged(int state) {
      }

      public void onDrawerSlide(View drawerView, float slideOffset) {
      }

      // Only once contentsAdapter exists does opening the drawer refresh the list and disable the
      // web view behind it; closing always re-enables the web view.
      public void onDrawerOpened(View view) {
        BaseAdapter adapter = MlReader3Activity.this.contentsAdapter;
        if (adapter != null) {
          adapter.notifyDataSetChanged();
          MlReader3Activity.this.webView.freeMemory();
          MlReader3Activity.this.webView.setScrollContainer(false);
          MlReader3Activity.this.webView.setEnabled(false);
        }
      }

      public void onDrawerClosed(View drawerView) {
        MlReader3Activity.this.webView.setScrollContainer(true);
        MlReader3Activity.this.webView.setEnabled(true);
      }
    });
    MlApp.setActivity(this);
    View.OnClickListener gotoClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        MlReader3Activity.this.removeDialog(1);
        MlReader3Activity.this.showDialog(1);
      }
    };
    this.gotoButton.setOnClickListener(gotoClickListener);


    View.OnClickListener reloadClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (MlReader3Activity.bookUrl != null)
            	 MlReader3Activity.this.webView.reload();

        }
      };
      this.reloadButton.setOnClickListener(reloadClickListener);
      
      
      

      View.OnClickListener upClickListener = new View.OnClickListener() {
          public void onClick(View view) {
          	
              // Fixed 560-pixel step: from scrollY 1200 the target is 640. The target is not
              // clamped; only the can-scroll check gates the move.
              int delta = 560;
              int newScrollY = MlReader3Activity.this.webView.getScrollY() - delta;
              // Only scroll up while the content is not already at the top
              if (MlReader3Activity.this.webView.canScrollVertically(-1)) {
                  MlReader3Activity.this.webView.scrollTo(0, newScrollY);
              }


          }
        };
        this.upButton.setOnClickListener(upClickListener);
        
        
        

        View.OnClickListener downClickListener = new View.OnClickListener() {
            public void onClick(View view) {
            	
                // Same 560-pixel step downward: from scrollY 1200 the target is 1760.
                int delta = 560;
                int newScrollY = MlReader3Activity.this.webView.getScrollY() + delta;
                // Only scroll down while the content is not already at the bottom
                if (MlReader3Activity.this.webView.canScrollVertically(1)) {
                    MlReader3Activity.this.webView.scrollTo(0, newScrollY);
                }


            }
          };
          this.downButton.setOnClickListener(downClickListener);
        
        
        
        
        View.OnClickListener searchClickListener = new View.OnClickListener() {
            public void onClick(View view) {
            	try {
            		// Opens the web view's find bar with "Engine" as the starting search text and
            		// the keyboard shown; any exception is ignored.
            		MlReader3Activity.this.webView.showFindDialog("Engine", true);
            	} catch (Exception e) {
            	}
            }
          };
          this.searchButton.setOnClickListener(searchClickListener);
    
   
    
    // Long-pressing the header clears FLAG_SECURE for this window until setSecureFlag(true) runs
    // again, then toasts to confirm.
    View.OnLongClickListener headerLongClickListener = new View.OnLongClickListener() {
      public boolean onLongClick(View view) {
        MlReader3Activity.this.setSecureFlag(false);

        MlReader3Activity.this.showToast("now cleared", Toast.LENGTH_LONG);
        return true;
      }
    };
    this.headerText.setOnLongClickListener(headerLongClickListener);
  }

  /**
   * The activity caches a dialog per id after its first creation. The goto button removes the
   * contents dialog first, so it is built at each tap from the bridge contents of that moment.
   */
  public Dialog onCreateDialog(int id) {
    ExpandableListView tocList;
    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
    // Inverse background is forced only below ICE_CREAM_SANDWICH and only when
    // MlApp.highlightEnabled is set.
    if (MlApp.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (MlApp.highlightEnabled) {
        dlg.setInverseBackgroundForced(true);
      }
    }
    dlg.setIcon(R.drawable.search);
    ArrayList<BookNode> contents;
    switch (id) {
    default:
      return null;
    case 0:
      // Case 0 reuses the ProgressDialog created in setupWebClients, so showDialog(0) is only
      // valid after that method has created it, which setupWebClients itself does before its own
      // showDialog(0).
      this.progressDialog.setTitle("Loading " + loadingLabel);
      this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      this.progressDialog.setCancelable(false);
      this.progressDialog.setMax(100);
      // The listener is empty, so tapping this button just dismisses the dialog, as AlertDialog
      // buttons do by default.
      this.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u12ed\u124b\u1228\u1325 ?", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      });
      return this.progressDialog;
    case 1:
      dlg.setTitle("\u12e8\u1308\u133d \u121b\u12cd\u132b");
      View dialogView = getLayoutInflater().inflate(R.layout.book_title, (ViewGroup) findViewById(R.id.booktitleLinearLayout1));

      AlertDialog tocDialog = dlg.create();
      tocList = (ExpandableListView) dialogView.findViewById(R.id.title_content);
      // Read from the bridge at each build; the first node's title becomes the book name, and an
      // empty list gives a message dialog instead.
      contents = this.jsBridge.getContents();
      if (contents.size() > 0) {
        TextView bookNameText = (TextView) dialogView.findViewById(R.id.catalog_bookname);
        ChapterListAdapter chapterAdapter = new ChapterListAdapter(this, contents);
        tocList.setAdapter(chapterAdapter);
        tocList.setSelection(0);
    
        // Both listeners close tocDialog after a pick; the group listener also keeps a single
        // group expanded.
        tocList.setOnGroupExpandListener(new GroupExpandListener(this, contents, chapterAdapter, tocList, tocDialog));
        tocList.setOnChildClickListener(new ChildClickListener(this, chapterAdapter, contents, tocDialog));
        bookNameText.setText((contents.get(0)).getTitle());
        tocDialog.setButton(getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        tocDialog.setView(dialogView);
        tocDialog.setCancelable(true);
      } else {
        showGravityToast("\u1246\u12ed! ", Toast.LENGTH_LONG, Gravity.BOTTOM);
        tocDialog.setMessage("\u1246\u12ed \u12e8\u1308\u1341 \u121b\u12cd\u132b \u12a5\u12e8\u1270\u132b\u1290 \u1290\u12cd ");
        tocDialog.setButton(getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
      }
      return tocDialog;
    case 2:
      // Case 2 is an about box with the app name and the about_info1 text; both buttons just
      // cancel it.
      dlg.setTitle(R.string.app_name);
      StringBuffer sb = new StringBuffer();
      dlg.setMessage(
        sb.append(MlApp.resources.getString(R.string.about_info1)).append("\r\n").append("").toString());
      dlg.setCancelable(true);

      dlg.setNegativeButton(MlApp.resources.getString(android.R.string.cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
      dlg.setPositiveButton(MlApp.resources.getString(android.R.string.ok),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
      return dlg.create();
    }
  }

  /**
   * setIntent is not called, so getIntent keeps returning the intent that started the activity;
   * only the new intent loses BOOK_URL.
   */
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    clearBookExtra(intent);
  }

  /**
   * commit writes before returning, so this book's offset is stored by the time onPause ends;
   * onCreate reads it back into savedScroll.
   */
  @SuppressLint("NewApi")
protected void onPause() {
	  
    super.onPause();
    
    SharedPreferences.Editor prefsEditor = this.dataPrefs.edit();
    String scrollKey = "scrollsave" + bookId;
    prefsEditor.putInt(scrollKey,  this.webView.getScrollY());
    prefsEditor.commit();
    
    
  
  }

  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Stores the web view state and this book's offset in the bundle, also commits the offset to
   * dataPrefs, then toasts.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.webView.saveState(outState);
    outState.putInt("scrollsave" + bookId, this.webView.getScrollY());
    SharedPreferences.Editor dataEditor = this.dataPrefs.edit();
    dataEditor.putInt("scrollsave" + bookId, this.webView.getScrollY());
    dataEditor.commit();
    




    Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
    
  }

  /**
   * Setting needsRefresh makes the next updateTitle rewrite the header even for the same chapter
   * and page.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      this.needsRefresh = true;
    }
  }

  public void closeDrawer() {
    this.drawerLayout.closeDrawer(leftDrawer);
  }


  /**
   * Static, so it holds the activity explicitly; built per contents dialog with that dialog's
   * adapter and contents list.
   */
  static class ChildClickListener implements ExpandableListView.OnChildClickListener {
    private final MlReader3Activity activity;
    private final ChapterListAdapter adapter;
    private final ArrayList contents;
    private final AlertDialog dialog;

    ChildClickListener(MlReader3Activity activity, ChapterListAdapter adapter, ArrayList contents, AlertDialog dialog) {
      this.activity = activity;
      this.adapter = adapter;
      this.contents = contents;
      this.dialog = dialog;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
      // Group and child rows are maps from the adapter; the group's NAME gates the jump and the
      // child's or group's ID is the target.
      Map<String, String> group = (Map<String, String>) adapter.getGroup(groupPosition);
      Map<String, String> child = (Map<String, String>) adapter.getChild(groupPosition, childPosition);
      BookNode node = ((BookNode) contents.get(groupPosition)).getChildren().get(childPosition);
      String name = group.get("NAME");
      // A null or blank group NAME does nothing and leaves the dialog open; otherwise the scroll
      // is posted for 500 ms later and the dialog closes at once. Returning true marks the click
      // handled in both cases.
      if (name != null) {
        if (!name.trim().equals("")) {
          new Handler().postDelayed(
            new ChildScrollRunnable(this, child, group), 500L);

          adapter.notifyDataSetChanged();
          dialog.dismiss();
        }
      }

      return true;
    }

    class ChildScrollRunnable implements Runnable {
      private final ChildClickListener parent;
      private final Map group;
      private final Map child;

      ChildScrollRunnable(ChildClickListener listener, Map child, Map group) {
        this.parent = listener;
        this.child = child;
        this.group = group;
      }

      public void run() {
        String anchor;
        // The child's ID is preferred and the group's is the fallback; if both are null, string
        // concatenation passes the text null as the element id.
        anchor = (String) child.get("ID");
        if (anchor == null) {
          anchor = (String) group.get("ID");
        }
        anchor = "javascript:scrollToElementId('" + anchor + "')";
        parent.activity.webView.loadUrl(anchor);
      }
    }
  }
  
  /**
   * Polling loop started by setupWebClients: each message either finishes at progress 100 or
   * advances the dialog bar by one and reposts itself 100 ms later.
   */
  class ProgressHandler extends Handler {
	    private final MlReader3Activity activity;

	    public ProgressHandler(MlReader3Activity activity) {
	      this.activity = activity;
	    }

	    public void handleMessage(Message msg) {
	      super.handleMessage(msg);
	      // Example: if the chrome client reports 100 after two seconds, about 20 passes run, each
	      // adding 1 to the bar, then handleLoadProgress runs once and the loop ends. A later page
	      // load does not restart it, as only setupWebClients sends the first message.
	      if (this.activity.progress >= 100) {
	        this.activity.progressDialog.dismiss();
	        this.activity.handleLoadProgress(MlReader3Activity.useCache, MlReader3Activity.useOfflinePages, this.activity.progress);
	    
	      } else {
	    	  
	    	    View.OnClickListener waitClickListener = new View.OnClickListener() {
	    	        public void onClick(View view) {
	    	          MlReader3Activity.this.showGravityToast("\u1246\u12ed! ", Toast.LENGTH_LONG, Gravity.TOP);
	    	        }
	    	      };
	    	      // While loading, tapping the header only shows the wait toast;
	    	      // handleLoadProgress installs the final header listener.
	    	      headerText.setOnClickListener(waitClickListener);
	    	      
	        this.activity.progressDialog.incrementProgressBy(1);
	        this.activity.progressHandler.sendEmptyMessageDelayed(0, 100L);
	      }
	    }
	  }

  /**
   * Keeps at most one group open in the contents dialog and treats groups with zero or one child
   * as direct jumps.
   */
  static class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    private final MlReader3Activity activity;
    private final ArrayList contents;
    private final ChapterListAdapter adapter;
    private final ExpandableListView listView;
    private final AlertDialog dialog;

    GroupExpandListener(MlReader3Activity activity, ArrayList contents, ChapterListAdapter adapter, ExpandableListView listView, AlertDialog dialog) {
      this.activity = activity;
      this.contents = contents;
      this.adapter = adapter;
      this.listView = listView;
      this.dialog = dialog;
    }

    public void onGroupExpand(int groupPosition) {
      BookNode group = (BookNode) this.contents.get(groupPosition);
      // A group with zero or one child acts as a leaf: it collapses at once, the dialog closes,
      // and a non-blank title schedules a scroll to the group's anchor 500 ms later.
      if (this.adapter.getChildrenCount(groupPosition) <= 1) {
        String title = group.getTitle();
        if ((title != null) && (!title.trim().equals("")))
          new Handler().postDelayed(new GroupScrollRunnable(this, group), 500L);
        this.listView.collapseGroup(groupPosition);
        this.dialog.dismiss();
        return;
      }
      // Collapsing every other expanded group leaves only the one just opened.
      for (int i = 0; i < this.listView.getExpandableListAdapter().getGroupCount(); i++) {
        boolean isOtherGroupExpanded =    (groupPosition != i) && (this.listView.isGroupExpanded(i));
        if (isOtherGroupExpanded)
          this.listView.collapseGroup(i);
      }
    }

    class GroupScrollRunnable implements Runnable {
      private final GroupExpandListener parent;
      private final BookNode group;

      GroupScrollRunnable(GroupExpandListener listener, BookNode node) {
        this.parent = listener;
        this.group = node;
      }

      public void run() {
        String anchor = this.group.getAnchor();
        // A null anchor means no scroll.
        if (anchor != null) {
          anchor = "javascript:scrollToElementId('" + anchor + "')";
          this.parent.activity.webView.loadUrl(anchor);
        }
      }
    }
  }

  /**
   * Called once by ProgressHandler when progress reaches 100. The drawer is enabled only if the
   * bridge reports the document ready, the content is at least as tall as the web view and
   * contents is non-null; otherwise header taps just show the wait toast.
   */
  public void handleLoadProgress(boolean useCache, boolean useOfflinePages, int progress) {
    boolean enable;
    float height = webView.getMeasuredHeight();
    boolean ready = (progress >= 100) && (jsBridge.isDocumentReady());
    // Example: content height 800 against a measured height of 1000 is never ready, so content
    // shorter than the view never gets the drawer.
    if ((webView.getContentHeight() < height) || (!ready)) {
      ready = false;
    }
    int totalPages;
    View.OnClickListener clickListener;
    if (ready) {
      // Float division then rounding: content 2500 over height 1000 is 2.5, stored as 3 in
      // MlApp.totalLength.
      totalPages = Math.round(webView.getContentHeight() / height);
      MlApp.totalLength = totalPages;
      ArrayList contents = this.jsBridge.getContents();
      if (contents == null) {
        StringBuffer sb = new StringBuffer();
        sb.append("\u121b\u12cd\u132b\u12cd \u12a5\u12e8\u1270\u132b\u1290 \u1290\u12cd! \u12a8\u1246\u12e8 \u12a5\u1295\u12f0\u1308\u1293 \u12ed\u12a8\u1348\u1275 \u12c8\u12ed\u121d \u12ed\u1240\u1325\u1209 ");
        sb.append(progress);
        showToast(sb.append("(%)").toString(), Toast.LENGTH_LONG);
        enable = false;
      } else {
        enable = true;
      }
    } else {
      enable = false;
    }
    if (enable) {
      // The adapter is built 200 ms later on the UI thread, and itemClickListener is attached only
      // after it exists.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          MlReader3Activity.this.contentsAdapter = new FileListAdapter(MlReader3Activity.this, contentsList);
          contentsList.setOnItemClickListener(itemClickListener);
        }

      }, 200L);
      clickListener = new View.OnClickListener() {
        public void onClick(View view) {
          MlReader3Activity.this.toggleDrawer(1);
        }
      };
    } else {
      clickListener = new View.OnClickListener() {
        public void onClick(View view) {
          MlReader3Activity.this.showGravityToast("\u1246\u12ed! ", Toast.LENGTH_LONG, Gravity.TOP);
        }
      };
    }
    this.headerText.setOnClickListener(clickListener);
  }

  public void showToast(String message, int duration) {
    Toast.makeText(this, message, duration).show();
  }

  public void showGravityToast(String msg, int duration, int gravity) {
    Toast toast = Toast.makeText(this, msg, duration);
    // Gravity is applied with zero x and y offsets.
    toast.setGravity(gravity, 0, 0);
    toast.show();
  }

  public void updateTitle(int chapterIndex, int pageIndex) {
    // Skips the write when chapter and page match the last call and no refresh is pending. Text
    // comes from MlApp.instance.readText for the chapter; null gives a fixed fallback title.
    if ((this.lastGroup != chapterIndex) || (this.lastChild != pageIndex) || (this.needsRefresh)) {
      this.lastGroup = chapterIndex;
      this.lastChild = pageIndex;
      this.needsRefresh = false;
      String title = MlApp.instance.readText(chapterIndex, 1);
      if (title == null) {
        this.headerText.setText("3M Driving Manual");
      } else {
        this.headerText.setText(title);
      }
    }
  }

  /**
   * Registers the listener and JavaScript bridge, loads bookUrl, installs the web and chrome
   * clients, creates the progress dialog and starts ProgressHandler; jsBridge and progressHandler
   * must already be set.
   */
  public void setupWebClients(boolean cache, boolean offline) {
  	  
    this.webView.setListener(this, this);
    webView.setGeolocationEnabled(false);
    webView.setMixedContentAllowed(false);
    webView.setCookiesEnabled(true);
    webView.setThirdPartyCookiesEnabled(true);

    WebSettings settings = webView.getSettings();
    settings.setAllowFileAccessFromFileURLs(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);

    webView.getSettings().setEnableSmoothTransition(true);

    webView.setKeepScreenOn(true);

    // Page scripts reach jsBridge as the global Android; it is added before loadAssetUrl so the
    // first page already sees it.
    webView.addJavascriptInterface(jsBridge, "Android");
    webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    webView.setHorizontalScrollBarEnabled(false);

    if (bookUrl != null) {
      loadAssetUrl(bookUrl);

    }
    webView.setWebViewClient(new WebViewClient() {
      // Set by onReceivedError and never cleared in this client, so after one error later finished
      // pages skip this handling too.
      boolean hasError;

      public void onPageFinished(final WebView view, final String url) {

    	  
        if (!this.hasError) {
          // Calls the page's own onPageFinished script function before any scroll.
          view.loadUrl("javascript:onPageFinished();");

          pageFinished = true;
          // A fragment wins over the saved offset: for "lesson.html#ch3" the page scrolls to
          // element ch3 after 300 ms. An index of 0, a URL starting with #, falls through to the
          // saved-offset path.
          int anchorIndex = url.lastIndexOf('#');
          if (anchorIndex > 0) {
            view.postDelayed(new Runnable() {
              public void run() {
                String anchorId = url.substring(url.lastIndexOf('#') + 1);
                MlReader3Activity.this.webView.loadUrl("javascript:scrollToElementId('" + anchorId + "')");
              }
            }, 300L);

          } else {
            // The saved offset is restored 300 ms later only when the web view has no back
            // history, so pages reached within the view keep their own position.
            if (savedScroll > 0) {
              restoringScroll = false;
              view.postDelayed(new Runnable() {
                public void run() {
  
                  
                  if (!MlReader3Activity.this.webView.canGoBack()) {
                	  MlReader3Activity.this.webView.scrollTo(0, savedScroll);

                      Toast.makeText(MlReader3Activity.this.getApplicationContext(), "\u12ab\u1246\u1218\u1260\u1275 \u1240\u1325\u120f\u120d", Toast.LENGTH_LONG).show();

                  }
  	  
                }
              }, 300L);

            }
          }
        }

      }

      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Resets pageFinished and stamps pageStartTime before the label toast.
        MlReader3Activity.this.pageFinished = false;
        MlReader3Activity.setPageStartTime(MlReader3Activity.this, System.currentTimeMillis());
        Toast.makeText(MlReader3Activity.this.getApplicationContext(), MlReader3Activity.loadingLabel, Toast.LENGTH_LONG).show();
      }

      /**
       * @see WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
       */
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        MessageManager.showToastWithGravity("Error :" + description, Gravity.TOP);
        hasError = true;
      }

      // Each navigation the page starts is taken over: the current offset is committed for this
      // book, navigatedAway is set, BookActivity opens with the URL, and returning true keeps this
      // view from loading it.
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        MlReader3Activity.loadingLabel = "\u12e8\u1270\u123d\u12a8\u122d\u12ab\u122a \u134d\u1270\u123b";

        SharedPreferences.Editor dataEditor = MlReader3Activity.this.dataPrefs.edit();

        dataEditor.putInt("scrollsave" + bookId, MlReader3Activity.this.webView.getScrollY());
        dataEditor.commit();


        navigatedAway = true;
        MlReader3Activity.this.openBookActivity(url);
        return true;
      }


    });

    WebChromeClient chromeClient = new WebChromeClient() {
      private int progressCount = 0;

      public void onProgressChanged(WebView view, int newProgress) {
        // Only stores the percentage; ProgressHandler reads it on its next 100 ms pass.
        MlReader3Activity.setProgressValue(MlReader3Activity.this, newProgress);
      }

      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        headerText.setTextColor(Color.WHITE);
      }
    };
    this.webView.setWebChromeClient(chromeClient);
    // onCreateDialog case 0 configures this same instance.
    this.progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    if (this.showProgressDialog) {
      showDialog(0);
    }

    // Progress and bar start at 0, then the first message runs on the main looper once the current
    // work ends, beginning the polling loop.
    this.progress = 0;


    this.progressDialog.setProgress(0);
    this.progressHandler.sendEmptyMessage(0);
  }

  public void loadAssetUrl(String url) {
    String startPath = "file:///android_asset/";
    webView.loadUrl(startPath + url);
  }

  /**
   * secureFlagAdded records whether FLAG_SECURE is currently added. Repeating the same request returns
   * early, so each state change touches the window once.
   */
  public void setSecureFlag(boolean enabled) {
    boolean flagSet;
    if (enabled) {
      if (this.secureFlagAdded) {
        return;
      }
      // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
      flagSet = true;
    } else {
      if (!this.secureFlagAdded) {
        return;
      }
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
      flagSet = false;
    }
    this.secureFlagAdded = flagSet;
  }
}
