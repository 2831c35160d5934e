/*
 * Hosts a payment web page and returns a pay result to the activity that started it. Its public
 * methods log themselves as web calls. Methods that change views, such as setPageTitle,
 * showNewMessages and hideNavigator, store a value and post a message code, and
 * handleOtherMessages then applies the change. A pay-success message carries a JSON reply that
 * sets payResult and calls back into the page through invokeJs. The back key and the back button
 * both leave through setPayResult, which puts payResult into the result intent and finishes.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends CommonWebActivity {
	public static final int PAY_CANCLED = 0;
	public static final int PAY_FINISHED = 1;
	public static final int PAY_WAITTING = 2;
	
	/**
	 * Starts as PAY_CANCLED, so leaving before any success reply reports 0. Only the pay-success
	 * message and paySuccessInGCoin change it.
	 */
	private int payResult = PAY_CANCLED;
	
	private static final int MESSAGE_SET_TITLE = 1000;
	private static final int MESSAGE_PAY_SUCCESS = 1001;
	private final static int MESSAGE_SHOW_NEW_MESSAGES = 1009;
	private static final int MESSAGE_HIDE_NAVIGATOR = 1010;
	private String title = "";
	private String newMsgNum = "";
	protected View mNavigatorView;
	@Override
	protected void handleOtherMessages(Message msg) {
	        switch (msg.what) {
	        case MESSAGE_SET_TITLE:
	        	// Makes the navigator bar visible again in case MESSAGE_HIDE_NAVIGATOR hid it.
	        	if (mNavigatorView != null) {
	        		if (mNavigatorView.getVisibility() == View.INVISIBLE 
	        				|| mNavigatorView.getVisibility() == View.GONE) {
	        			mNavigatorView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	mTitle.setText(title);
	        	mTitle.setVisibility(View.VISIBLE);
	        	mLogo.setVisibility(View.INVISIBLE);
	        	showTitleText();
	            break;
	        case MESSAGE_PAY_SUCCESS:
	        	// Progress is taken down before parsing, so it goes away even when the reply is
	        	// not valid JSON.
	        	mHandler.sendMessage(mHandler.obtainMessage(REMOVE_PROGRESS));
	        	try {
	        		// msg.obj must be a JSON string. A missing status, result or transStatus field
	        		// throws JSONException, which is only printed and leaves payResult and the
	        		// page untouched.
	        		JSONObject message = new JSONObject((String)msg.obj);
	            	String status =  message.getString("status");
	            	// A status of ok, in any letter case after trimming, leads to reading
	            	// result.transStatus. A value of 01 gives PAY_FINISHED and paySuccess(1), 00
	            	// gives PAY_WAITTING and paySuccess(0), and any other value changes nothing
	            	// and calls no script.
	            	if(status!=null && status.trim().equalsIgnoreCase("ok")){
	            		
	            		JSONObject result = message.getJSONObject("result");
	            		String transStatus = result.getString("transStatus");
	            		
	            		if(transStatus!=null && transStatus.trim().equals("01")){
	            			payResult = PAY_FINISHED;
	        				invokeJs("paySuccess(1)");
	            		}
	            		if(transStatus!=null && transStatus.trim().equals("00")){
	            			payResult = PAY_WAITTING;
	        				invokeJs("paySuccess(0)");
	            		}
	            		
	            	}else{
	            		// Any status other than ok counts as a cancel and tells the page through
	            		// payCancel().
	            		payResult = PAY_CANCLED;
	        			invokeJs("payCancel()");
	            	}
	        	} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	            break;
	        case MESSAGE_SHOW_NEW_MESSAGES:
	        	doShowNewMessagesNum();
	        	break;
	        case MESSAGE_HIDE_NAVIGATOR:
	        	if (mNavigatorView != null) {
	        		mNavigatorView.setVisibility(View.GONE);
	        	}
	        	break;
	        }
	}
	
    private void doShowNewMessagesNum() {
    	// -1 means no usable count. An empty or non-numeric newMsgNum keeps -1 and shows the title
    	// text, as does a negative value such as -2. A value such as 3 parses and leaves the title
    	// alone.
    	int num = -1;
    	try{
    		num = Integer.parseInt(newMsgNum);
    	}catch(Exception ignored) {}
		if(num<0){
			showTitleText();
		}
	}
    
    public void showNewMessages(String message){
    	LogDebugger.println("web calling: showNewMessages "+message);
		// Stored for doShowNewMessagesNum, which reads it when the posted message is handled.
		newMsgNum = message;
		sendMessage(MESSAGE_SHOW_NEW_MESSAGES);
	}

    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	mNavigatorView = findViewById(ResourceUtil.getId(this, "gl_navigator"));
    	
        // The on-screen back button reports the result the same way as the hardware back key.
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPayResult();
            }
        });
        title = getString(ResourceUtil.getStringId(this, "gl_pay_title")); //$NON-NLS-1$
        mTitle.setText(title);
        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
    }
    
    public void paySuccessInGCoin() {
    	// Marks the payment finished without touching the page; the value is reported only when
    	// the activity is left.
    	payResult = PAY_FINISHED;
	}
    
    public void alert(String message) {
    	LogDebugger.println("web calling: alert");
    	ToastUtil.showMessage(this, message);
    }
    
    public void setPageTitle(String title) {
    	LogDebugger.println("web calling: setPageTitle");
    	this.title = title;
    	// The title is kept in a field and applied in the MESSAGE_SET_TITLE case, so the view
    	// change happens when mHandler handles the message rather than in the calling thread.
    	mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SET_TITLE));
	}
    
    /**
     * 使用系统浏览器进行支付时的回调函数
     */
    public void gotoSdoPay(String result){
    	Intent intent =new Intent();  
    	intent.setAction("android.intent.action.VIEW");   
    	Uri content_url = Uri.parse(result);   
    	intent.setData(content_url); 
    	startActivity(intent);
    }

	public void invokeJs(String js) {
		final String mJs;
		// Adds the javascript: scheme when it is missing, so invokeJs with payCancel() loads
		// javascript:payCancel().
		if(!js.startsWith("javascript:")) {
			mJs = "javascript:"+js;
		}else {
			mJs = js;
		}
		mWebView.post(new Runnable() {//这里必须使用UI线程，否则不能真正执行JS
			
					@Override
					public void run() {
						mWebView.loadUrl(mJs);
					}
				});
	}
    
    public void setBack(String uri) {
    	LogDebugger.println("web calling: setBack");
    	backUri = uri;
    }

	public void hideNavigator() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HIDE_NAVIGATOR));
	}
	
	public void openBrowser(String url) {
		LogDebugger.println("web calling:openBrowser");
		// Null or empty addresses are ignored; anything else is parsed and handed to whichever app
		// handles ACTION_VIEW.
		if (url == null || "".equals(url)) {
			return;
		}
		
        Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        startActivity(intent);  
    }
	
	/** 得到Activity事件：用户按下手机按键时调用 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is always consumed so the result is set before finishing; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setPayResult();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void setPayResult() {
		// Reuses the launching intent as the result. RESULT_OK is sent even on cancel, so callers
		// must read pay_result: 0 cancelled, 1 finished, 2 waiting.
		Intent intent = getIntent();
		intent.putExtra("pay_result", payResult);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 发送短信
	 */
	public String sendSms(String phoneNumbers, String content){
		LogDebugger.println("web calling: sendSms");
		//判断设备有没有SIM卡,有SIM卡才可以发短信
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    boolean sent = false;
	    // With no SIM the answer is 0 and no messaging app opens.
	    if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
			return "0";
	    }else{
	    	
	    	//如果传入参数中有多个电话号码
	    	if(phoneNumbers.indexOf(",")!=-1){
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
			startActivity( intent );
			// true means a compose screen was started, not that a message was sent.
			return true;
		}
		return false;
	}
	
	public void closeWindow() {
		LogDebugger.println("web calling: closeWindow");
		finish();
	}
	
	public void clientPay (String jsonStr) {
		LogDebugger.println("web calling: clientPay");
	}
	
    public void gotoUCPay() {
    	LogDebugger.println("web calling: gotoUCPay");
    }
    

	public void  gotoUCPay(String gamenotify,String game_ordersn,String rate) {
		LogDebugger.println("web calling: gotoUCPay()");
	}
    
    public void signOut() {
    	LogDebugger.println("web calling: signOut");
    	ToastUtil.showMessage(this, "登录已过期，请重新打开客户端登录。"); //$NON-NLS-1$
    }
}
