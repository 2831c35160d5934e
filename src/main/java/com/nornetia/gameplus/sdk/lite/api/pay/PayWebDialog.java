/*
 * Loads a payment page in a WebView and lets page scripts drive the dialog through the gameplus
 * interface. Script calls such as showCloseButton, closeDialog and alert post codes to mHandler,
 * whose cases change the close button, dismiss the dialog or show a toast. Links outside
 * Config.WEB_DOMAIN go to the browser, and load errors swap in a local error page that the back
 * key then closes. The close button, closeDialog, window close and the error-page back key all go
 * through dismiss, which reports to the callback first.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.Date;
import java.util.HashMap;

public class PayWebDialog extends Dialog {
	public static final int MESSAGE_HIDE_CLOSE_BUTTON = 0;
	public static final int MESSAGE_SHOW_CLOSE_BUTTON = 1;
	public static final int MESSAGE_CLOSE_DIALOG = 2;
	public static final int MESSAGE_ALERT = 3;
	
	/**
	 * Start time in milliseconds of the latest page load, set in onPageStarted and read in
	 * onPageFinished.
	 */
	private long time = 0;
	/**
	 * True while the local error page is showing; it makes the back key close the dialog instead
	 * of stepping back.
	 */
	private boolean errorHappen = false;
	protected Button mCloseBtn;
	protected WebView mWebView;
	protected Activity context;
	protected LayoutInflater factory;
	private ProgressBar mProgressBar;
	/**
	 * May be null; dismiss checks it before calling.
	 */
	private GLDialogDismissCB callback;
	private String uri;
	
	public PayWebDialog(Activity context, int theme, String uri, GLDialogDismissCB callback) {
		super(context, theme);
		this.context = context;
		this.callback = callback;
		factory = LayoutInflater.from(context);
		this.uri = uri;
	}

	@Override
	public void dismiss() {
		// The callback receives an empty map on each dismiss, before the window goes away.
		if(callback != null){
			callback.onDismiss(new HashMap<String, String>());
		}
		super.dismiss();
	}
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
	    // The layout must be set first, because addProgressbar adds to this content. The progress
	    // bar must also exist before the first load, since onPageStarted uses it.
	    setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_web_dialog"), null));
	    
	    mWebView = (WebView)findViewById(ResourceUtil.getId(getContext(), "gl_webview"));
	    mCloseBtn = (Button)findViewById(ResourceUtil.getId(getContext(), "gl_button_close"));
	    mCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
	    
	    //加载ProgressBar
  		addProgressbar();
  		
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Publishes this dialog's public methods to page scripts under the name gameplus.
		mWebView.addJavascriptInterface(this, "gameplus");
		
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// A null uri loads the bundled error page and sets errorHappen so that back closes the
		// dialog.
		if (uri != null) {
			mWebView.loadUrl(uri);
		} else {
			mWebView.loadUrl("file:///android_asset/gl_www/error.html"); //$NON-NLS-1$
			errorHappen = true;
		}
	} 
	
	/**
	 * 加载ProgressBar
	 */
	protected void addProgressbar() {
		//创建ProgressBar
		mProgressBar = new ProgressBar(context);
		//设置layoutParams
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER ;
		// Layered over the existing content and centered, so it floats above the WebView while a
		// page loads.
		addContentView(mProgressBar,params);
		//隐藏ProgressBar
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * When the error page is showing, back closes the dialog. Otherwise back steps through the
	 * WebView history. Only when neither applies, and for all other keys, does the default Dialog
	 * handling run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled= false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (errorHappen) {
				errorHappen = false;
				this.dismiss();
				return true;
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	final class MyWebChromeClient extends WebChromeClient {
		public void onCloseWindow(WebView window) {
			dismiss();
		}
		
		/**
		 * Shows a native confirm box. Returning true tells the WebView that this method owns the
		 * answer, so each button and cancelling by back call confirm or cancel, which lets the
		 * page's confirm() return.
		 */
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		    builder.setTitle("请确认").setMessage(message)//$NON-NLS-1$
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() { //$NON-NLS-1$
		                public void onClick(DialogInterface dialog, int which) {
		                    result.confirm();
		                }
		            }).setNeutralButton("取消", new DialogInterface.OnClickListener() { //$NON-NLS-1$
		                public void onClick(DialogInterface dialog, int which) {
		                    result.cancel();
		                }
		            });
		 
		    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		            result.cancel();
		        }
		    });
		    builder.show();
		    return true;
		}
    }
	
	protected class MyWebViewClient extends WebViewClient {
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the exact domain or paths beneath it stay in this WebView. The slash check
			// stops a URL that merely begins with the same characters from matching, and such URLs
			// open in the browser.
			if (url.equals(Config.WEB_DOMAIN) || url.startsWith(Config.WEB_DOMAIN + "/")) {
				return false;
			}
			//其他网站的页面不带gameplus接口加载，交给浏览器打开
			CommonOperation.openInBrowser(context, url);
			return true;
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			time = (new Date()).getTime();
			super.onPageStarted(view, url, favicon);
			//展现ProgressBar
			mProgressBar.setVisibility(View.VISIBLE);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			//隐藏ProgressBar
			mProgressBar.setVisibility(View.INVISIBLE);
			
			// Elapsed milliseconds since onPageStarted, logged together with the URL.
			long now = (new Date()).getTime();
			LogDebugger.println("load url: "+url); //$NON-NLS-1$
			LogDebugger.println("load time: "+(now-time)); //$NON-NLS-1$
		}
		
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	// Any load error replaces the page with the bundled error page.
        	mWebView.loadUrl("file:///android_asset/gl_www/error.html"); //$NON-NLS-1$
			errorHappen = true;
        } 
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {  
		  
		@Override  
		public void onDownloadStart(String url, String userAgent,  
		        String contentDisposition, String mimetype, long contentLength) {  
			// Downloads are handed to gotoGameDownload instead of being handled by the WebView.
			CommonOperation.gotoGameDownload(context, url);
		}    
	} 
	
	/**
	 * Script calls arrive off the UI thread, so view changes are posted to mHandler rather than
	 * made here.
	 */
	public void showCloseButton() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_CLOSE_BUTTON));
	}
	
	public void hideCloseButton() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HIDE_CLOSE_BUTTON));
	}
	
	public void closeDialog() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CLOSE_DIALOG));
	}
    
    public void alert(String message) {
    	Message msg = mHandler.obtainMessage(MESSAGE_ALERT);
    	// The text travels in the message Bundle under the key message.
    	msg.getData().putString("message", message);
    	mHandler.sendMessage(msg);
    }
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, and
	 * these cases run there.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case MESSAGE_HIDE_CLOSE_BUTTON: 
	        	mCloseBtn.setVisibility(View.INVISIBLE);
	        	break;
	        case MESSAGE_SHOW_CLOSE_BUTTON:
	        	mCloseBtn.setVisibility(View.VISIBLE);
	        	break;
	        case MESSAGE_CLOSE_DIALOG:
	        	dismiss();
	        	break;
	        case MESSAGE_ALERT:
	        	ToastUtil.showMessage(context, msg.getData().getString("message"));
	        	break;
	        }
		}
	};
	
	/**
	 * 发送短信
	 */
	public String sendSms(String phoneNumbers, String content){
		LogDebugger.println("web calling: sendSms");
		//判断设备有没有SIM卡,有SIM卡才可以发短信
		TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
	    boolean sent = false;
	    if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
			return "0";
	    }else{
	    	
	    	//如果传入参数中有多个电话号码
	    	if(phoneNumbers.indexOf(",")!=-1){
	    		// Each comma-separated number is tried. |= keeps going after a success, so every
	    		// valid number opens a compose screen, and the answer is 1 if at least one did.
	    		// phoneNumbers must be non-null.
	    		String[] pnoneNumberArray = phoneNumbers.split(",");
	    		for(String phoneNumber : pnoneNumberArray){
	    			sent |= doSendSms(phoneNumber,content);
	    		}
			}else{
				 sent = doSendSms(phoneNumbers,content);
			}
			
		}
		return sent ? "1" : "0";
	}
	
	private boolean doSendSms( String phoneNumber, String content ){
		//判断phoneNumber是否合法
		if( CommonOperation.isPhoneNumberValid( phoneNumber ) ){
			//打开系统短信，填好号码和内容，由用户确认发送
			Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" + phoneNumber ) );
			intent.putExtra( "sms_body", content );
			// Started from the owning Activity held in context rather than from the dialog's own
			// context.
			context.startActivity( intent );
			return true;
		}
		return false;
	}
	
	public void clientPay (String jsonStr) {
		LogDebugger.println("web calling: clientPay");
	}
	
    public void gotoUCPay() {
    }
    
    public void gotoUCPay(String gamenotify,String game_ordersn,String rate) {
	}
    
    
    public void signOut() {
    	LogDebugger.println("web calling: signOut");
    	ToastUtil.showMessage(context, "登录已过期，请重新打开客户端登录。"); //$NON-NLS-1$
    }
}
