/*
 * Shows a commuter-pass summary for the route saved in shared preferences by loading a search
 * result page into a WebView, and lets the user delete that saved route. init looks up the views,
 * binds the WebView clients and the delete button, and then calls showResult, which builds the
 * query from the saved route and today's date. The WebView callbacks share loading state:
 * onPageStarted adds a spinner and arms a 20-second Timer, and onPageFinished or onReceivedError
 * removes the spinner and cancels the timer. A timeout is reported through timeoutHandler on the
 * main thread, and showError keeps the error message from appearing more than once.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class DT00606 extends BaseActivity {

	public static final String TAG = DT00606.class.getName();
	private String riyoHistoryStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00606);
		init();
	}

	/**
	 * Turns a request query into a usage-history record. Each "faretype" becomes "init_faretype",
	 * so "faretype=1&x=2" turns into "init_faretype=1&x=2&os_type=4". The record is appended to
	 * the history file along with the current formatted date.
	 */
	private void saveRiyoHistory(String pRehParams) {
		String params = pRehParams.replace("faretype", "init_faretype");
		StringBuilder sbParams = new StringBuilder(params);

		sbParams.append("&");
		sbParams.append("os_type");
		sbParams.append("=");
		sbParams.append("4");
		Log.v("DT00601RIYO", sbParams.toString());

		CommonUtility.writeFile(
				this,
				R.string.Comm_Riyo_History_File,
				new String[] { sbParams.toString(),
						CommonUtility.getCurrentFormatDate2() },
				Context.MODE_APPEND);
	}

	/**
	 * The views must be looked up and the WebView clients bound before showResult starts a load.
	 * Otherwise webView would still be null, or the first page's callbacks would go to default
	 * clients.
	 */
	private void init() {
		initComponents();
		bindInitEvents();
		bindOtherEvents();
		showResult();
	}

	private Button delete;
	private Context context;
	private LinearLayout webviewLayout;
	private WebView webView;
	private ProgressBar mBusyIndicator;
	private Timer timer;
	/**
	 * Set once an error or timeout message has been shown. onReceivedError and timeoutHandler both
	 * check it, and onPageFinished keeps the WebView hidden while it is set.
	 */
	private boolean showError = false;
	/**
	 * True only while mBusyIndicator is attached to webviewLayout. Each removal path checks it
	 * along with the null check, so the spinner is removed once.
	 */
	private boolean showProgressBar = false;
	private boolean isErrorPage = false;
	private String passroute01;
	private boolean lockFlg;
	private String username;
	private String password;

	private void initComponents() {

		setHeaderTitle(R.string.DT00606_title);
		setActiveHeaderMenu(true, false, true, false, false);

		context = this;
		delete = (Button) findViewById(R.id.dt00606_btnDelete);
		webviewLayout = (LinearLayout) findViewById(R.id.dt00606_webviewLayout);
		webView = (WebView) findViewById(R.id.dt00606_webview);
		// The wide viewport with overview mode scales the page to the screen width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 不安全&安全的元素能被访问
		}
		// Cache and history are cleared so that each visit fetches the result again.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page scripts as "android". Of its methods, only those marked
		// @JavascriptInterface, which here means resize, can be called from the page.
		webView.addJavascriptInterface(this, "android");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void bindInitEvents() {
		setBtnBookmarkVisibility(View.GONE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page counts as an error page when its title contains the fixed error marker
				// text. An empty title clears the flag.
				if (CommonUtility.isNotEmpty(title)
						&& title.contains("\u691c\u7d22\u30a8\u30e9\u30fc")) {
					isErrorPage = true;
				} else {
					isErrorPage = false;
				}
				super.onReceivedTitle(view, title);

			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				handler.proceed(username, password);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

				// The spinner is removed only if one is attached and the activity is not
				// finishing.
				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}
				// Cancelling the timer here stops timeoutHandler from reporting this same load a
				// second time.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				// Hides the WebView and shows the generic error only the first time. Because
				// showError is then set, onPageFinished will not reveal the failed page.
				if (!showError) {
					webView.setVisibility(View.GONE);
					CommonUtility.showErrorMessage(DT00606.this,
							R.string.Message_M0007);
					showError = true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// A spinner is created only when none exists, so repeated page starts do not stack
				// indicators. Its height is 500 dp converted to pixels, and the WebView stays
				// hidden until the page finishes.
				if (mBusyIndicator == null) {
					mBusyIndicator = new ProgressBar(DT00606.this, null,
							android.R.attr.progressBarStyle);
					mBusyIndicator.setIndeterminate(true);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							CommonUtility.dip2px(context, 500));
					layoutParams.gravity = Gravity.CENTER;
					webviewLayout.addView(mBusyIndicator, layoutParams);
					webView.setVisibility(View.GONE);
					showProgressBar = true;
				}

				// Any earlier timer is cancelled before a new one is armed, so only the latest
				// page start can time out. If neither a finish nor an error arrives within 20000
				// ms, the task posts to timeoutHandler.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}

				timer = new Timer();

				TimerTask task = new TimerTask() {
					public void run() {
						// This runs on the Timer thread, so the UI work and the showError check
						// are handed to timeoutHandler on the main thread.
						Message msg = new Message();
						msg.obj = "";
						timeoutHandler.sendMessage(msg);
					}
				};
				timer.schedule(task, 20000);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				// The 300 ms delay lets the page finish its layout before the script measures the
				// body. The script then passes the CSS height and devicePixelRatio to resize.
				if (!showError) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)");
						}
					}, 300);

					webView.setVisibility(View.VISIBLE);
				}

				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL containing "redirect" is opened by an external app through ACTION_VIEW
				// instead of in this WebView. All other URLs get the default handling.
				if (url.contains("redirect")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
	}

	private void bindOtherEvents() {

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!lockFlg) {
					lockFlg = true;
					Builder builder = new AlertDialog.Builder(
							DT00606.this, R.style.dialogDefault);
					builder.setMessage(getString(R.string.M_M0086));
					// The positive button has the cancel label and only dismisses the dialog. The
					// negative button has the OK label and is the one that calls delTeiki.
					builder.setPositiveButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					builder.setNegativeButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											delTeiki();
										}
									});
					Dialog dialog = builder.create();
					dialog.show();
					lockFlg = false;
				}
			}

		});

	}
	
	/**
	 * Clears every key in the route-info preferences, which is where showResult reads the route
	 * from. It then shows a confirmation whose OK button closes this screen. commit writes the
	 * change before the dialog is built.
	 */
	private void delTeiki(){
	    SharedPreferences dt00601Info = getSharedPreferences(getString(R.string.Comm_DT00601_RouteInfo),
						   Context.MODE_PRIVATE);
		dt00601Info.edit().clear().commit();

		Builder builder = new AlertDialog.Builder(DT00606.this, R.style.dialogDefault);
		builder.setMessage(getString(R.string.M_M0087));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
							DT00606.this.finish();
					}
				});
		Dialog suspenseInfoDialog = builder.create();
		suspenseInfoDialog.show();
	}

	private void showResult() {
		Log.v(TAG, "invoke showResult()");

		passroute01 = CommonUtility.getStrProperty(this,
				R.string.Comm_DT00601_RouteInfo, "RouteInfo");
		
		// With no saved route there is nothing to look up. The WebView is hidden, a message is
		// shown, and the delete button is disabled and greyed. No load starts, so no timer is
		// armed.
		if(CommonUtility.isEmpty(passroute01)){
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(this, R.string.M_M0085);
			delete.setEnabled(false);
			delete.setBackgroundResource(R.drawable.gery_button_selector);
			return;
		}
		
		// When the network is unavailable, the same disabled state applies and no load starts.
		if (!CommonUtility.isNetworkAvailable(this)) {
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(this, R.string.Message_M0008);
			delete.setEnabled(false);
			delete.setBackgroundResource(R.drawable.gery_button_selector);
			return;
		}
		
		// For a saved route R, the query is
		// "search_target=sum&day=D&route=R&sum_target=4&xsl=hrsr_pass", where D is today's date as
		// formatted by getCurrentFormatDateYMD2.
		final StringBuilder sbParams = new StringBuilder();
		sbParams.append("search_target=sum");
		sbParams.append("&");
		sbParams.append("day=");
		sbParams.append(CommonUtility.getCurrentFormatDateYMD2());
		sbParams.append("&");
		sbParams.append("route=");
		sbParams.append(passroute01);
		sbParams.append("&");
		sbParams.append("sum_target=");
		sbParams.append("4");
		sbParams.append("&");
		sbParams.append("xsl=");
		sbParams.append("hrsr_pass");

		Log.v(TAG, "[params]" + sbParams.toString());

		// Cleared before the load so that an error or timeout from this load gets reported.
		showError = false;

		webView.loadUrl("https://timetable-search.example/hyperdia/digital2_sp/cgi/hyperdia2.cgi?"
				+ sbParams.toString());
	}

	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread.
	 * When no error has been shown yet, it marks one, hides the WebView, shows the timeout message
	 * and removes the spinner. It does not stop the page load itself.
	 */
	Handler timeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (showError) {
				return;
			}
			showError = true;
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(DT00606.this,
					getString(R.string.Message_M0007));
			if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
				webviewLayout.removeView(mBusyIndicator);
				mBusyIndicator = null;
				showProgressBar = false;
			}

		}
	};
	
	/**
	 * Called from page script on a background thread, which is why the layout change goes through
	 * runOnUiThread. The CSS height is converted to pixels: a body 800 high at devicePixelRatio
	 * 2.5 gives 2000 px. The current width is kept.
	 */
	@JavascriptInterface
	public void resize(float height, float pixelRatio) {
		final float realHeight = height * pixelRatio;

		runOnUiThread(new Runnable() {
			public void run() {
				webView.setLayoutParams(new LinearLayout.LayoutParams(
						webView.getWidth(), (int) realHeight));
			}
		});
	}

	/**
	 * Cancelling the timer and dropping pending messages keeps a late timeout from touching this
	 * activity's views after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onClickBack() {
		this.finish();
	}

	@Override
	protected void onClickBookmark() {
		// Do nothing
	}

	@Override
	protected void onClickSetting() {
		// Do nothing
	}
}
