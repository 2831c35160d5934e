/*
 * Shows the more-games web page in a dialog built from the gl_moregame_dialog layout, with a title
 * taken from a string resource, a close button and a CommonWebView. A null url loads a bundled
 * error page and flags the dialog, so the first Back press closes it. Otherwise Back steps back
 * through the web history and then falls through to the default dialog handling.
 */
package com.nornetia.gameplus.sdk.lite.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.util.ResourceUtil;

public class GLMoreGamesDialog extends Dialog {

	private boolean errorHappen = false;
	protected Activity context;
	protected LayoutInflater factory;
	protected TextView mTitle;
	protected Button mCloseBtn;
	protected CommonWebView mWebView;
	private String uri;

	public GLMoreGamesDialog(Activity context, int theme, String url) {
		super(context, theme);
		this.context = context;
		factory = LayoutInflater.from(context);
		uri = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(),
				"gl_moregame_dialog"), null));

		mTitle = (TextView) findViewById(ResourceUtil.getId(getContext(),
				"title"));
		mTitle.setText(getContext().getResources().getString(ResourceUtil.getStringId(getContext(),
				"gl_more_game_title")));
		
		mCloseBtn = (Button) findViewById(ResourceUtil.getId(getContext(),
				"gl_button_close"));

		mWebView = (CommonWebView) findViewById(ResourceUtil.getId(
				getContext(), "gl_webview"));
		mWebView.setContext(context);
		
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GLMoreGamesDialog.this.dismiss();
			}
		});

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.addProgressbar(GLMoreGamesDialog.this);
		if (uri != null) {
			mWebView.loadUrl(uri);
		} else {
			mWebView.loadUrl("file:///android_asset/gl_www/error.html");
			// This flag lets the first Back press dismiss the dialog instead of acting on the
			// error page.
			errorHappen = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (errorHappen) {
				errorHappen = false;
				dismiss();
				return true;
			}
			// With no error and no history, Back reaches Dialog's default handling.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * These helpers rely on mCloseBtn from onCreate, so call them only after the dialog has been
     * created. INVISIBLE keeps the button's layout space, whereas GONE would remove it.
     */
    public void showCloseButton() {
    	mCloseBtn.setVisibility(View.VISIBLE);
    }
    
    public void hideCloseButton() {
    	mCloseBtn.setVisibility(View.INVISIBLE);
    }
    
    public void closeDialog() {
    	dismiss();
    }
    
}
