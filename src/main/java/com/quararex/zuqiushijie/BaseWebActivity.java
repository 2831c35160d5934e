/*
 * Hosts a web game page in a WebView and gives that page native services through one JavaScript
 * object registered as "android_host". The page calls jsBridge with a JSON string naming a command
 * number; jsBridge dispatches to a private call* method, and replies go back to the page through
 * jsBridgeCall, which runs jsBridge.trigger inside the page. The same object also wraps a single
 * shared WebSocket for the page, plays music and sound effects, drives a two-half loading cover,
 * and handles login and payment through the imported SDKs. Each time the activity resumes, it
 * downloads an update XML on a worker thread, parses it on the main thread and tells the page when
 * an update is needed. Subclasses supply the start address through initUri and can hook into the
 * shared message handler.
 */
package com.quararex.zuqiushijie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.sdk.lite.api.GLChargeUI;
import com.nornetia.gameplus.sdk.lite.api.GLLoginUI;
import com.nornetia.gameplus.sdk.lite.api.GLSignoutHelper;
import com.quararex.alpha2_91.R;
import com.strumsoft.websocket.phonegap.WebSocket;
import com.strumsoft.websocket.phonegap.WebSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Base activity for the game's web screens; a subclass must implement initUri and may override the
 * protected hooks for function messages, back handling and extra handler messages.
 */
public abstract class BaseWebActivity extends Activity

{
	   /**
	    * Message codes for updateXmlHandler only; they share values with the progress codes below,
	    * but the two sets go to different handlers and never meet.
	    */
	   private static final int UPDATE_CONFIG_DOWNLOAD_SUCCESS_MSG = 1;
	    private static final int UPDATE_CONFIG_DOWNLOAD_FAIL = 2;
	    
	    /**
	     * Message codes for mHandler; a subclass that sends its own codes through sendMessage must
	     * use values other than 0, 1 and 2 so they reach handleOtherMessages.
	     */
	    public static final int SHOW_PROGRESS = 0;
	    public static final int REMOVE_PROGRESS = 1;
	    public static final int FUNC_MESSAGE = 2;
	    private long time = 0;
	    private String uri = null;
	    protected WebView mWebView;
	    protected ImageView mBack;
	    protected ImageView mReturngame;
	    protected ImageView mLogo;
	    protected ImageView mFunc;
	    protected TextView mTitle;
	    protected TextView mNewMessageNumber;
	    protected View mMessageView;
	    
	    /**
	     * Id of the current function, kept for subclasses; only the empty default is set here.
	     */
	    protected String funcId = "";

	    /**
	     * Background-music player shared by the play and stop commands and by the pause and resume
	     * lifecycle; onDestroy releases it.
	     */
	    private MediaPlayer shareMediaPlayer;
	    
	    /**
	     * Short-effect pool created in onCreate with room for two streams at once; onDestroy
	     * releases it.
	     */
	    private SoundPool sharedSoundPool;

	    private NdToolBar toolBar;
	    
	    protected String backUri = null;
	    protected String currentUri = null; 
	    
	    protected boolean functionIconShow = false;

		/**
		 * Static, so it outlives a single activity instance; onSaveInstanceState writes the last
		 * loaded page address here.
		 */
		protected static String saveUrl = null;

		/**
		 * Static flag that is true when the activity was rebuilt from saved state or is being
		 * saved, and false after a fresh create.
		 */
		protected static boolean saveState = false;

	    private boolean errorHappen = false;
	    /**
	     * Created as a field while the activity is built on the main thread, so every message it
	     * handles runs there and may touch views.
	     */
	    protected Handler mHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	            switch (msg.what)
	            {
	                case SHOW_PROGRESS:
	            		mProgressBar.setVisibility(View.VISIBLE);
	                    break;
	                // Removing queued SHOW_PROGRESS messages first means a page that finishes
	                // before a pending show is processed does not leave the spinner visible.
	                case REMOVE_PROGRESS:
	                    mHandler.removeMessages(SHOW_PROGRESS);
	                    mProgressBar.setVisibility(View.INVISIBLE);
	                    break;
	                // FUNC_MESSAGE and any unknown code are passed to the overridable hooks below;
	                // the base versions do nothing.
	                case FUNC_MESSAGE:
	                	handleFuncMessage();
	                	break;
	                default:
	                	handleOtherMessages(msg);
	                	break;
	                        
	            }
	        }
	    };
	    
	    /**
	     * Hook for codes mHandler does not know; runs on the main thread.
	     */
	    protected void handleOtherMessages(Message msg){
	    	
	    }
	    
	    /**
	     * Hook for FUNC_MESSAGE; runs on the main thread.
	     */
	    protected void handleFuncMessage(){
	    	
	    }
	    
	    /**
	     * @return true means back operation is overrided
	     */
	    protected boolean onBackOperation(){
	    	return false; // not overrided
	    }
	    
	    /**
	     * Hook for a tap on the function icon; the base version does nothing.
	     */
	    protected void handleFuncClick(){
	    	
	    }
	    
	    /**
	     * Tick counter for the loading timer; each tick is 10 ms, so 100 ticks is about one
	     * second.
	     */
	    private int mtime=0;
	    private Timer tm;
	    /**
	     * While false, the timer waits for the long timeout; while true, it ends the cover after
	     * about one second.
	     */
	    private boolean shouldDismissShowLoading = false;

		private Handler timerHandler = new Handler(); 
	    /**
	     * Slides the top half of the cover down from 480 px above and the bottom half up from 480
	     * px below, each over 500 ms, and then starts a timer that hides the cover later. Call it
	     * on the main thread because it starts view animations.
	     */
	    protected void showLoading(){
			TranslateAnimation a1=new TranslateAnimation
			(0.0f, 0.0f,-480f, 0.0f);
			a1.setDuration(500);
			a1.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			TranslateAnimation a2=new TranslateAnimation
			(0.0f, 0.0f,480f, 0.0f);
			a2.setDuration(500);
			a2.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			// The views are made visible after the animations start, so both halves are drawn from
			// their off-screen start positions.
			loadingImageTop.startAnimation(a1);
			loadingImageBottom.startAnimation(a2);
			loadingImageTop.setVisibility(View.VISIBLE);
			loadingImageBottom.setVisibility(View.VISIBLE);
			
		    // Runs on the Timer's own thread, so the hide is posted through timerHandler to reach
		    // the main thread before any view is touched.
		    TimerTask tt = new TimerTask()   
		    {   
		         public void run(){   
		        	 mtime++;
		           	 // With the flag set, nothing happens until the count passes 100, and then the
		           	 // cover is hidden after about one second. With the flag clear, the task keeps
		           	 // counting until the later check ends it.
		           	 if(mtime >= 100 || shouldDismissShowLoading == false){
		           	  if(mtime > 100 && shouldDismissShowLoading == true){
		           		  shouldDismissShowLoading = false;
			        		 timerHandler.post(new Runnable(){

								@Override
								public void run() {
					        		 dismissShowLoading();
								}
			        		 });
				           	  cancel();
				           	  mtime =0;
		           		 
		           	  }
		           	  // give up waiting after about ten seconds
		           	  if(mtime > 1000){
		           		  shouldDismissShowLoading = false;
		        		 timerHandler.post(new Runnable(){

							@Override
							public void run() {
				        		 dismissShowLoading();
							}
		        			 
		        		 });
		           		mtime =0;
		           		 cancel();
		           	  }
		           	 }
		         }   
		    };   
		    // Cancelling an older timer first keeps only one countdown running when showLoading is
		    // called again, for example by the page's start-loading command.
		    if(tm != null){
		    	tm.cancel();
		    }
		    mtime = 0;
		    tm = new Timer();   
		    // First tick after 10 ms, then one every 10 ms until cancel() is called inside the
		    // task.
		    tm.schedule(tt ,10, 10); 
		}
	    //in UI thread
	    protected void dismissShowLoading(){
	    	// Hiding only a visible cover makes a second call harmless. Each half slides back off
	    	// the screen over 500 ms and becomes invisible when its own animation ends.
	    	if(loadingImageTop.getVisibility() == View.VISIBLE){
				TranslateAnimation a1=new TranslateAnimation
				(0.0f, 0.0f,0.0f, -480f);
				a1.setDuration(500);
				a1.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						loadingImageTop.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				TranslateAnimation a2=new TranslateAnimation
				(0.0f, 0.0f,0.0f, 480f);
				a2.setDuration(500);
				a2.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						loadingImageBottom.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				loadingImageTop.startAnimation(a1);
				loadingImageBottom.startAnimation(a2);
				
	    	}
	    }
	    
	    /**
	     * Called from page script. It makes a new socket for the given address through the factory
	     * bound to this WebView and keeps it as the one socket that send, close and the getters
	     * use. A second call replaces the first socket without closing it.
	     */
	    @JavascriptInterface
	    public WebSocket getInstance(String uri){
	    	webSocket = null;
	    	webSocket = wsf.getInstance(uri);
	    	return webSocket;
	    }
	    
	    /**
	     * Returns null when no socket is open, so the page must check before using the id.
	     */
	    @JavascriptInterface
	    public String getId(){
	    	return (webSocket==null)? null:webSocket.getId();
	    }

	    /**
	     * Silently drops the data when no socket has been created or after close.
	     */
	    @JavascriptInterface
	    public void send(String data){
	    	if(webSocket != null)
		    	webSocket.send(data);
	    }
	    
	    /**
	     * Clears the field after closing, so later calls see the "no socket" state.
	     */
	    @JavascriptInterface
	    public void close(){
	    	if(webSocket != null){
		    	webSocket.close();
		    	webSocket = null;
	    	}
	    }
	    
	    /**
	     * The value -999 means no socket exists. Any other value comes from the socket itself.
	     */
	    @JavascriptInterface
	    public int getReadyState(){
	    	return (webSocket==null)?-999:webSocket.getReadyState();
	    }
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);

	        this.setContentView(R.layout.activity_web_view);

	        // Builds the loading cover: a vertical layout holding the top and bottom images, each
	        // with weight 1 and filling its share, so each covers half of the web view area.
	        LinearLayout ll = new LinearLayout(this);
	        ll.setOrientation(LinearLayout.VERTICAL);
	        loadingImageTop = new ImageView(this);
	        loadingImageTop.setImageResource(R.drawable.loading_top);
	        loadingImageTop.setScaleType(ImageView.ScaleType.FIT_XY);
	        loadingImageBottom = new ImageView(this);
	        loadingImageBottom.setImageResource(R.drawable.loading_bottom);
	        loadingImageBottom.setScaleType(ImageView.ScaleType.FIT_XY);
	        LinearLayout.LayoutParams lpLoading = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
	        ll.addView(loadingImageTop, lpLoading);
	        ll.addView(loadingImageBottom, lpLoading);
	        ((RelativeLayout)findViewById(R.id.webviewlayout)).addView(ll);
	        loadingImageBottom.setVisibility(View.INVISIBLE);
	        loadingImageTop.setVisibility(View.INVISIBLE);
	        showLoading();
	        
	        // Audio objects are made before the page loads, because the page can ask for sound as
	        // soon as its script runs.
	        sharedSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	        shareMediaPlayer = new MediaPlayer();
	        
	        Log.d("test","webview oncreate");
	        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        // Adds the spinner before the WebView is configured, so it sits on top of the content
	        // view.
	        addProgressbar();

	        mWebView = (WebView) findViewById(R.id.gl_webview);
	        // The factory gets the WebView so that socket events can be sent back into the page.
	        wsf = new WebSocketFactory(mWebView);
	        
	        WebSettings webSetting = mWebView.getSettings();
	        //对顶层响应关闭浏览器保存密码用户名功能
	        webSetting.setSavePassword(false);
	        webSetting.setSaveFormData(false);
	        //支持js
	        webSetting.setJavaScriptEnabled(true);
	     
	        //开启javascript本地缓存
	        webSetting.setDatabaseEnabled(true);
	        // 设置数据库缓存路径
	        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	        webSetting.setDatabasePath(dir);
	      
	        //启用DOM Storage
	        webSetting.setDomStorageEnabled(true);
	        // The setter is looked up by reflection and only on API 16 and later. If the lookup or
	        // the call fails, the error is printed and setup continues.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            Class<?> clazz = webSetting.getClass();
	            try {

	                Method method = clazz.getMethod(
	                        "setAllowUniversalAccessFromFileURLs", boolean.class);
	                if (method != null) {
	                    method.invoke(webSetting, true);
	                }
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	        
	        
	        // Works out a zoom percentage that fits a 640×960 design onto the screen, using the
	        // smaller of the two ratios. Example: 720×1280 gives 1.125 across and 1.333 down, so
	        // 112, minus 3 is 109, which is later applied as 1.09.
	        DisplayMetrics metric = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metric); 
	        int width = metric.widthPixels;     // 屏幕宽度（像素）
	        int height = metric.heightPixels;   // 屏幕高度（像素）
	        float wp = width/640f;
            float hp = height/960f;
	        int scale = 0;
	        if(wp>hp){	//取较小的缩放比例
	        	scale = (int)(100*hp);
	        	
	        }else{
	        	scale = (int)(100*wp);
	        }
	        scale -= 3;
	        Log.d("test","scale is:"+scale);

	        // Exposes this activity's @JavascriptInterface methods to page script. Those methods
	        // run on a WebView background thread, which is why the command handlers post UI work
	        // to a main-thread Handler.
	        mWebView.addJavascriptInterface(this, "android_host");
	        mWebView.setWebViewClient(new WebViewClient() {

	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                if (url != null) {
	                	//只有游戏自己的页面（本地web_app、配置的游戏服务器）留在带android_host的窗口里，其他网页交给浏览器
	                	Uri page = Uri.parse(url);
	                	// Fails if the configured center host is null, because the check calls
	                	// equals on it.
	                	if ("file".equals(page.getScheme()) || FGLocalConfig.getSharedInstance().getCenter_ip().equals(page.getHost())) {
	                		view.loadUrl(url);
	                	} else {
	                		try {
	                			// Links to any other host go to an outside app; if no app can open
	                			// them, the error is printed and the page stays where it is.
	                			startActivity(new Intent(Intent.ACTION_VIEW, page));
	                		} catch (Exception e) {
	                			e.printStackTrace();
	                		}
	                	}
	                }
	                // Always returning true means the WebView never follows a link by itself;
	                // every load goes through this method.
	                return true;
	            }
	        });
	        mWebView.setWebChromeClient(new MyWebChromeClient());
	        mWebView.setHorizontalScrollBarEnabled(false); //水平不显示拖动条
	        mWebView.setVerticalScrollBarEnabled(false);

	        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

	        // Lets subclasses tell a fresh start from a rebuild after the system killed the
	        // activity.
	        if (savedInstanceState != null)
	        {
	            saveState = true;
	        }
	        else
	        {
	            saveState = false;
	        }

			// The subclass picks the start page; if it returns null, a fixed fallback address is
			// loaded instead.
			uri = initUri();
	        
	        if(uri != null) {
	            mWebView.loadUrl(uri);
	        } else {
	            mWebView.loadUrl("www.baidu.com");
	        }

	        mWebView.setVisibility(View.VISIBLE);
	        mWebView.requestFocus();
	        final float scale2 = scale;
	        // The zoom is set each time the WebView gains focus, by writing the float into
	        // WebView's private mDefaultScale field. Where that field is missing, the exceptions
	        // are printed and the page keeps its default zoom.
	        mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener()
	        {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus)
	            {
	                if (hasFocus){

		                try
		                {
		                	Field field = WebView.class.getDeclaredField("mDefaultScale");
							field.setAccessible(true);
							field.setFloat(mWebView, scale2/100);
							
						} catch (SecurityException e)
						{
							e.printStackTrace();
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} catch (IllegalAccessException e)
						{
							e.printStackTrace();
						} catch (NoSuchFieldException e)
						{
							e.printStackTrace();
						}
	                }
	            }
	        });
	    }

	    /**
	     * Download requests from the page are taken and ignored, so no file is fetched and no
	     * other app is opened.
	     */
	    private class MyWebViewDownLoadListener implements DownloadListener
	    {
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	        {
	        }
	    }
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {

	            
	        }  else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
	        	
	        }
	        
	       
	    }
	    
	    /**
	     * 转义字符串中的JSON特殊字符
	     * 
	     */
	    public static String stringToJson(String str) 
	    {
	        // Escapes quote, backslash, slash and the control characters b, f, n, r and t, and
	        // copies every other character as is. For example a"b/c becomes a\"b\/c. Surrounding
	        // quotes are not added, and a null argument throws.
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < str.length(); i++) {
	            char c = str.charAt(i);
	            switch (c) {
	            case '\"':
	                sb.append("\\\"");
	                break;
	            case '\\':
	                sb.append("\\\\");
	                break;
	            case '/':
	                sb.append("\\/");
	                break;
	            case '\b':
	                sb.append("\\b");
	                break;
	            case '\f':
	                sb.append("\\f");
	                break;
	            case '\n':
	                sb.append("\\n");
	                break;
	            case '\r':
	                sb.append("\\r");
	                break;
	            case '\t':
	                sb.append("\\t");
	                break;
	            default:
	                sb.append(c);
	            }
	        }
	        return sb.toString();
	    }
	    
	    /**
	     * Created on the main thread with the activity, so posting to it moves work from the
	     * JavaScript bridge thread onto the UI thread.
	     */
	    Handler loginhandler = new Handler();
	    /**
	     * Kept for the login-cancel callback, which must reopen the login dialog on this activity.
	     */
	    final Activity curActivity = this;
	    /**
	     * Signs the user out, then restarts the app's launch activity with CLEAR_TOP so the game
	     * starts again from its first screen. The message content is not read.
	     */
	    private void callCancelIndexWithMessage(JSONObject message)
	    {
		 	try
		    {
		 		loginhandler.post(new Runnable(){
					@Override
					public void run() {
		 		        		GLSignoutHelper.signout((Activity)mContext);

		 		        		//重启应用
						        Intent i = getBaseContext().getPackageManager()
						                .getLaunchIntentForPackage(getBaseContext().getPackageName());
						        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        startActivity(i);
					}
		 		});
		    }catch (Exception e)
		    {
		    	Log.d("test","signout fail");
		    	e.printStackTrace();
		    }
	    }

	    /**
	     * What login does depends on the cooperator id. For "2" it opens the login dialog, and the
	     * result arrives later through LoginUserCB. For "39" it reads the session id and user
	     * number at once and sends them to the page. Any other id does nothing.
	     */
	    private void callLoginWithMessage(JSONObject message)
	    {
		    try{
			    	Log.d("test","callLoginWithMessage");
			        String cid = DataCacheManager.getSharedInstance().getCooperator_id();
			        // Fails with a NullPointerException if the cooperator id is null; the catch
			        // below logs it.
			        if (cid.equals("2")) { 
			        	final Activity activity = this;
			        	
			        	loginhandler.post(new Runnable(){
							@Override
							public void run() {
								//executed in UI thread
						        GLLoginUI.show(activity, new LoginUserCB(), new LoginCanceledCB());
							}
			        	});
			        }
			        if (cid.equals("39")) {

			    	    String ticket = NdCommplatform.getInstance().getSessionId();
			    	    String uid = NdCommplatform.getInstance().getLoginUin();

			        	// Reply shape, the same one LoginUserCB uses:
			        	// {"message":{"ret":1,"cmd":CMD_LOGIN,"data":{"ticket":..,"uid":..}}}.
			        	JSONObject obj = new JSONObject();
			        	obj.put("ret", 1);
			        	obj.put("cmd", Constants.CMD_LOGIN);
			        	
			        	JSONObject data = new JSONObject();
			        	data.put("ticket", ticket);
			        	data.put("uid", uid);
			        	obj.put("data", data);
			        	Log.d("test","JSONObject" + obj.toString());
			        	
			        	final JSONObject mess = new JSONObject();
			        	mess.put("message", obj);
			    		
				        loginhandler.post(new Runnable(){
							@Override
							public void run() {
								//executed in UI thread
								jsBridgeCall("js_set", mess.toString());
							}
			        	});

			        }
		    }catch(Exception e){
		    	Log.d("test","callLoginWithMessage exception:" + e.getMessage());
		    	e.printStackTrace();
		    }
	    }

	    /**
	     * Takes "url" from the message, appends it directly after the local web_app directory, and
	     * plays that file in a loop. A missing key or an unreadable file is only logged.
	     */
	    private void callPlayBackgroundMusic(JSONObject message)
	    {
	    	try{
	    		String url = message.getString("url");
                String abPath = Constants.HMMS_SDCARD_DIR + "web_app"+ url;
	    		
	    		// Resetting first returns the shared player to its idle state; setDataSource is
	    		// only accepted there, even while an earlier track is playing.
	    		shareMediaPlayer.reset();
	    		shareMediaPlayer.setDataSource(abPath);
	    		// Looping is set here, and onResume uses isLooping to decide whether to restart
	    		// the music.
	    		shareMediaPlayer.setLooping(true);
	    		// Prepares synchronously, so this bridge call blocks until the file is ready.
	    		shareMediaPlayer.prepare();
	    		shareMediaPlayer.start();
	    	}catch(Exception e){
	    		Log.d("test","callPlayBackgroundMusic fail:"+e.getMessage());
	    	}
	    	
	    }
	    
	    /**
	     * Stops and resets only while music is actually playing, so a stop request while paused
	     * leaves the player as it is.
	     */
	    private void callStopBackgroundMusic(JSONObject message)
	    {
	    	if(shareMediaPlayer.isPlaying()){
	    		shareMediaPlayer.stop();
	    		shareMediaPlayer.reset();
	    	}
	    }

	    /**
	     * Loads the file given by "url" into the pool and plays it once at full volume on both
	     * sides as soon as loading completes.
	     */
	    private void callPlayEffect(JSONObject message)
	    {
	    	try{
	    		String url = message.getString("url");
                String abPath = Constants.HMMS_SDCARD_DIR + "web_app"+ url;
	    		final int sid = sharedSoundPool.load(abPath, 1);
	    		// The listener is replaced on every call, so each completed load, including one
	    		// queued by an earlier call, is played by the newest listener.
	    		sharedSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
				    	// 播放音频，第二个参数为左声道音量;第三个参数为右声道音量;第四个参数为优先级;第五个参数为循环次数，0不循环，-1循环;第六个参数为速率，速率最低0.5最高为2，1代表正常速度	
						int streamId = sharedSoundPool.play(sampleId, 1, 1, 1, 0, 1);
			    		Log.d("test",streamId+"");
				    	//卸载音频
				    	sharedSoundPool.unload(sampleId);	
					}
	    			
	    		});
	    		
	    	}catch(Exception e){
	    		Log.d("test","callPlayEffect fail:"+e.getMessage());
	    	}
	    }
	    
	    private void callDownImage(JSONObject message)
	    {
	    }

	    private void callNoticeHostEnterGame(JSONObject message)
	    {
	    }

	    private void callSwitchUser(JSONObject message)
	    {
	    }
	    private void callGetTimeout(JSONObject message)
	    {
	    }
	    /**
	     * Restarts the app from its launch activity so the new web content is picked up; the
	     * message is not read, and any exception is ignored.
	     */
	    private void callAtonceUpdate(JSONObject message)
	    {
            try{
            	        			
		        loginhandler.post(new Runnable(){
					@Override
					public void run() {
						//executed in UI thread
						Intent i = getBaseContext().getPackageManager()
				                .getLaunchIntentForPackage(getBaseContext().getPackageName());
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(i);
					}
	        	});
	            	        			
	    	}catch(Exception exception)
	        {
	        }
	    }
	    /**
	     * Payment runs only for cooperator id "2". Errors in reading order_id or gold, or in
	     * parsing gold as an int, are logged and no payment screen opens.
	     */
	    @SuppressLint("NewApi") 
	    private void callGotoPayment(JSONObject message)
	    {
		    	try{
		    		String cid = DataCacheManager.getSharedInstance().getCooperator_id();
			    	if(cid.equals("2")){
						String paycallurl = DataCacheManager.getSharedInstance().getPaycallurl();
						String orderid = message.getString("order_id");
						String gold = message.getString("gold");
						PayFlowCallback callback = new PayFlowCallback();
						Log.d("test","" + message.toString());
						final int goldAmount = Integer.parseInt(gold);
						final Activity activity = this;
						//executed in UI thread
						loginhandler.post(new Runnable(){
							@Override
							public void run() {
								// The WebView is switched to a software layer before the charge UI
								// opens; PayFlowCallback switches it back when the dialog closes.
								if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
					                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
								}
								//executed in UI thread
								GLChargeUI.rechargeRMBCoinInGame(activity, orderid, paycallurl, 10.0f, goldAmount, callback);
							}
			        	});
			    	}
		    	}catch(Exception e){
		    		Log.d("test","callGotoPayment error:"+ e.getMessage());
		    	}

	    }
	    
	    /**
		 * 监听页面发送开始loading消息后，显示遮盖的splash图片
		 * （自定义）
		 */
	    private void callHostStartLoading(JSONObject message)
	    {
        	// The page command arrives on the bridge thread, so showLoading is posted to the main
        	// thread.
        	loginhandler.post(new Runnable(){
				@Override
				public void run() {
					//executed in UI thread
					showLoading();
				}
        	});

	    }
	    /**
	     * 监听页面发送关闭loading消息后，隐藏遮盖的splash图片
	     * （自定义）
	     */
	     private void callHostEndLoading(JSONObject message)
	     {
	        	// Posted for the same reason; dismissShowLoading does nothing if the cover is
	        	// already hidden.
	        	loginhandler.post(new Runnable(){
					@Override
					public void run() {
						//executed in UI thread
						dismissShowLoading();
					}
	        	});
	     }


	     /**
	      * 页面通知页面所对应的状态设置常亮
	      * 
	      */
	     private void callScreenNoIdleOn(JSONObject message)
	     {
	        	// Keeps the screen awake while this window is in front, until the off command
	        	// clears the flag.
	        	loginhandler.post(new Runnable(){
					@Override
					public void run() {
						//executed in UI thread
			             getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			     	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
	        	});
	     }
	     
	     /**
	      * 页面通知页面所对应的状态设置取消常亮
	      * 
	      */
	     private void callScreenNoIdleOff(JSONObject message)
	     {                                                      
	        	loginhandler.post(new Runnable(){
					@Override
					public void run() {
						//executed in UI thread
			             getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
	        	});
	     }
	     
	     /**
	      * 获取客户端硬件参数
	      * 
	      */
	     private void callGetDeviceInfo(JSONObject message)
	     {
	    	 // Replies with the MAC address and the display metrics under CMD_GETDEVICEINFO. A
	    	 // failure while building the reply is logged and nothing is sent.
	    	 try{
	    		 	// 获取本机物理地址
		    		String macStr = NetworkManager.getMacAddress();
		    		//屏幕参数
		    		DisplayMetrics metric = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metric); 
	        		
		        	JSONObject obj = new JSONObject();
		        	obj.put("ret", 1);
		        	obj.put("cmd", Constants.CMD_GETDEVICEINFO);
		        	
		        	JSONObject data = new JSONObject();
		        	data.put("mac", macStr);
		        	data.put("devicewidth", metric.widthPixels);
		        	data.put("deviceheight", metric.heightPixels);
		        	data.put("density", metric.density);
		        	data.put("densitydpi", metric.densityDpi);
		        	data.put("scaleddensity", metric.scaledDensity);
		        	data.put("xdpi", metric.xdpi);
		        	data.put("ydpi", metric.ydpi);
		        	obj.put("data", data);
		        	Log.d("test","JSONObject" + obj.toString());
		        	
		        	final JSONObject mess = new JSONObject();
		        	mess.put("message", obj);
		    		
			        loginhandler.post(new Runnable(){
						@Override
						public void run() {
							//executed in UI thread
							jsBridgeCall("js_set", mess.toString());
						}
		        	});
	       
	    	 }catch(Exception e){
	    		 Log.d("test","callGetDeviceInfo fail:"+e.getMessage());
	    	 }
	     }


	    /**
	     * Must run on the main thread because it calls loadUrl. The message is pasted into the
	     * script as is, so it must already be a valid JavaScript value, such as a JSONObject's
	     * toString.
	     */
	    public void jsBridgeCall(final String name, final String message)
	    {
	        Log.d("test","jsBridgeCall:" + name + ":" +message);
	        // For example, name js_set and message {"a":1} give
	        // jsBridge.trigger('js_set',{"a":1}).
	        String script = String.format("jsBridge.trigger('%s',%s)", name, message);
	        mWebView.loadUrl("javascript:"+script);
	    }

	    /**
	     * Entry point for page script. It expects
	     * {"name":..,"userInfo":{"message":{"cmd":<int>,..}}}; a missing key or a wrong type
	     * throws, and the exception is logged and the call ignored.
	     */
	    @JavascriptInterface
	    public void jsBridge(String bData){
	    	Log.d("test",bData);
	    	
	    	try{
			   	JSONObject jsonParser = new JSONObject(bData);
				String name = jsonParser.getString("name");
				JSONObject userInfo = jsonParser.getJSONObject("userInfo");
				JSONObject message = userInfo.getJSONObject("message");
				// The name is compared without regard to case: Host_Get dispatches a command,
				// host_log is only written to the log, and any other name is ignored.
				if(name.equalsIgnoreCase("Host_Get")){
					Log.d("test","jsbrige host_get:" + message.toString());
	                    
					// The command number picks the handler. Some handlers do nothing, and an
					// unknown number falls through the default case without a reply.
					int cmdNum = message.getInt("cmd");
				   switch(cmdNum)
				   {
                       case Constants.CMD_SETTIMEOUT:
                           callGetTimeout(message);
                           break;
                           

                   case Constants.CMD_LOGIN:
                       callLoginWithMessage(message);
                       break;

                   case Constants.CMD_SWITCHUSER:
                       callSwitchUser(message);
                       break;

                   case Constants.CMD_HOSTENDLOADING:
                       callHostEndLoading(message);
                       break;

                   case Constants.CMD_HOSTSTARTLOADING:
                       callHostStartLoading(message);
                       break;

                   case Constants.CMD_ATONCEUPDATE:
                       callAtonceUpdate(message);
                       break;

                   case Constants.CMD_GOTOPAYMENT:
                       callGotoPayment(message);
                       break;

                   case Constants.CMD_DOWNIMAGE:
                   		callDownImage(message);
                       break;

                   case Constants.CMD_NOTICEHOSTENTERGAME:
                       callNoticeHostEnterGame(message);
                       break;
                       
                   case Constants.CMD_SCREENNOIDLEON:
                       callScreenNoIdleOn(message);
                       break;
                   case Constants.CMD_SCREENNOIDLEOFF:
                       callScreenNoIdleOff(message);
                       break;
                   case Constants.CMD_GETDEVICEINFO:
                       callGetDeviceInfo(message);
                       break;
                   case Constants.CMD_CANCELINDEX:
                       callCancelIndexWithMessage(message);
                       break;
                   case Constants.CMD_PLAYBACKGROUNDMUSIC:
                       callPlayBackgroundMusic(message);
                       break;
                   case Constants.CMD_STOPBACKGROUNDMUSIC:
                       callStopBackgroundMusic(message);
                       break;
                   case Constants.CMD_PLAYEFFECT:
                       callPlayEffect(message);
                       break;
                       
                    
                   default:
                       break;
                }
			}else if(name.equalsIgnoreCase("host_log")){
				Log.d("test","jsbridge host_log:" + message.toString());
			}
	    	
	    	}catch (Exception e) {
	    		Log.d("test","jsBridge exception:" + e.getMessage());
            }
	    	
	    }
	    
	    /**
	     * Main-thread Handler used by the login success callback to deliver the result to the
	     * page.
	     */
	    final Handler loginCallbackHandler = new Handler();
	    /**
	     * Receives the result of the login dialog. Failure is only logged. Success reads the
	     * session id and user id and posts the login reply to the page.
	     */
	    private class LoginUserCB implements GLUserCB {

			@Override
			public void onFailure(String errorMsg) {
				Log.d("test","gluser login failure");
			}

			@Override
			public void onSuccess(GLUser glUser) {
				Log.d("test","gluser login success");
				try{
		    	    String ticket = GamePlus.getUserSid();
			   	    String uid = GamePlus.getUserId();
	
		        	JSONObject obj = new JSONObject();
		        	obj.put("ret", 1);
		        	obj.put("cmd", Constants.CMD_LOGIN);
		        	
		        	JSONObject data = new JSONObject();
		        	data.put("ticket", ticket);
		        	data.put("uid", uid);
		        	obj.put("data", data);
		        	Log.d("test","JSONObject" + obj.toString());
		    		
		        	final JSONObject mess = new JSONObject();
		        	mess.put("message", obj);
		    		
			        // Posted because the SDK callback thread is not known here, and jsBridgeCall
			        // must run on the main thread.
			        loginCallbackHandler.post(new Runnable(){
						@Override
						public void run() {
							//executed in UI thread
							jsBridgeCall("js_set", mess.toString());
						}
		        	});
				}catch(Exception e){
			    	Log.d("test","gluser callLoginWithMessage exception:" + e.getMessage());
				}

			}
	    	
	    }

	    final Handler thandler = new Handler();
	    /**
	     * Whenever the login dialog reports it was dismissed, the dialog is shown again with fresh
	     * callbacks, so login keeps reappearing until it succeeds.
	     */
	    private class LoginCanceledCB implements GLDialogDismissCB {

			@Override
			public void onDismiss(Map result) {
				loginhandler.post(new Runnable(){
					@Override
					public void run() {
						//executed in UI thread
				        GLLoginUI.show(curActivity, new LoginUserCB(), new LoginCanceledCB());
					}
	        	});
			}
    	
	    }
	    
	    /**
	     * Runs when the payment dialog closes and puts the WebView back to no layer, undoing the
	     * software layer set in callGotoPayment.
	     */
	    private class PayFlowCallback implements GLDialogDismissCB {
		    @SuppressLint("NewApi") 
			public void onDismiss(Map result)
		    {	        	
		    	Log.d("test","payppayppayppayppayppayp");
		    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {		            	
		    		mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
				}
		    	
		    }
		}
	    

	        	
	    @Override
	    protected void onStart()
	    {
	    	super.onStart();
	    	
	        
	    }
	    
	    /**
	     * Main-thread handler that receives the download result. On success it parses the saved
	     * file. On failure it shows a dialog whose OK button starts the download again, with no
	     * limit on retries.
	     */
	    private Handler updateXmlHandler = new Handler()
	    {
	        public void handleMessage(Message msg)
	        {
	            super.handleMessage(msg);
	            switch (msg.what)
	            {
	                
	                case UPDATE_CONFIG_DOWNLOAD_SUCCESS_MSG:
	                	Log.d("test","update xml downloaded success");
	                	parseUpdateConfig();
	                    break;
	                case UPDATE_CONFIG_DOWNLOAD_FAIL:
	                    {
	                        Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle("")
	                                .setMessage("网络不给力")
	                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                                    public void onClick(DialogInterface dialog, int which) {
	                                    	loadUpdateConfig();
	                                    }
	                                }).create();
	                        
	                        alertDialog.show();
	                    }
	                    break;
	            }
	        }
	    };
	    
	    /**
	     * On every resume this starts the update check, restarts looping music, and tells the page
	     * with CMD_HOSTRESTORE that the host is back in front.
	     */
	    @Override
	    protected void onResume()
	    {
	    	super.onResume();
	    	checkIfHasUpdate();
	    	// Looping is only set by the play-music command, so this restarts music the page had
	    	// started and onPause had paused.
	    	if(shareMediaPlayer.isLooping()){
	    		shareMediaPlayer.start();
	    	}
	    	
	    	try
	        {
	        	//executed in UI thread
	        	JSONObject obj = new JSONObject();
	        	obj.put("ret", 1);
	        	obj.put("cmd", Constants.CMD_HOSTRESTORE);
	        	Log.d("test","JSONObject" + obj.toString());
	        	
	        	JSONObject mess = new JSONObject();
	        	mess.put("message", obj);
	        	jsBridgeCall("js_set", mess.toString());
	    		
	        }catch(Exception e)
	        {
	           e.printStackTrace();
	        }
	        
	    }
	    /**
	     * Holds the activity itself; it is used as the context for dialogs and for sign-out.
	     */
	    Context mContext = this;
	    void checkIfHasUpdate(){
	    	loadUpdateConfig();
	    }
	    
	    //fetch update config
	    private void loadUpdateConfig()
	    {
	    	Log.d("test","loadUpdateConfig start");
	        // The download runs on a new thread because network calls are not allowed on the main
	        // thread; the result goes back through updateXmlHandler.
	        Thread thread = new Thread(new Runnable()
	        {
	            public void run()
	            {
	                try
	                {
	    				FGLocalConfig localConfigData = FGLocalConfig.getSharedInstance();
	    				localConfigData.refreshLocalConfig();
	    				String urlXML = localConfigData.getUpdate_url();
	    				// The file name is the configured update address plus ".xml", or plus
	    				// "_39.xml" for cooperator id "39".
	    				String urlFix = urlXML +".xml";
	    				localConfigData.getCooperator_id();
	    				
	    				if(localConfigData.getCooperator_id().equals("39")){
	    					urlFix =  urlXML +"_39.xml";
	    				}

	                    URL url = new URL(urlFix);
	                    HttpURLConnection connection =  (HttpURLConnection) url.openConnection();
	                    // Connecting and reading each time out after 10 s; a timeout is caught
	                    // below and reported as a failure.
	                    connection.setConnectTimeout(10 * 1000);
	                    connection.setReadTimeout(10 * 1000);
	                    connection.setDoInput(true);
	                    connection.connect();

	                    int responseCode = connection.getResponseCode();
	                    // Only 4xx and 5xx codes count as failure, so any other code, such as 200
	                    // or 304, is treated as success and its body is saved.
	                    if (responseCode/100 != 4 && responseCode/100 != 5) {
	                    	Log.d("test","response code:"+ responseCode );
	                        InputStream inputStream = connection.getInputStream();
	                        // The file is overwritten on each download; parseUpdateConfig reads it
	                        // from the same path.
	                        FileOutputStream out = new FileOutputStream(Constants.updateXMFFILEDIR);
	                        byte[] buffer = new byte[1024];
	                        int read;            
	                        while ((read = inputStream.read(buffer)) != -1) {
	                            out.write(buffer, 0, read);
	                        }
	                        inputStream.close();
	                        out.flush();
	                        out.close();

	                        Message msg = new Message();
	                        msg.what = UPDATE_CONFIG_DOWNLOAD_SUCCESS_MSG;
	                        updateXmlHandler.sendMessage(msg);
	                        
	                    }else{
	                        Message msg = new Message();
	                        msg.what = UPDATE_CONFIG_DOWNLOAD_FAIL;
	                        updateXmlHandler.sendMessage(msg);
	                    }
	                } catch (Exception e) {
	                	e.printStackTrace();
	                    Message msg = new Message();
	                    msg.what = UPDATE_CONFIG_DOWNLOAD_FAIL;
	                    updateXmlHandler.sendMessage(msg);
	                }
	            }
	        });
	        
	        thread.start();
	    }

	    /**
	     * Orders packages by ascending version. Equal versions compare as 1, so their order after
	     * sorting is not fixed.
	     */
	    private class CompareVer implements Comparator<FGPackage> {
		    public int compare(FGPackage s1, FGPackage s2) {
				int ver1 = s1.getPackageVer();
				int ver2 = s2.getPackageVer();
				if(ver1 >= ver2){
				    return 1;
				}
				return -1;
		    }
		}
	    /**
	     * Lowest, second and third package versions after sorting; parseUpdateConfig sets them and
	     * uses them to decide whether to update.
	     */
	    private int verMin = 0;
	    private int verMid = 0;
	    private int verMax = 0;
		private List<FGPackage> fgPackages;
		private ProgressBar mProgressBar;
		private ImageView loadingImageTop;
		private ImageView loadingImageBottom; 
		/**
		 * Reads each package element into an FGPackage, sorts them by version, and compares the
		 * local web app version against the lowest three. If that comparison says an update is
		 * needed, it sends CMD_CHECKUPDATE to the page. Runs on the main thread, called from
		 * updateXmlHandler.
		 */
		private void parseUpdateConfig() {
			try {
			XmlPullParser parser = Xml.newPullParser();
				File xmlFile = new File(Constants.updateXMFFILEDIR);
		    	FileInputStream fs = new FileInputStream(xmlFile);
	
				parser.setInput(fs,"UTF-8" );
		        int eventType = parser.getEventType();
		        FGPackage packageItem = null;

	            
			    // Pull-parse loop: packageItem is non-null only between a package start tag and
			    // its end tag, so nested tags are only read inside a package.
			    while(eventType != XmlPullParser.END_DOCUMENT){
			    	
			        // Reset on every event and set only on a start tag, so the newver and download
			        // checks below fire once, at the start of those elements.
			        String tag = "";
			        switch (eventType) {

			            case XmlPullParser.START_DOCUMENT:
			                fgPackages = new ArrayList<FGPackage>();
			                break;

			            case XmlPullParser.START_TAG:

			                tag = parser.getName();
			                
			                if(tag.equals("package")){
			                	packageItem = new FGPackage();
			                	// Takes the first attribute by position, whatever its name; a
			                	// non-numeric value throws and aborts the whole parse.
			                	String verStr = parser.getAttributeValue(0);
			                	packageItem.setPackageVer(Integer.parseInt(verStr));	                	
			                }
			                
			                break;
			                
			            case XmlPullParser.END_TAG:
			                // The item is added to the list only at its closing tag, so a package
			                // cut off before that tag is dropped.
			                if(parser.getName().equals("package")){
					            fgPackages.add(packageItem);
					            packageItem = null;
			                }
			                break;
			        }

		            // Reads newver and download from their first attributes into the package being
		            // built.
		            if(packageItem != null){
			            if(tag.equals("newver")){
		                	String newVerString = parser.getAttributeValue(0);
		                	packageItem.setNewerVer(Integer.parseInt(newVerString));
			            }
		                if(tag.equals("download")){
		                	String downloadString = parser.getAttributeValue(0);
		                	packageItem.setDownloadUrl(downloadString);
			            }
		            }
			        eventType = parser.next();
			    }
			    fs.close();
			} catch (Exception e) {
				Log.d("test","parse fail " + e.getMessage()); 
				return;
			}
			    Log.d("test","parse success");
			    
			    CompareVer newCompareVer = new CompareVer();
			    // A parse failure returns before this point, so the list is only sorted after a
			    // file that parsed in full.
			    Collections.sort(fgPackages, newCompareVer);
			    //检测（不足三个版本包时取最后一个）
			    if(fgPackages.isEmpty()){
			    	return;
			    }
			    verMin = fgPackages.get(0).getPackageVer();
			    // Clamping the index handles short lists: with one package all three versions are
			    // the same, and with two, the middle and highest are both the second.
			    verMid = fgPackages.get(Math.min(1, fgPackages.size() - 1)).getPackageVer();
			    verMax = fgPackages.get(Math.min(2, fgPackages.size() - 1)).getPackageVer();
	
			    FGLocalConfig localConfigData = FGLocalConfig.getSharedInstance();
			    int verCur = Integer.parseInt(localConfigData.getWebapp_ver());
			    
			    Log.d("test","vercur = " + verCur);
	
	
			    // The checks run in order and a later match overwrites an earlier one. Example
			    // with packages 5, 8, 12: a current version of 11 gives 2, 7 gives 0, 9 gives 1, 3
			    // gives 0, and 12 or higher stays -1, meaning no update.
			    int verFit = -1;
			    // With a single package at 7 and a current version of 6, this sets 2, but the
			    // below-minimum check later overwrites it with 0.
			    if(verCur == verMax - 1){
			    	verFit = 2;
			    }
			    if(verCur >= verMin && verCur < verMid){
			    	verFit = 0;
			    }
			    if(verCur >= verMid && verCur < verMax - 1 )
			    {
			    	verFit = 1;
			    }
			    if(verCur < verMin){	//当前的版本比服务器中最小的版本还小
			    	verFit = 0;
			    }
			    if(verFit ==-1){
			    	//当前的版本是最新版本，不用更新
			    	Log.d("test","当前版本是最新版本，不用更新");
			    	return;
			    }
			        
			        try
			        {
			    		
			        	// Only the command is sent; the page is not told which package range
			        	// matched.
			        	JSONObject obj = new JSONObject();
			        	obj.put("ret", 1);
			        	obj.put("cmd", Constants.CMD_CHECKUPDATE);
			        	Log.d("test","JSONObject" + obj.toString());
			        	
			        	JSONObject mess = new JSONObject();
			        	mess.put("message", obj);
			        	jsBridgeCall("js_set", mess.toString());
			    		
				        }catch(Exception e){
				        	Log.d("test","host call js update fail"); 
				        	e.printStackTrace();
				        }


		    }
		
	    
	    
	    /**
	     * Pausing keeps the music's position and looping flag, so onResume can continue it.
	     */
	    @Override
	    protected void onPause()
	    {
	    	super.onPause();
	    	if(shareMediaPlayer.isPlaying()){
	    		shareMediaPlayer.pause();
	    	}
	    }
	    
		/**
		 * Tells the page with CMD_INDAEMON that the host has gone to the background.
		 */
		@Override
		protected void onStop() {
			super.onStop();
	        try
	        {
	        	//executed in UI thread
	        	JSONObject obj = new JSONObject();
	        	obj.put("ret", 1);
	        	obj.put("cmd", Constants.CMD_INDAEMON);
	        	Log.d("test","JSONObject" + obj.toString());
	        	
	        	JSONObject mess = new JSONObject();
	        	mess.put("message", obj);
	        	jsBridgeCall("js_set", mess.toString());
	    		
	        }catch(Exception e)
	        {
	           e.printStackTrace();
	        }
	        
		}
		
	    /**
	     * Walks the view tree depth first, detaching each background drawable's callback, and
	     * empties each group only after its children have been visited.
	     */
	    private void unbindDrawables(View view) { 
	        if (view.getBackground() != null) { 
	            view.getBackground().setCallback(null); 
	        } 
	        if (view instanceof ViewGroup) { 
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { 
	                unbindDrawables(((ViewGroup) view).getChildAt(i)); 
	            } 
	            ((ViewGroup) view).removeAllViews(); 
	        } 
	    } 

	    /**
	     * Cancels the loading timer, frees both audio objects, and tears down the WebView.
	     */
	    @Override
	    protected void onDestroy()
	    {
	        super.onDestroy();
	        if(tm != null){
	        	tm.cancel();
	        }
	        shareMediaPlayer.release();
	        sharedSoundPool.release();
	        mWebView.stopLoading();
	        unbindDrawables(mWebView);
	        // After this point jsBridgeCall cannot be used, because it dereferences mWebView.
	        mWebView = null;
	        System.gc();

	    }

	    @Override
	    protected void onSaveInstanceState(Bundle outState)
	    {
	        super.onSaveInstanceState(outState);
	   
	        // Sets the static flag and keeps the current page address in saveUrl when one is
	        // known.
	        saveState = true;
	        if (mWebView != null && mWebView.getUrl() != null) {
	            saveUrl = mWebView.getUrl();
	        }
	    }
	    

	    /**
	     * Returns true without adding items, so the menu is shown empty.
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
	        return true;
	    }

	    /**
	     * No menu item is handled here.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
	        return false;
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event){
	    	return super.onTouchEvent(event);    	
	    }
	    
	    protected void onMenuOperate(int itemId){
	    }

	    /**
	     * Back asks whether to quit the game, Menu is only logged, and both are reported as
	     * handled; every other key goes to the default handling.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	        {
	        	Log.d("test","back");
	      //手机监听返回键，弹出自定义对话框
	        Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle("")
	                .setMessage("是否要退出游戏")
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int which) {

	                        // Confirming goes to the home screen and then kills this process,
	                        // which ends every activity and service in it, not only this one.
	                        Intent intent= new Intent(Intent.ACTION_MAIN);
	                        intent.addCategory(Intent.CATEGORY_HOME);
	                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        startActivity(intent);
	                        android.os.Process.killProcess(android.os.Process.myPid()) ;
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }

	                }).create();
	        
	        alertDialog.show();
	        
	        
	        
	        }
	        else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
	        {
	        	Log.d("test","menu");
	        }
	        else
	        {
	            return super.onKeyDown(keyCode, event);
	        }
	        return true;
	    }

	    /**
	     * Chrome client for the page: it closes the activity when the page asks to close its
	     * window, shows native confirm dialogs, and grants database quota.
	     */
	    final class MyWebChromeClient extends WebChromeClient
	    {

	        @Override
	        public void onCloseWindow(WebView window)
	        {
	            BaseWebActivity.this.finish();
	        }

	        /**
	         * Every way out of the dialog resolves the JsResult exactly once (OK confirms, Cancel
	         * or the back key cancels), so the page script waiting on confirm() always continues.
	         */
	        @Override
	        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	        {
	        	
	            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	            builder.setTitle("请确认").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                    result.confirm();
	                }
	            }).setNeutralButton("取消", new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                    result.cancel();
	                }
	            });
	            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
	            {
	                @Override
	                public void onCancel(DialogInterface dialog)
	                {
	                    result.cancel();
	                }
	            });
	            builder.show();

	            // Returning true tells the WebView this dialog handles the confirm, so it shows
	            // none of its own.
	            return true;
	        }


	        @Override
	        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
	                WebStorage.QuotaUpdater quotaUpdater)
	        {
	            Log.d("test","estimatedds:" + estimatedDatabaseSize);
	            // Grants exactly the estimated size the page asked for, without checking it
	            // against totalQuota.
	            quotaUpdater.updateQuota(estimatedDatabaseSize);
	        }
	    }

	    /**
	     * The spinner is centered on top of the whole content view and starts hidden; mHandler
	     * shows and hides it.
	     */
	    protected void addProgressbar(){
	        mProgressBar = new ProgressBar(this);
	        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(
	        		FrameLayout.LayoutParams.WRAP_CONTENT, 
	        		FrameLayout.LayoutParams.WRAP_CONTENT);
	        
	        params.gravity = Gravity.CENTER;
	        addContentView(mProgressBar, params);
	        mProgressBar.setVisibility(View.INVISIBLE);
	    }
	    
	    /**
	     * Sends the code through mHandler, so the work runs on the main thread whatever thread
	     * calls this.
	     */
	    protected final void sendMessage(int id) {
	        mHandler.sendMessage(mHandler.obtainMessage(id));
	    }

	    /**
	     * Same as above but also carries obj, which handleOtherMessages can read for subclass
	     * codes.
	     */
	    protected final void sendMessage(int id, Object obj) {
	        mHandler.sendMessage(mHandler.obtainMessage(id, obj));
	    }
	    
	    /**
	     * Shows an OK/Cancel dialog; only the OK listener is supplied by the caller, while Cancel
	     * and the back key just dismiss it.
	     */
	    protected void openDialog(String title,String content, DialogInterface.OnClickListener okListener){

	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(title).setMessage(content).setPositiveButton("确定", okListener).setNeutralButton("取消",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                dialog.dismiss();
	            }
	        });
	        builder.show();

	    }

	    
	    /**
	     * Address of the first page to load; returning null makes onCreate load a fixed fallback
	     * address.
	     */
	    public abstract String initUri();

	    
	   
	    /**
	     * WebViewClient that shows the spinner while a page loads, records the current address,
	     * and replaces a failed page with a local error page from the assets.
	     */
	    protected class MyWebViewClient extends WebViewClient {
	        private static final String kTGJSBridgePostNotificationWithId = "PostNotificationWithId";
	        private static final String kTGJSBridgeNotificationSeparator = "-";
	        private static final String kTGJSBridgeNotificationReady = "NotificationReady";
	        private static final String kTGJSBridgeProtocolScheme = "jsbridge";

	        protected MyWebViewClient() {
	            Log.d("test","onScaleChanged");
	        }

	        @Override
	        public void onScaleChanged(WebView view, float oldScale, float newScale)
	        {
	        	
	        }
	        

	        /**
	         * Records the page being loaded so subclasses can read it from currentUri.
	         */
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon)
	        {
	            currentUri = url;

	            sendMessage(SHOW_PROGRESS);
	        }

	        /**
	         * Hiding the spinner goes through mHandler, which also removes any SHOW_PROGRESS still
	         * queued.
	         */
	        @Override
	        public void onPageFinished(WebView view, String url)
	        {
	            sendMessage(REMOVE_PROGRESS);
	            
	            super.onPageFinished(view, url);
	        }
	       

	        /**
	         * Hides the spinner and loads the bundled error page instead of the one that failed.
	         */
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            sendMessage(REMOVE_PROGRESS);
	            mWebView.loadUrl("file:///android_asset/xx..error.html");
	        }
	    }
		/**
		 * The one socket shared by the bridge methods above; getInstance replaces it and close
		 * clears it.
		 */
		private WebSocket webSocket;
		private WebSocketFactory wsf;
}
