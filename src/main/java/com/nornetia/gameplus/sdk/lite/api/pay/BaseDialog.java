/*
 * Two-button confirmation dialog with a translucent window. onCreate inflates the layout, fills
 * the text from getShareContent, and routes OK and Cancel clicks to okFun and cancleFun, both of
 * which just dismiss by default. Subclasses override these three methods to supply the content and
 * the actions.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.util.ResourceUtil;

public class BaseDialog extends Dialog {
	private Button mOk;
	private Button mCancel;
	private TextView mContent;
	public Activity act;
	private LayoutInflater factory;
	private String cancelText;

	public BaseDialog(Activity act) {
		this(act, ResourceUtil.getStyleId(act, "gl_dialog_share"));
	}

	public BaseDialog(Activity act, int theme) {
		super(act, theme);
		this.act = act;
		factory = LayoutInflater.from(act);
		Window wd = getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		// The window is drawn at 85 percent opacity.
		lp.alpha = 0.85f;
		wd.setAttributes(lp);
	}

	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
	    setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_addvalue_dialog"), null));
	    mOk = (Button) findViewById(ResourceUtil.getId(getContext(), "gl_btn_ok"));
	    mCancel = (Button) findViewById(ResourceUtil.getId(getContext(), "gl_btn_cancel"));
	    mContent = (TextView) findViewById(ResourceUtil.getId(getContext(), "gl_txt_share_content"));

		mOk.setOnClickListener(mOnClickListener);  
		mCancel.setOnClickListener(mOnClickListener);
		mContent.setText(getShareContent());
		
		// Cancel text is applied only here, so setCancelText must come before the dialog is first
		// created; later calls leave the button text unchanged.
		if (this.cancelText != null)
			mCancel.setText(this.cancelText);
	}
	
	/**
	 * Hook for subclasses; the default leaves the content text empty.
	 */
	public String getShareContent() {
		return ""; //$NON-NLS-1$
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) { 
			 int id = v.getId();
		     // Each click resolves the button ids by resource name and compares them with the
		     // clicked view's id; clicks on any other view do nothing.
		     if (id == ResourceUtil.getId(getContext(), "gl_btn_ok")) { 
		         BaseDialog.this.okFun();  
		     } 
		     else if (id == ResourceUtil.getId(getContext(), "gl_btn_cancel")) {
		    	 BaseDialog.this.cancleFun();
		     }
		 } 
	};
	
	public void okFun() {
		dismiss();
	};
	
	public void cancleFun() {
		dismiss();
	};

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}
}
