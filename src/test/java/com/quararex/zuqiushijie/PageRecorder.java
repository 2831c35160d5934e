package com.quararex.zuqiushijie;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: Robolectric's WebView, remembering every URL (javascript: calls too) the app loads.
 */
@Implements(WebView.class)
public class PageRecorder extends ShadowWebView {
	public static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected void loadUrl(String url) {
		urls.add(url);
		super.loadUrl(url);
	}
}
