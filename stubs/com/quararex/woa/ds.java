// Stand-in for the WOA sign-in service's internal class ds: watches the web login page; when the
// page leaves the login host (the login went through) it reports 0 with the login host's cookies,
// and a load error with its code and text.
package com.quararex.woa;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quararex.woa.android.callback.WebViewLoginCallBack;

public class ds extends WebViewClient {
	private final WebViewLoginCallBack cb;
	private String loginUrl;

	public ds(WebViewLoginCallBack cb) {
		this.cb = cb;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (loginUrl == null) {
			loginUrl = url;
		} else if (!Uri.parse(url).getHost().equals(Uri.parse(loginUrl).getHost())) {
			cb.callBack(0, CookieManager.getInstance().getCookie(loginUrl));
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		cb.callBack(errorCode, description);
	}
}
