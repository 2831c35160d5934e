/*
 * The activity's start URI is a local HTML page on external storage, with the host type, center IP
 * and cooperator id from the local config appended as query parameters.
 */
package com.quararex.zuqiushijie;

public class WebViewActivity extends BaseWebActivity {

	@Override
	public String initUri() {
		FGLocalConfig lcConfig = FGLocalConfig.getSharedInstance();
		String center_ip = lcConfig.getCenter_ip();
		String cooperator_id = lcConfig.getCooperator_id();
		String uri = "file:///mnt/sdcard/hmms/web_app/index.html";
		// Values are concatenated as they are; a null getter result appears as the literal text
		// null.
		uri += "?host_type=android&center_ip=" + center_ip + "&cooperator_id="
				+ cooperator_id;
		return uri;
	}

}
