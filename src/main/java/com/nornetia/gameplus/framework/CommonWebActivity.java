package com.nornetia.gameplus.framework;

/**
 * The web activity that opens the page given in the intent's "uri" extra.
 */
public class CommonWebActivity extends BaseWebActivity {

	@Override
	public String initUri() {
		return getIntent().getStringExtra("uri");
	}

}
