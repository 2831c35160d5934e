/*
 * Confirmation dialog that shows the gl_pay_notinstall text. OK opens a fixed web address through
 * ACTION_VIEW and then dismisses; Cancel only dismisses.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nornetia.gameplus.util.ResourceUtil;

public class PayDownloadDialog extends BaseDialog {
	
	public PayDownloadDialog(Activity act, int theme) {
		super(act, theme);
	}

	public String getShareContent() {
		return act.getString(ResourceUtil.getStringId(getContext(), "gl_pay_notinstall"));
	}
	
	public void okFun() {
		Uri uri = Uri.parse("http://203.0.113.10/"); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		act.startActivity(intent); 
		this.dismiss();
	}
	
	public void cancleFun() {
		this.dismiss();
	};
}
