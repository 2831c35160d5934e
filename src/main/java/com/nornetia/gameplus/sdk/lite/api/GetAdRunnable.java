package com.nornetia.gameplus.sdk.lite.api;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.StringUtils;

import java.util.Map;

/**
 * Fetches a push ad: the reply's data holds the ad page's "url", which is loaded into
 * GLPushUI.pushWebView on the main looper (the page's end then shows the view).
 */
class GetAdRunnable extends GLRequest {

	GetAdRunnable(String uri) {
		super(uri);
	}

	@Override
	protected void onSuccess(Map<?, ?> data) {
		String text = (String) data.get("data");
		Map<String, String> ad = text == null ? null : JsonUtils.bindDataToModel(text);
		final String adUri = ad == null ? null : ad.get("url");
		if (StringUtils.isBlank(adUri)) {
			LogDebugger.println("GLPushUI no push ad");
			return;
		}
		GLPushUI.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (GLPushUI.pushWebView != null) {
					GLPushUI.pushWebView.loadUrl(adUri);
				}
			}
		});
	}

	@Override
	protected void onFailure(Map<?, ?> data) {
		LogDebugger.println("GLPushUI fetch push ad failed");
	}

}
