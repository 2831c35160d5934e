package com.nornetia.gameplus.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;

/**
 * WebView used in layouts. When a page finishes it sends PAGE_FINISHED to its handler; a failed
 * page loads the bundled error page.
 */
public class CommonWebView extends WebView {

	public static final int PAGE_FINISHED = 2001;

	private Activity context;
	private Handler mHandler;
	private ProgressBar mProgressBar;

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new MyWebViewClient());
		setDownloadListener(new MyWebViewDownLoadListener());
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 在对话框中加载ProgressBar
	 */
	public void addProgressbar(Dialog dialog) {
		mProgressBar = new ProgressBar(dialog.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		dialog.addContentView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	protected class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
			LogDebugger.println("load url: " + url);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(PAGE_FINISHED));
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.loadUrl("file:///android_asset/gl_www/error.html");
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			CommonOperation.gotoGameDownload(context != null ? context : getContext(), url);
		}
	}

}
