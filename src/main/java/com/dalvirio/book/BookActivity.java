/*
 * Runs a book reader around a WebView. onCreate marks the window secure, starts a license
 * countdown for unauthenticated users, looks up the views, configures the WebView and calls
 * initWebView. initWebView exposes a BookBridge to page script as "Android", installs the page
 * clients, starts the loading poll and binds the toolbar buttons. WebChromeClient stores load
 * progress in a field that LoadingHandler polls on the main looper; at 100 it computes page counts
 * and reloads MessageManager with the catalog contents. The table-of-contents dialog, the reader's
 * result and URL fragments all move within the page by calling the page's scrollToElementId
 * function after a short delay.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnedex.menge.book.R;
import com.taldabex.alr.MlApp;
import com.taldabex.alr.MlReader3TreeContent;
import app.license.LicenseManager;
import app.license.MessageManager;
import toc.BookNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BookActivity extends Activity {

	/**
	 * Static, so it outlives this activity. initWebView loads it when non-null, the refresh button
	 * ignores presses while it is null, and onBackPressed clears it.
	 */
	public static String currentUrl;
	private ProgressDialog progressDialog;
	/**
	 * Latest value from onProgressChanged, 0 to 100. It is set back to 0 by resetLoading and read
	 * by both handler classes to decide whether loading has finished.
	 */
	private int progress;

	/**
	 * Assigned in the constructor, so it refers to the most recently constructed BookActivity, not
	 * necessarily the visible one.
	 */
	private static BookActivity instance;

	public BookBridge catalog;
	public AdvancedWebView webView;
	public TextView headerText;
	private ImageView menuButton, refreshButton, upButton, downButton;
	ImageView searchButton;
	private ProgressBar loadingBar;
	private Timer timer;
	/**
	 * While false, resetLoading never calls showDialog(0). The progress dialog is still updated
	 * and dismissed, but it is not displayed.
	 */
	private boolean showLoadingDialog = false;
	private final Handler uiHandler = new Handler();
	private Handler progressHandler;
	private String pendingUrl = "";
	/**
	 * Built during field initialisation; LoadingHandler binds itself to the main looper, so its
	 * messages run on the UI thread.
	 */
	private final Handler messageHandler = new LoadingHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Blocks screenshots and screen recording of this window. onResume sets the flag again.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_book);

		// The countdown runs only for unauthenticated users; authenticated users get no timer.
		if (!LicenseManager.isUserAuthenticated()) {
			startTitleCountdown("");
		}

		try {

			// These statics are set before any view lookup, so later MessageManager calls made
			// from this activity find this context and activity.
			MessageManager.appContext = this.getBaseContext();
			MessageManager.bookActivity = this;

			loadingBar = (ProgressBar)findViewById(R.id.activity_bookProgressBar);
			webView = (AdvancedWebView)findViewById(R.id.bookwebview);
			headerText = (TextView)findViewById(R.id.booktext_header1);
			menuButton = (ImageView)findViewById(R.id.bookbtn_menu);
			refreshButton = (ImageView)findViewById(R.id.bookbtn_refresh);
			upButton = (ImageView)findViewById(R.id.bookbtn_up);
			downButton = (ImageView)findViewById(R.id.bookbtn_down);
			searchButton = (ImageView)findViewById(R.id.bookbtn_search);

			getIntent().getStringExtra("BOOK_URL");

			// Order matters here. The settings need webView from the lookups above, and
			// initWebView creates progressDialog before its own call to resetLoading uses it.
			configureWebSettings();
			progressHandler = new ProgressHandler(this, this);
			initWebView();
			registerForContextMenu(webView);

		} catch (Throwable t) {
			MessageManager.showShortToast("Error :" + t.getMessage());
		}
	}

	/**
	 * Enables script, DOM storage, and file access that includes cross-file and universal access
	 * from file URLs, so local book pages can load one another's resources. Zoom starts off;
	 * shouldOverrideUrlLoading switches it per link.
	 */
	private void configureWebSettings() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
		configureAppCache();

	}

	private void configureAppCache() {
		// A directory under the app cache is used as the WebView database path. It is created here
		// if it is missing.
		String databasePath = new File(webView.getContext().getCacheDir(), "appcache_name").getAbsolutePath();
		File directory = new File(databasePath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		WebSettings settings = webView.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(databasePath);
	}

	/**
	 * The TimerTask fires on the Timer's thread but posts each tick to the UI thread. The
	 * decrement of the shared LicenseManager.durationMillis therefore never races with UI code.
	 * Example: 2500 becomes 1500, then 500, then -500; on the third tick the title stops updating,
	 * the expired dialog opens and the timer is cancelled.
	 */
	private void startTitleCountdown(String timeText) {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long millis = LicenseManager.durationMillis - 1000L;
						LicenseManager.durationMillis = millis;
						if (millis <= 0L) {
							// No dialog is shown once the activity is finishing, but the timer is
							// still cancelled.
							if (!isFinishing()) {
								showExpiredDialog();
							}
							timer.cancel();
							return;
						}
						setTitle(LicenseManager.formatDuration(millis));
					}
				});
			}
		};
		timer = new Timer();
		// Zero delay, so the first tick subtracts a second immediately, then repeats every 1000
		// ms.
		timer.schedule(timerTask, 0L, 1000L);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. For OK results, data is assumed to carry
		// extras.
		if (resultCode != RESULT_OK)
			return;
		Bundle bundle = data.getExtras();

		switch (requestCode) {

			// Request code 3 is the one openReader passes to startActivityForResult.
			case 3:
				bundle.getInt("POSITION");
				String message = bundle.getString("ID"); // pageId 전달

				if(message != null){
					Handler handler = new Handler();
					// The 500 ms delay gives the WebView time to settle after the reader closes
					// before the page scrolls to the returned id.
					handler.postDelayed(new ScrollToIdTask(this, message), 500);
				}
				break;

			default:
		}
	}

	/**
	 * Zeroes both the progress field and the dialog, then sends message 0, which starts the
	 * LoadingHandler polling loop.
	 */
	public void resetLoading() {
		if (showLoadingDialog)
			showDialog(0);

		progress = 0;
		progressDialog.setProgress(0);

		sendProgressMessage(0);
	}

	static Timer getTimer(BookActivity srcActivity) {
		return srcActivity.timer;
	}

	/**
	 * Every construction overwrites the static instance that sendProgressMessage uses.
	 */
	public BookActivity() {
		instance = this;
	}

	static BookActivity getInstance() {
		return instance;
	}

	/**
	 * what 0 checks progress; what 1 schedules another check 100 ms later.
	 */
	static void sendProgressMessage(int what) {
		getInstance().messageHandler.sendEmptyMessage(what);
	}

	/**
	 * Ids 0, 1 and 5 build the loading, contents and bottom-menu dialogs. Any other id yields
	 * null. The builder is shared, but only cases 1 and 5 use it.
	 */
	@Override
	public Dialog onCreateDialog(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setIcon(R.drawable.search);

		switch (id) {

			case 0:
				progressDialog.setTitle("Loading ");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);
				progressDialog.setMax(100);
				// Removes the bridge, turns off script and stops the load. The bridge stays
				// removed unless initWebView runs again.
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u12ed\u124b\u1228\u1325 ?", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						webView.removeJavascriptInterface("Android");
						webView.getSettings().setJavaScriptEnabled(false);
						webView.stopLoading();
						MessageManager.showShortToast("Loading Canceled");
					}
				});
				return progressDialog;

			case 1:
				builder.setTitle("\u12e8\u1308\u1345 \u121b\u12cd\u132b");
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.book_title, (ViewGroup)findViewById(R.id.booktitleLinearLayout1));
				AlertDialog dialog_Titles = builder.create();

				// The contents tree is offered only when MessageManager reports messages;
				// otherwise a plain message dialog is returned.
				if (MessageManager.hasMessages()) {

					ArrayList<BookNode> books = catalog.getContents();

					ChapterListAdapter adapter = new ChapterListAdapter(BookActivity.this, books); // get books

					ExpandableListView e_listView = (ExpandableListView)view.findViewById(R.id.title_content); // on Dialog
					e_listView.setAdapter(adapter);
					e_listView.setSelection(0);

					TextView txt = (TextView)view.findViewById(R.id.catalog_bookname);
					// Needs a non-empty catalog; the first node's title heads the list.
					txt.setText(books.get(0).getTitle());

					dialog_Titles.setButton(MlApp.resources.getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					dialog_Titles.setView(view); // Dialog append LayoutView

					// Both listeners hold the dialog so that a selection can dismiss it.
					e_listView.setOnGroupExpandListener(new CatalogGroupExpandListener(this, books, adapter, e_listView, dialog_Titles));
					e_listView.setOnChildClickListener(new CatalogChildClickListener(this, adapter, books, dialog_Titles));

					dialog_Titles.setCancelable(true);
					return dialog_Titles;
				}
				dialog_Titles.setMessage("\u12e8\u1308\u1341 \u121b\u12cd\u132b \u12a0\u120d\u1270\u132b\u1290\u121d");
				dialog_Titles.setButton(MlApp.resources.getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				return dialog_Titles;

			case 5:
				Dialog dialog_menu = builder.create();
				WindowManager.LayoutParams lp = dialog_menu.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM;
				// verticalMargin is a fraction of the screen height, so the dialog sits 12% above
				// the bottom edge.
				lp.verticalMargin = 0.12f;
				dialog_menu.getWindow().setAttributes(lp);
				return dialog_menu;
		}
		return null;
	}

	public void bindButtonListeners() {
		headerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReader();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog caches what onCreateDialog returns, so the old dialog is removed
				// first to force a rebuild with the current catalog.
				removeDialog(1);
				showDialog(1);
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentUrl == null)
					return;
				webView.reload();
			}
		});

		upButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press moves a fixed 560 pixels, but only if the view can still scroll in
				// that direction.
				int scrollY = webView.getScrollY();
				if (webView.canScrollVertically(-1))
					webView.scrollTo(0, scrollY - 560);
			}
		});

		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int scrollY = webView.getScrollY();
				if (webView.canScrollVertically(1))
					webView.scrollTo(0, scrollY + 560);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the find bar with preset text; any exception is swallowed.
					webView.showFindDialog("\u121e\u1270\u122d", true);
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	public void initWebView() {
    /* Display Loading... Progress Dialog */
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

    /* Load Catalog from Data */
		catalog = new BookBridge(this);

		// Page script reaches the bridge's exposed methods as window.Android.
		webView.addJavascriptInterface(catalog, "Android");

		if (currentUrl != null)
			webView.loadUrl(currentUrl);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				// Starts the first two video elements. On a page with a single video, script
				// throws at video[1] after the first one has already started.
				view.loadUrl("javascript:(function() { " + "var video = document.getElementsByTagName('video'); " + "video[0].play();"
					+ "video[1].play();" + "})()");

				if (url.lastIndexOf('#') > 0) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:scrollToElementId('" + url.substring(url.lastIndexOf('#') + 1) + "')");
						}
					}, 300);
				}

				loadingBar.setVisibility(View.GONE);
				// Page count is the content height divided by the view height, rounded; for
				// example, 5000 / 1200 = 4.17, which rounds to 4.
				MlApp.totalLength = Math.round((float) view.getContentHeight() / view.getMeasuredHeight());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True for http and https URLs.
				if (URLUtil.isNetworkUrl(url)) {
					// An outside page opens in the browser, never in this view with the bridge and file access
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Matches only a lowercase "jpg" ending; Math.max keeps substring valid for URLs
				// shorter than three characters. The chosen zoom setting lasts until the next
				// link.
				if (url.substring(Math.max(0, url.length() - 3)).equals("jpg")) {
					// An image : enable zoom
					webView.getSettings().setBuiltInZoomControls(true);
				} else {
					// Html link : disable zoom
					webView.getSettings().setBuiltInZoomControls(false);
				}
				// Returning true after loading here keeps WebView from also handling the
				// navigation itself.
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only records the value; the handlers poll it.
				progress = newProgress;
			}
		});

    /* Display Loading... Progress Dialog */
		resetLoading();

    /* Bind Buttons */
		bindButtonListeners();
	}

	/**
	 * Blocks the reader when MessageManager has nothing to show. Request code 3 routes the result
	 * back to onActivityResult.
	 */
	public void openReader() {
		if (!MessageManager.hasMessages()) {
			Toast.makeText(this, R.string.message_not_content, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			Intent reader = new Intent(this, MlReader3TreeContent.class);
			reader.putExtra("COMM_LAST", true);
			startActivityForResult(reader, 3);
		} catch (Throwable t) {
			MessageManager.showShortToast("Error " + t.getMessage());
		}
	}

	/**
	 * The dialog cannot be cancelled and its cancel button is hidden, so OK is the only way out,
	 * and OK finishes the activity.
	 */
	public void showExpiredDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.warning_amh_dialog_2, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("\u12e8\u1219\u12a8\u122b\u12cd \u130a\u12dc \u12a0\u120d\u124b\u120d");

		TextView warningTextView = (TextView)view.findViewById(R.id.warning_body_textView1);
		Button btn_cancel = (Button)view.findViewById(R.id.cancel_dialog_button1);
		Button btn_ok = (Button)view.findViewById(R.id.ok_dialog_button2);

		btn_cancel.setVisibility(View.GONE);
		warningTextView.setText(R.string.expired_notice);

		btn_ok.setText("\u12cd\u1323");
		btn_cancel.setText("\u12ed\u12dd\u1309\u1275");
		btn_ok.setOnClickListener(new DismissAndFinishListener(this, alertDialog));

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		alertDialog.setView(view);
		alertDialog.show();
	}

	/**
	 * Polls the progress field: message 0 checks it, message 1 re-sends 0 after 100 ms. While
	 * loading, each check advances the dialog by 1.
	 */
	class LoadingHandler extends Handler {

		private final BookActivity activity;

		public LoadingHandler(BookActivity srcActivity) {
			super(Looper.getMainLooper());
			activity = srcActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("DRBOOK", "BookActivity.handleMessage() what = " + "BookActivity.getStateString(msg.what)");
			switch (msg.what) {
				case 0:
					if (activity.progress >= 100) {
						int h = activity.webView.getMeasuredHeight();
						// The rounded and truncated values can differ: 5900 / 1200 = 4.92 gives
						// totalLength 5 and messageLevel 4.
						MlApp.totalLength = Math.round((float) activity.webView.getContentHeight() / h);

						MessageManager.messageLevel = activity.webView.getContentHeight() / h;

						MessageManager.reload(activity.catalog.getContents());
						activity.progressDialog.dismiss();
						loadingBar.setVisibility(View.GONE);
					} else {
						activity.progressDialog.incrementProgressBy(1);
						// Clears any queued checks so only one polling chain is active.
						removeMessages(0);
						sendEmptyMessage(1);
					}
					break;

				case 1:
					sendEmptyMessageDelayed(0, 100);
					break;

				default:
					Log.i("DRBOOK", "BookActivity.handleMessage() ignored");
					break;
			}
		}
	}

	/**
	 * Performs the same progress check as LoadingHandler but reschedules itself directly every 100
	 * ms. It uses the looper of the thread that created it.
	 */
	class ProgressHandler extends Handler {
		private final BookActivity activity;

		public ProgressHandler(BookActivity srcActivity, BookActivity uiActivity) {
			activity = srcActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activity.progress >= 100) {
				int h = activity.webView.getMeasuredHeight();
				MlApp.totalLength = Math.round((float) activity.webView.getContentHeight() / h);

				MessageManager.messageLevel = activity.webView.getContentHeight() / h;

				MessageManager.reload(activity.catalog.getContents());
				activity.progressDialog.dismiss();
			} else {
				activity.progressDialog.incrementProgressBy(1);
				activity.progressHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	}

	/**
	 * Closes the dialog, then finishes the activity.
	 */
	class DismissAndFinishListener implements View.OnClickListener {

		private final BookActivity activity;
		private final AlertDialog dialog;

		DismissAndFinishListener(BookActivity getActivity, AlertDialog alertDialog) {
			activity = getActivity;
			dialog = alertDialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * A group with more than one child expands and collapses all the others. A group with zero or
	 * one child acts as a link: it scrolls to its anchor after 500 ms, collapses and closes the
	 * dialog.
	 */
	class CatalogGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		private final BookActivity activity;
		private final ArrayList nodes;
		private final ChapterListAdapter adapter;
		private final ExpandableListView listView;
		private final AlertDialog dialog;

		CatalogGroupExpandListener(BookActivity activity, ArrayList nodes, ChapterListAdapter adapter, ExpandableListView listView, AlertDialog dialog) {
			this.activity = activity;
			this.nodes = nodes;
			this.adapter = adapter;
			this.listView = listView;
			this.dialog = dialog;
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			BookNode item = (BookNode)nodes.get(groupPosition);

			if (adapter.getChildrenCount(groupPosition) > 1) {
				// keep only one group expanded at a time
				for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
					if (groupPosition != i && listView.isGroupExpanded(i))
						listView.collapseGroup(i);
				}
				return;
			}
			String name = item.getTitle();
			// A blank title skips the scroll, but the group still collapses and the dialog still
			// closes.
			if (name != null && !name.trim().equals("")) {
				Handler handler = new Handler();
				handler.postDelayed(new GroupScrollTask(this, item), 500);
			}
			listView.collapseGroup(groupPosition);
			dialog.dismiss();
		}

		class GroupScrollTask implements Runnable {
			private final BookNode group;
			private final CatalogGroupExpandListener parent;

			GroupScrollTask(CatalogGroupExpandListener listener, BookNode group) {
				parent = listener;
				this.group = group;
			}

			@Override
			public void run() {
				String pageId = this.group.getAnchor();
				// A node without an anchor leaves the page where it is.
				if (pageId != null)
					webView.loadUrl("javascript:scrollToElementId('" + pageId + "')");
			}
		}
	}

	/**
	 * Reads the NAME and ID fields of the adapter's child and group maps.
	 */
	class CatalogChildClickListener implements ExpandableListView.OnChildClickListener {

		private final BookActivity activity;
		private final ChapterListAdapter adapter;
		private final ArrayList nodes;
		private final AlertDialog dialog;

		CatalogChildClickListener(BookActivity activity, ChapterListAdapter adapter, ArrayList nodes, AlertDialog dialog) {
			this.activity = activity;
			this.adapter = adapter;
			this.nodes = nodes;
			this.dialog = dialog;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Map<String, Object> group = (Map)adapter.getGroup(groupPosition);
			Map child = (Map)adapter.getChild(groupPosition, childPosition);
			BookNode groupNode = (BookNode)nodes.get(groupPosition);
			ArrayList children = groupNode.getChildren();
			BookNode childNode = (BookNode)children.get(childPosition);
			String name = (String)child.get("NAME");
			// A blank child name does nothing, yet the click is still consumed.
			if (name != null && !name.trim().equals("")) {
				Handler handler = new Handler();
				handler.postDelayed(new ChildScrollTask(this, child, group), 500);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
			return true;
		}

		class ChildScrollTask implements Runnable {

			private final Map child;
			private final Map group;
			private final CatalogChildClickListener parent;

			ChildScrollTask(CatalogChildClickListener listener, Map child, Map group) {
				this.parent = listener;
				this.child = child;
				this.group = group;
			}

			@Override
			public void run() {
				// prefer the child's id, fall back to the group's
				String pageId = (String)this.child.get("ID");
				// If both ids are null, string concatenation passes the text 'null' to the script.
				if (pageId == null) {
					pageId = (String)this.group.get("ID");
				}
				webView.loadUrl("javascript:scrollToElementId('" + pageId + "')");
			}
		}
	}

	class ScrollToIdTask implements Runnable {
		private final BookActivity activity;
		private final String id;

		ScrollToIdTask(BookActivity activity, String id) {
			this.activity = activity;
			this.id = id;
		}

		@Override
		public void run() {
			activity.webView.loadUrl("javascript:scrollToElementId('" + id + "')");
			// Requests a redraw after the scroll call.
			activity.webView.invalidate();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the activity finishes, so the next BookActivity starts without a stored page.
		currentUrl = null;
	}

	@Override
	protected void onResume() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// Resumes WebView processing that onPause suspended.
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

}
