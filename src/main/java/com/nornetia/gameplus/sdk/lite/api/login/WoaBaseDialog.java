/*
 * Base for login dialogs that show a modal progress indicator and report errors as toasts.
 * Subclasses post SHOW_PROGRESS or REMOVE_PROGRESS through sendMessage or sendMessageDelayed. The
 * handler that receives these codes shows or hides one shared ProgressDialog, and REMOVE_PROGRESS
 * also clears processingFlag. onStop dismisses that dialog for good.
 */
package com.nornetia.gameplus.sdk.lite.api.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.nornetia.gameplus.model.Login;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.ToastUtil;

public abstract class WoaBaseDialog extends Dialog {
	
	public final static int SHOW_PROGRESS = 0;
	public final static int REMOVE_PROGRESS = 3;
	
	protected LayoutInflater factory;
	/**
	 * Reset to false each time REMOVE_PROGRESS is handled.
	 */
	protected boolean processingFlag = false;
	
	protected WoaBaseDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
		
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(ResourceUtil.getStringId(context, "gl_login_waitting"))); //$NON-NLS-1$
		// Not cancelable, so the back key cannot close the progress dialog; only REMOVE_PROGRESS
		// or onStop takes it away.
		mProgressDialog.setCancelable(false);
	}

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so these
     * cases run there whatever thread calls sendMessage.
     */
    private Handler mHandler = new Handler() {

        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_PROGRESS:
                mProgressDialog.show();
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes the search key while progress is showing; every other key falls
                        // through to default handling.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        	return true;
                        }
                        return false;
                    }
                });
                break;
            case REMOVE_PROGRESS:
            	processingFlag = false;
            	// Drops any still-pending delayed SHOW_PROGRESS. For example, after
            	// sendMessageDelayed(SHOW_PROGRESS, 500) followed by REMOVE_PROGRESS at 200 ms,
            	// the progress never appears.
            	mHandler.removeMessages(SHOW_PROGRESS);
                // hide keeps the dialog for the next SHOW_PROGRESS; only onStop dismisses it.
                mProgressDialog.hide();
                break;
            }
        }

    };
	
	private ProgressDialog mProgressDialog;
    protected final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }
    
    protected final void sendMessageDelayed(int what, long delayInMs) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayInMs);
    }
    
    protected void onNetworkError() {
    	ToastUtil.showMessage(getContext(), ResourceUtil.getStringId(getContext(), "gl_networkerrorinfo"), Toast.LENGTH_LONG);
    }
    
    protected void onShowMsg(String msg) {
    	// Text wrapped in braces is parsed as JSON and replaced by the Login message field; any
    	// other text is shown unchanged.
    	if (msg.startsWith("{") && msg.endsWith("}")) {
    		Login result = JsonUtils.bindData(msg, Login.class);
    		msg = result.getMessage();
    	}
    	ToastUtil.showMessage(getContext(), msg);
    }
    
    protected void onUsernameAndPasswordError() {
    	ToastUtil.showMessage(getContext(), ResourceUtil.getStringId(getContext(), "gl_woa_err_userandpass_wrong"), Toast.LENGTH_LONG);
    }

	protected void onStop() {
		mProgressDialog.dismiss();
	}
}
