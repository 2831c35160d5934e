/*
 * Abstract activity that hosts the SDK's pages in a WebView and exposes itself to page script as
 * "gameplus". A subclass supplies the first URL through initUri. Each page start resets the
 * per-page state (backUri, funcId, function icon) and shows a spinner through mHandler, and the
 * page finish hides it. The back button and the back key share one order of checks: error page,
 * then backUri, then WebView history, then finishing. Subclasses hook in through handleFuncClick,
 * handleFuncMessage and handleOtherMessages.
 */
package com.nornetia.gameplus.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.Date;

public abstract class BaseWebActivity extends Activity {

	/**
	 * Message codes for mHandler; any other what value is passed to handleOtherMessages.
	 */
	static final public int SHOW_PROGRESS = 0;
	static final public int REMOVE_PROGRESS = 1;
	static final public int FUNC_MESSAGE = 2;

	protected WebView mWebView;
	protected ImageView mFunc;
	protected TextView mTitle;
	protected TextView mNewMessageNumber;
	protected View mMessageView;
	protected ImageView mBack;
	protected ImageView mLogo;
	/**
	 * Static, so the values are shared by every instance of every subclass. saveState is true when
	 * the activity is recreated from or saving a bundle, and false on a fresh create.
	 */
	protected static String saveUrl = null;
	protected static boolean saveState = false;
	/**
	 * Page start time in milliseconds; onPageFinished subtracts it to log the load time.
	 */
	private long time = 0;
	private String uri = null;
	protected String funcId = "";
	/**
	 * When non-null, back loads this URL instead of stepping through history. It is cleared at
	 * every page start, so a page must set it again after loading begins.
	 */
	protected String backUri = null;
	protected String currentUri = null;
	protected boolean functionIconShow = false;
	/**
	 * Set when the error page replaces a failed load; the next back press clears it and finishes
	 * the activity.
	 */
	private boolean errorHappen = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * sendMessage calls made from other threads change views on that thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				// Drops any still-queued SHOW_PROGRESS so that a late show cannot bring the
				// spinner back after the page finished.
				mHandler.removeMessages(SHOW_PROGRESS);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			case FUNC_MESSAGE:
				handleFuncMessage();
				break;
			default:
				handleOtherMessages(msg);
			}
		}
	};

	private ProgressBar mProgressBar;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View V) {
			int buttonId = V.getId();
			if (buttonId == ResourceUtil.getId(BaseWebActivity.this, "back")) {
				// Same order as onKeyDown: the error page first, then backUri, then history,
				// otherwise finish.
				if (errorHappen) {
					errorHappen = false;
					finish();
				} else if (backUri != null) {
					mWebView.loadUrl(backUri);
				} else {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						finish();
					}
				}
			} else if (buttonId == ResourceUtil.getId(BaseWebActivity.this, "func")) {
					handleFuncClick();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must contain views named back, func, logo, title, gl_message_view and
		// gl_webview; a missing one makes findViewById return null, and the listener calls below
		// would then throw.
		setContentView(ResourceUtil.getLayoutId(this, "gl_main"));

		mBack = (ImageView) findViewById(ResourceUtil.getId(this, "back"));
		mFunc = (ImageView) findViewById(ResourceUtil.getId(this, "func"));
		mBack.setOnClickListener(mOnClickListener);
		mFunc.setOnClickListener(mOnClickListener);
		mLogo = (ImageView) findViewById(ResourceUtil.getId(this, "logo"));
		mTitle = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		mMessageView = findViewById(ResourceUtil.getId(this, "gl_message_view"));
		mMessageView.setOnClickListener(mOnClickListener);

		// Added after setContentView so it sits centered over the content, invisible until
		// SHOW_PROGRESS.
		addProgressbar();

		mWebView = (WebView) findViewById(ResourceUtil.getId(this, "gl_webview"));

		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		webSetting.setJavaScriptEnabled(true);
		// Any page loaded in this WebView can reach the activity's exposed methods under the name
		// "gameplus"; canInvokeByJS reports whether the current page is on WEB_DOMAIN.
		mWebView.addJavascriptInterface(this, "gameplus");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		if (savedInstanceState != null) {
			saveState = true;
		} else {
			saveState = false;
		}
		// initUri is consulted once; null falls back to CommonOperation.getMainUri with a null
		// argument.
		uri = initUri();
		if (uri != null) {
			mWebView.loadUrl(uri);
		} else {
			mWebView.loadUrl(CommonOperation.getMainUri(BaseWebActivity.this, null));
		}
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState = true;
		if (mWebView != null && mWebView.getUrl() != null) {
			// Kept in the static field rather than in outState.
			saveUrl = mWebView.getUrl();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	protected void onMenuOperate(int id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (errorHappen) {
				errorHappen = false;
				finish();
				return result;
			} else if (backUri != null) {
				mWebView.loadUrl(backUri);
				return result;
			} else {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return result;
				}
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	protected boolean onBackOperation() {
		return false;
	}

	/**
	 * Returns the first URL to load, or null to load the main URI.
	 */
	public abstract String initUri();

	protected void addProgressbar() {
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	protected void handleOtherMessages(Message msg) {

	};
	
	protected void handleFuncMessage() {
	};
	
	protected void handleFuncClick() {
	};

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			// A page's window.close() finishes the activity.
			finish();
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Every path resolves the JsResult (OK confirms, Cancel or dismissing with back
			// cancels), so the page's confirm() call never stays waiting. Returning true tells the
			// WebView the dialog is handled here.
			AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());

			alert.setTitle("请确认").setMessage(message).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							result.confirm();
						}
					}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							result.cancel();
						}
					});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			alert.show();
			return true;
		}
	}

	protected class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
			if (url.startsWith("gggmarket:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				webview.getContext().startActivity(intent);
			} else if (url.equals(Config.WEB_DOMAIN) || url.startsWith(Config.WEB_DOMAIN + "/")) {
				webview.loadUrl(url);
			} else {
				// a page of another site does not get the gameplus bridge: the browser opens it
				CommonOperation.openInBrowser(webview.getContext(), url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// currentUri tracks the page that is loading, which is what canInvokeByJS tests.
			currentUri = url;
			mFunc.setVisibility(View.INVISIBLE);
			functionIconShow = false;
			backUri = null;
			funcId = "";
			time = new Date().getTime();
			super.onPageStarted(view, url, favicon);
			mLogo.setVisibility(View.INVISIBLE);
			mMessageView.setVisibility(View.INVISIBLE);
			sendMessage(SHOW_PROGRESS);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The icon appears only if something set functionIconShow while the page loaded.
			if (functionIconShow) {
				mFunc.setVisibility(View.VISIBLE);
			}
			sendMessage(REMOVE_PROGRESS);
			// For example, a start time of 1000 and a finish time of 1350 log 350 ms.
			long now = new Date().getTime();
			LogDebugger.println("load url: " + url);
			LogDebugger.println("load time: " + (now - time));
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Loading the bundled error page runs onPageStarted again, which hides the logo and
			// the message view and resets backUri. errorHappen then makes back close the activity.
			BaseWebActivity.this.mWebView.loadUrl("file:///android_asset/gl_www/error.html");
			BaseWebActivity.this.mTitle.setVisibility(View.INVISIBLE);
			BaseWebActivity.this.mBack.setVisibility(View.VISIBLE);
			BaseWebActivity.this.mLogo.setVisibility(View.INVISIBLE);
			BaseWebActivity.this.mMessageView.setVisibility(View.INVISIBLE);
			errorHappen = true;
		}
		
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Only the URL is passed on; the user agent, MIME type and length are ignored.
			CommonOperation.gotoGameDownload(BaseWebActivity.this, url);
		}
	}

	/**
	 * Posts through mHandler so view updates run on the handler's thread. The overload below
	 * carries the object in msg.obj for handleOtherMessages.
	 */
	protected final void sendMessage(int message) {
		mHandler.sendMessage(mHandler.obtainMessage(message));
	}

	protected final void sendMessage(int message, Object object) {
		mHandler.sendMessage(mHandler.obtainMessage(message, object));
	}
	
	/**
	 * Uses the same prefix rule as shouldOverrideUrlLoading. It returns false before the first
	 * page start, while currentUri is still null.
	 */
	protected boolean canInvokeByJS() {
		// only pages on the web domain itself, not on hosts that merely share its prefix
		if (currentUri != null
				&& (currentUri.equals(Config.WEB_DOMAIN)
						|| currentUri.startsWith(Config.WEB_DOMAIN + "/"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * The positive button runs the caller's listener; Cancel and back only dismiss the dialog.
	 */
	protected void openDialog(String title, String body, DialogInterface.OnClickListener positiveClickListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title).setMessage(body).setPositiveButton("确定",
				positiveClickListener).setNeutralButton("取消",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * Switches the header to the text title with the back button, hiding the logo and the message
	 * view.
	 */
	protected void showTitleText() {
		mTitle.setVisibility(View.VISIBLE);
		mLogo.setVisibility(View.INVISIBLE);
		mMessageView.setVisibility(View.INVISIBLE);
		mBack.setVisibility(View.VISIBLE);
	}

}
