/*
 * Shows the game SDK's account login dialog and carries each login attempt from a button press to
 * a logged-in session. Button clicks go to onClick, which swaps layouts or starts a password,
 * quick or phone login through OpenAPI, while onStart may start an automatic login. The library
 * answers through the callBack, eCardCallBack and eKeyCallBack methods, which either open a
 * follow-up prompt (phone number, verification code, token) or pass the session id to
 * onAuthToServerPhone. That server exchange feeds onLoginSuccess, which stores the session in
 * GamePlus, fetches the profile, hands a GLUser to the caller and closes the dialog. Fields such
 * as guid, uuid, mobileNum and isLoginByPwd carry state between these steps, and static fields
 * stop one activity from showing the dialog twice.
 */
package com.nornetia.gameplus.sdk.lite.api.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.OEM;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.local.UserPromptStorage;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.quararex.woa.android.Country;
import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.AutoLoginCallBack;
import com.quararex.woa.android.callback.CustomMobileLoginCallBack;
import com.quararex.woa.android.callback.FastLoginCallBack;
import com.quararex.woa.android.callback.PwdLoginCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WoaLoginDialog extends WoaBaseDialog implements View.OnClickListener,
		AutoLoginCallBack, FastLoginCallBack, PwdLoginCallBack,
		CustomMobileLoginCallBack {
	private static final String TAG = "gameplus_woa ";
	private Button mLogin, mSndaLogin, mRegister, mQuickLogin, mBack,
			mPhoneLogin, mRegisterAccount, mRegisterSubmit;
	private Button mQuickRegister;
	private EditText mUsername;
	private EditText mPassword;
	private EditText mRegisterUsername;
	private EditText mRegisterPassword;
	private EditText mReRegisterPassword;
	private LinearLayout mAccountPrompts;
	private TextView mAgreement;
	private CheckBox mApproveAgreement;
	private Button mCloseButton;
	private LinearLayout mPanel;
	/**
	 * Most recently constructed dialog; hideView reaches the banner and ad views through it.
	 */
	private static WoaLoginDialog instance;
	private UserStorage.UserInfo user;
	private GLUserCB userCB;
	private String guid;
	private String uuid;
	/**
	 * Number built in the phone dialog; the verification code dialog displays it when it is set.
	 */
	private String mobileNum;
	private ArrayList<String> countryCodeArr;
	/**
	 * True after loginByPwd, false after fastLogin; autoLogin leaves it unchanged.
	 * onAuthToServerPhone reads it to decide which username to save.
	 */
	private boolean isLoginByPwd = false;
	/**
	 * Message codes handled by welcomeHandler.
	 */
	public static final int SHOW_WELCOME = 0x01;
	public static final int HIDE_WELCOME = 0x02;
	/**
	 * Start time in milliseconds of the last timed attempt; 0 means no timed attempt, and then the
	 * duration report after login is skipped.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private GLDialogDismissCB cancelCB = null;

	/**
	 * Filled from the loaded profile before SHOW_WELCOME is sent, so the banner can format it into
	 * the welcome text.
	 */
	private String nickName = "";
	private View welecomeView;
	/**
	 * Canonical class name of the activity that last showed a login dialog; static, so every
	 * instance shares it with show().
	 */
	private static String activityName;
	public static final String AGREEMENT_FILE = "agreement.html";
	/**
	 * Static flag read by show(); it is cleared when the close button is pressed or a login path
	 * closes the dialog.
	 */
	public static boolean hasShowDialog = false;

	/**
	 * Runs the welcome banner after a profile loads. SHOW_WELCOME builds the banner and slides it
	 * in, then schedules HIDE_WELCOME, which slides it out. The Handler binds to the thread that
	 * constructs the dialog, and the activity views it adds are touched on that thread.
	 */
	private Handler welcomeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_WELCOME:
				// The banner is inflated fresh for each SHOW_WELCOME and added over the activity's
				// content rather than inside the dialog. It therefore stays visible after the
				// dialog has been dismissed.
				welecomeView = factory.inflate(
						ResourceUtil.getLayoutId(getContext(),
								"gl_woalogin_welcome"), null);
				TextView textWelcome = (TextView) welecomeView
						.findViewById(ResourceUtil.getId(getContext(),
								"text_welcome"));
				String temp = ctx.getString(ResourceUtil.getStringId(
						getContext(), "gl_login_welcome"));
				// The welcome string resource is a format pattern, and nickName fills its
				// placeholder. With the default empty nickName, the placeholder is filled with
				// nothing.
				temp = String.format(temp, nickName);
				textWelcome.setText(temp);

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ctx.addContentView(welecomeView, param);
				// The Y delta runs from minus one own height to zero, so the banner drops in from
				// just above its resting place over 500 ms.
				TranslateAnimation show = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				show.setDuration(500);
				welecomeView.setVisibility(View.GONE);
				welecomeView.startAnimation(show);
				welecomeView.setVisibility(View.VISIBLE);

				// The banner stays for 500 ms before HIDE_WELCOME is posted. The handler then
				// sleeps another 500 ms on the main thread, where it runs, before sliding the banner out.
				welcomeHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						welcomeHandler.sendMessage(welcomeHandler
								.obtainMessage(HIDE_WELCOME));
					}
				}, 500);
				break;
			// HIDE_WELCOME reverses the slide and ends one own height above. The view is marked
			// GONE right after the animation starts, and the null check skips the slide when no
			// banner was ever inflated.
			case HIDE_WELCOME:
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (welecomeView != null) {
					TranslateAnimation hide = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f);
					hide.setDuration(500);
					welecomeView.startAnimation(hide);
					welecomeView.setVisibility(View.GONE);

				}
				break;
			default:
				break;
			}
		}
	};

	// CrossPromotion
	private View pushAdView;
	/**
	 * Receives the result of the config request that onLoginSuccess schedules. On
	 * MSG_CONFIG_LOADED it builds the post-login ad only when the config asks for it, the user is
	 * still logged in and Assembly allows it. It then loads the ad page; the view is not attached
	 * until the page has finished loading.
	 */
	private Handler crossPromotionConfigHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CrossPromotionConfig.MSG_CONFIG_LOADED:
				if (CrossPromotionConfig.isShowAdAfterLogin() && GamePlus.isLogin()) {
					if (Assembly.supportShowAdAfterLogin) {
						pushAdView = factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_push_ad"), null);
						CommonWebView webView = (CommonWebView) pushAdView.findViewById(ResourceUtil.getId(getContext(),"gl_webview"));
						webView.setContext(ctx);
						Button closeBtn = (Button) pushAdView.findViewById(ResourceUtil.getId(getContext(), "gl_ad_button_close"));
						closeBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closing only hides the ad view, which stays attached to the
								// activity; hideView hides it the same way.
								pushAdView.setVisibility(View.GONE);
							}
						});
						
						LogDebugger.println(TAG + "begin to load push ad view");
						// The web view reports page events to commonWebViewHandler, which attaches
						// the ad once loading finishes.
						webView.setHandler(commonWebViewHandler);
						webView.loadUrl(CrossPromotionConfig.getAdWebAddressAfterLogin());
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Attaches the ad view built by crossPromotionConfigHandler once its page has loaded, fills
	 * the activity content and slides it down from above over 1000 ms. Login is checked again
	 * here, so an ad whose page finishes after logout is not shown.
	 */
	private Handler commonWebViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonWebView.PAGE_FINISHED:
				if (pushAdView != null && GamePlus.isLogin()) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					ctx.addContentView(pushAdView, param);
					TranslateAnimation show = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					show.setDuration(1000);
					pushAdView.setVisibility(View.GONE);
					
					LogDebugger.println(TAG + "end to load push ad view");
					pushAdView.startAnimation(show);
					pushAdView.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Host activity, set only when the constructor receives an Activity. Child dialogs, toasts,
	 * added views and OpenAPI calls use it.
	 */
	private Activity ctx;

	/**
	 * Each constructor records itself in the static instance so hideView can reach the newest
	 * dialog. Without a callback, a successful login only stores the session and closes the
	 * dialog.
	 */
	public WoaLoginDialog(Context context, int theme) {
		super(context, theme);
		if (context instanceof Activity) {
			this.ctx = (Activity) context;
		}

		instance = this;
	}

	/**
	 * Adds the GLUserCB that receives the GLUser once the profile loads, or a failure message if
	 * the profile request fails.
	 */
	public WoaLoginDialog(Context context, int theme, GLUserCB callback) {
		super(context, theme);
		this.userCB = callback;
		if (context instanceof Activity) {
			this.ctx = (Activity) context;
		}

		instance = this;
	}

	/**
	 * Adds a dismiss callback that fires, with a null argument, only when the user presses the
	 * close button.
	 */
	public WoaLoginDialog(Context context, int theme, GLUserCB callback,
			GLDialogDismissCB cancelCallback) {
		super(context, theme);
		this.userCB = callback;
		this.cancelCB = cancelCallback;
		if (context instanceof Activity) {
			this.ctx = (Activity) context;
		}

		instance = this;
	}

	/**
	 * Single click handler for every view wired in init. It compares the clicked id with resource
	 * ids looked up by name, because the views come from whichever layout is current.
	 * processingFlag guards the login buttons against repeated taps: it is set before a login
	 * starts and cleared by the validation and result paths.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ResourceUtil.getId(getContext(), "btn_login_snda")) {//盛大账号登录
			// The agreement check is skipped when the current layout has no checkbox, because init
			// leaves mApproveAgreement null in that case.
			if (mApproveAgreement != null && !mApproveAgreement.isChecked()) {
				processingFlag = false;
				ToastUtil.showMessage(ctx, ResourceUtil.getStringId(
						getContext(), "gl_login_agreement_tip"));
			} else {
				// OEM.TYPE "ggg" selects one of two variants of each layout. After every
				// setContentView, init must run again to rebind the fields and listeners to the
				// new views.
				if(OEM.TYPE.equals("ggg")){//显示出无盛大的登录界面
					setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_woalogin_second"), null));
				}else{
					setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_woalogin_second_snda"), null));
				}
				init();
				
			}
		} else if (vId == ResourceUtil.getId(getContext(), "button_back")) {//回退到默认的登录页面
			if(OEM.TYPE.equals("ggg")){
				setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_woalogin_first"), null));
			}else{
				setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_woalogin_first_snda"), null));
			}
			
			init();
		} else if (vId == ResourceUtil.getId(getContext(), "btn_login")) {//账号登录
			LogDebugger.println(TAG + "account login");
			if (!processingFlag) {
				processingFlag = true;
				loginByPwd();
			}
		} else if (vId==ResourceUtil.getId(getContext(), "btn_register_account")) {
			LogDebugger.println(TAG + "register login");
			// The registration layout is loaded only when OEM.TYPE is not "ggg"; for "ggg", init
			// just rebinds the current layout.
			if(!OEM.TYPE.equals("ggg")){
				setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_woalogin_three_snda"), null));
			}
			
			init();
		} else if (vId == ResourceUtil.getId(getContext(), "btn_register_submit")) {//注册登录
			LogDebugger.println(TAG + "register Login");
			// Registration submit is guarded by the flag in GLSndaLoginService rather than by this
			// dialog's processingFlag.
			if (!GLSndaLoginService.processingFlag) {
				GLSndaLoginService.processingFlag = true;
				registerLoginByPwd();
			}
		} else if (vId == ResourceUtil.getId(getContext(), "btn_register") || //手机号码登录（注册）
				vId == ResourceUtil.getId(getContext(), "btn_quick_login")
				|| vId == ResourceUtil.getId(getContext(), "btn_quick_register")) {
			// The register, quick login and quick register buttons share this path, and all three
			// end in fastLogin.
			LogDebugger.println(TAG + "mobile login");
			if (!processingFlag) {
				processingFlag = true;
				// processingFlag is taken before the agreement check and released again when the
				// box is unchecked, so a later tap can retry.
				if (mApproveAgreement != null && !mApproveAgreement.isChecked()) {
					processingFlag = false;
					ToastUtil.showMessage(ctx, ResourceUtil.getStringId(
							getContext(), "gl_login_agreement_tip"));
				} else {
					// When OpenAPI.needSendSms reports that an SMS is needed, the user must first
					// confirm a fee notice. The notice cannot be cancelled and has only a confirm
					// button, and fastLogin runs from that button.
					if (OpenAPI.needSendSms(ctx)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ctx);
						builder.setCancelable(false);
						builder.setPositiveButton(
								ResourceUtil.getStringId(getContext(),
										"gl_login_fee_confirm"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										fastLogin();
										dialog.dismiss();
									}
								});
						builder.setTitle(ResourceUtil.getStringId(getContext(),
								"gl_login_fee_title"));
						builder.setMessage(ResourceUtil.getStringId(
								getContext(), "gl_login_fee_tip"));

						Dialog dialog = builder.create();
						dialog.show();
					} else {
						fastLogin();
					}
				}
			}
		} else if (vId == ResourceUtil.getId(getContext(), "btn_login_phone")) {//手机号码登录
			// Phone login opens the number entry dialog directly, without the agreement check and
			// without touching processingFlag.
			LogDebugger.println(TAG + "phone login");
			showInputMobileNum(ctx);
		} else if (vId == ResourceUtil.getId(getContext(), "gl_ll_panel")) {
			hidePrompts();
		} else if (vId == ResourceUtil.getId(getContext(), "edit_login_username")) {
			showPrompts();
		} else if (vId == ResourceUtil.getId(getContext(), "button_close")) {//关闭登录页面
			// Clearing hasShowDialog lets the next show() from this activity open a dialog again.
			hasShowDialog = false;
			this.dismiss();
			if (cancelCB != null) {
				cancelCB.onDismiss(null);
			}
		} else if (vId == ResourceUtil.getId(getContext(), "text_agreement")) {//弹出条款对话框
			// The terms dialog is built inline. Its onCreate loads the layout, points the web view
			// at a packaged asset chosen by OEM.TYPE and wires its own close button, which
			// dismisses only the terms dialog.
			Dialog agreementDialog = new Dialog(ctx, ResourceUtil.getStyleId(
					getContext(), "gl_dialog_agreement")) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					setContentView(ResourceUtil.getLayoutId(getContext(),
							"gl_woalogin_agreement"));

					Button closeBtn = (Button) findViewById(ResourceUtil.getId(
							WoaLoginDialog.this.getContext(), "gl_button_close"));
					WebView webView = (WebView) findViewById(ResourceUtil
							.getId(WoaLoginDialog.this.getContext(), "gl_web_agreement"));
					if(OEM.TYPE.equals("ggg")){
						webView.loadUrl("file:///android_asset/gl_www/ggg.html");
					}else{
						webView.loadUrl("file:///android_asset/" + AGREEMENT_FILE);
					}
					

					closeBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}

			};
			agreementDialog.show();
		}
	}

	/**
	 * Loads the first login layout for the current OEM.TYPE and blocks cancelling by an outside
	 * touch. init must follow setContentView because it looks views up by id in that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(OEM.TYPE.equals("ggg")){
			setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_woalogin_first"), null));
		}else{
			setContentView(factory.inflate(ResourceUtil.getLayoutId(getContext(), "gl_woalogin_first_snda"), null));
		}
		setCanceledOnTouchOutside(false);

		ManifestUtil.initMarketCode(getContext());

		init();
	}

	/**
	 * Rebinds every view field from the current layout and wires the listeners. Each layout holds
	 * only some of these views, so findViewById returns null for the rest and every use is
	 * null-checked. Fields from an earlier layout are overwritten, not kept. init also fills the
	 * saved-account list under the username field.
	 */
	private void init() {
		mLogin = (Button) this.findViewById(ResourceUtil.getId(getContext(),
				"btn_login"));
		mSndaLogin = (Button) this.findViewById(ResourceUtil.getId(getContext(),
				"btn_login_snda"));
		mRegister = (Button) this.findViewById(ResourceUtil.getId(getContext(),
				"btn_register"));
		mQuickLogin = (Button) this.findViewById(ResourceUtil.getId(
				getContext(), "btn_quick_login"));
		mUsername = (EditText) this.findViewById(ResourceUtil.getId(
				getContext(), "edit_login_username"));
		mPassword = (EditText) this.findViewById(ResourceUtil.getId(
				getContext(), "edit_login_password"));
		mAccountPrompts = (LinearLayout) this.findViewById(ResourceUtil.getId(
				getContext(), "gl_ll_username_prompts"));
		mAgreement = (TextView) this.findViewById(ResourceUtil.getId(
				getContext(), "text_agreement"));
		mApproveAgreement = (CheckBox) this.findViewById(ResourceUtil.getId(
				getContext(), "check_agreement"));
		mCloseButton = (Button) this.findViewById(ResourceUtil.getId(
				getContext(), "button_close"));
		mPanel = (LinearLayout) this.findViewById(ResourceUtil.getId(
				getContext(), "gl_ll_panel"));

		mQuickRegister = (Button) this.findViewById(ResourceUtil.getId(
				getContext(), "btn_quick_register"));
		mBack = (Button) this.findViewById(ResourceUtil.getId(getContext(),
				"button_back"));
		mPhoneLogin = (Button) this.findViewById(ResourceUtil.getId(
				getContext(), "btn_login_phone"));
		mRegisterAccount = (Button) this.findViewById(ResourceUtil.getId(getContext(),
				"btn_register_account"));
		mRegisterSubmit = (Button) this.findViewById(ResourceUtil.getId(
				getContext(), "btn_register_submit"));
		mRegisterUsername = (EditText) this.findViewById(ResourceUtil.getId(
				getContext(), "edit_register_username"));
		mRegisterPassword = (EditText) this.findViewById(ResourceUtil.getId(
				getContext(), "edit_register_password"));
		mReRegisterPassword = (EditText) this.findViewById(ResourceUtil.getId(
				getContext(), "edit_register_repassword"));

		if (mAgreement != null) {
			mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		// 条款文件不存在时隐藏条款
		if (mAgreement != null && mApproveAgreement != null) {
			// Opening the asset only probes whether it exists; the finally block closes the stream
			// straight away.
			InputStream is = null;
			try {
				is = ctx.getResources().getAssets().open(AGREEMENT_FILE);
			} catch (IOException e) {
				mApproveAgreement.setVisibility(View.INVISIBLE);
				mAgreement.setVisibility(View.INVISIBLE);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Listeners are attached only to views present in this layout. The username field also
		// gets a click listener, so tapping it while it already has focus still reopens the list.
		if (mLogin != null) {
			mLogin.setOnClickListener(this);
		}
		if(mSndaLogin!=null){
			mSndaLogin.setOnClickListener(this);
		}
		if (mRegister != null) {
			mRegister.setOnClickListener(this);
		}
		if (mQuickLogin != null) {
			mQuickLogin.setOnClickListener(this);
		}
		if (mQuickRegister != null) {
			mQuickRegister.setOnClickListener(this);
		}
		if (mBack != null) {
			mBack.setOnClickListener(this);
		}
		if (mPhoneLogin != null) {
			mPhoneLogin.setOnClickListener(this);
		}
		if (mPanel != null) {
			mPanel.setOnClickListener(this);
		}
		if (mUsername != null) {
			mUsername.setOnClickListener(this);
		}
		if (mCloseButton != null) {
			mCloseButton.setOnClickListener(this);
		}
		if (mAgreement != null) {
			mAgreement.setOnClickListener(this);
		}
		if(mRegisterAccount!=null){
			mRegisterAccount.setOnClickListener(this);
		}
		if(mRegisterSubmit!=null){
			mRegisterSubmit.setOnClickListener(this);
		}
		
		// The account list is set up only when the layout has both username and password fields,
		// because showing the list hides the password field in its place.
		if (mUsername != null && mPassword != null) {
			mUsername
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								showPrompts();
							} else {
								hidePrompts();
							}
						}
					});
			mUsername.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Typing any text hides the list. Clearing the field does not bring it back;
					// only focus or a tap does.
					if (mUsername.getText().length() > 0) {
						hidePrompts();
					}
				}
			});

			// Restores up to three saved usernames, newest first, and adds a button for each
			// distinct one. A name that equals a later entry is skipped, so it appears at its last
			// position. For (a, b, a) the buttons are b then a, and for (a, a, b) they are a then
			// b.
			UserPromptStorage.UserPrompt userPrompt = UserPromptStorage.restore();
			if (userPrompt != null) {
				if (!(userPrompt.firstUser.equals(userPrompt.secondUser) || userPrompt.firstUser
						.equals(userPrompt.thirdUser))) {
					addUserPrompt(userPrompt.firstUser);
				}
				if (!userPrompt.secondUser.equals(userPrompt.thirdUser)) {
					addUserPrompt(userPrompt.secondUser);
				}
				addUserPrompt(userPrompt.thirdUser);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Adds one row to the account list. Tapping the row copies the name into the username field,
	 * moves the cursor to its end and closes the list. Null or whitespace-only names are ignored.
	 */
	private void addUserPrompt(final String userPrompt) {
		if (userPrompt == null) {
			return;
		}
		if (userPrompt != null && userPrompt.trim().equals("")) {
			return;
		}
		Button button = new Button(getContext());
		button.setText(userPrompt);
		button.setTextSize(16);
		button.setTextColor(getContext().getResources().getColor(ResourceUtil.getColorId(getContext(),
				"gl_text_color_black")));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUsername.setText(userPrompt);
				mUsername.setSelection(userPrompt.length());
				hidePrompts();
			}
		});
		button.setBackgroundResource(ResourceUtil.getDrawableId(getContext(),
				"gl_woa_logindialog_accountprompt_bg"));

		// The row height of 50 is given to LayoutParams in pixels, so its physical size depends on
		// screen density.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 50);
		button.setLayoutParams(param);
		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		button.setPadding(10, 0, 0, 0);

		mAccountPrompts.addView(button);
	}

	/**
	 * Closes the list and shows the password field again; both views are null-checked because the
	 * current layout may lack them.
	 */
	private void hidePrompts() {
		if (mPassword != null) {
			mPassword.setVisibility(View.VISIBLE);
		}
		if (mAccountPrompts != null) {
			mAccountPrompts.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the list only when it has at least one row. The password field is made INVISIBLE
	 * rather than GONE, so the layout keeps its size while the list covers that space.
	 */
	private void showPrompts() {
		if (mAccountPrompts.getChildCount() > 0) {
			mPassword.setVisibility(View.INVISIBLE);
			mAccountPrompts.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts an automatic login each time the dialog starts, but only if Assembly.needAutoLogin is
	 * set, a login has succeeded before (onLoginSuccess writes has_login_success) and
	 * change_account is false. If the agreement box is unchecked, a reminder is shown instead.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (Assembly.needAutoLogin) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			boolean isHasLoginSucess = preferences.getBoolean(
					"has_login_success", false);
			if (isHasLoginSucess) {
				boolean isChangeAccount = preferences.getBoolean(
						"change_account", false);
				if (!isChangeAccount) {
					if (!mApproveAgreement.isChecked()) {
						ToastUtil.showMessage(ctx, ResourceUtil.getStringId(
								getContext(), "gl_login_agreement_tip"));
					} else {
						autoLogin();
					}
				}
			}
		}
	}

	/**
	 * 自动登录及密码登录回调，可以根据返回的结果码来进行UI的提示，<br>
	 * 如：*验证码登录：-10801102;*不同手机登录提示：-10801101;*密码输入错误：-10801005
	 * 
	 * @param result
	 *            登录结果: 0-成功,其他-失败
	 * @param msg
	 * @param sessionID
	 */
	@Override
	public void callBack(int result, String msg, String sessionID) {
		// Routes results of the automatic and password logins. The codes asking for extra checks
		// open the code or phone dialog, the password error code shows the username and password
		// message, 0 goes on to the server exchange, and any other code is reported as a failure.
		// The progress indicator is removed before each follow-up dialog so the user can type.
		LogDebugger.println(TAG + "AutoLoginCallBack,PwdLoginCallBack code="
				+ result + " message:" + msg + " sessionid=******");
		switch (result) {
		case -10801102:
			sendMessage(REMOVE_PROGRESS);
			showInputValidateCode(ctx);
			break;
		case -10801101:
			sendMessage(REMOVE_PROGRESS);
			showInputMobileNum(ctx);
			break;
		case -10801005:
			sendMessage(REMOVE_PROGRESS);
			onUsernameAndPasswordError();
			break;
		case 0:
			woaLoginSuccess(result, msg, sessionID);
			break;
		default:
			woaLoginFailed(result, msg);
			break;
		}
	}

	/**
	 * 快速登录及手机号登录回调
	 * 
	 * @param code
	 * 
	 * @param msg
	 * @param uuid
	 * @param sessionID
	 */
	@Override
	public void callBack(int code, String msg, String uuid, String sessionID) {
		LogDebugger.println(TAG
				+ "FastLoginCallBack,CustomMobileLoginCallBack code=" + code
				+ " message=" + msg + " sessionid=******");
		// uuid is kept for the verification code dialog, which passes it to validateCodeLogin. It
		// is stored before the switch, so every result code updates it.
		this.uuid = uuid;
		// Unlike the password callback, two codes lead to the code dialog and two to the phone
		// dialog, and no code maps to the password error message.
		switch (code) {
		case -10801102:
		case -10801002:
			sendMessage(REMOVE_PROGRESS);
			showInputValidateCode(ctx);
			break;
		case -10801101:
		case -10801004:
			sendMessage(REMOVE_PROGRESS);
			showInputMobileNum(ctx);
			break;
		case 0:
			woaLoginSuccess(code, msg, sessionID);
			break;
		default:
			woaLoginFailed(code, msg);
			break;
		}
	}

	/**
	 * 动态令牌方式 卡片返回3个随机字符
	 * 
	 * @param code
	 *            登录结果: 0-成功,其他-失败
	 * @param msg
	 * @param guid
	 *            GUID
	 * @param ecard
	 *            随机数组
	 */
	@Override
	public void eCardCallBack(int code, String msg, String guid, String[] ecard) {
		LogDebugger.println(TAG + "PwdLoginCallBack code=" + code + " message="
				+ msg + " guid=" + guid + " ecard=" + ecard.toString());
		// guid is stored for the token login that securityDialog starts when the user confirms.
		this.guid = guid;
		switch (code) {
		case -10801030:
			// The current username is recorded in the saved-account list before the prompt. The
			// prompt text is followed by the three card positions returned in ecard.
			saveUserLoginInfos(mUsername.getText().toString().trim(), mPassword
					.getText().toString().trim());
			securityDialog(getContext().getString(
					ResourceUtil.getStringId(getContext(),
							"gl_login_dynamic_password_card")), getContext()
					.getString(
							ResourceUtil.getStringId(getContext(),
									"gl_login_dynamic_password_card_prompt"))
					+ ecard[0] + " " + ecard[1] + " " + ecard[2]);
			break;
		default:
			woaLoginFailed(code, msg);
			break;
		}
	}

	/**
	 * A8令牌方式 返回随机8位数字
	 * 
	 * @param code
	 * @param message
	 * @param guid
	 *            GUID
	 * @param ekey
	 *            随机8位数字
	 */
	@Override
	public void eKeyCallBack(int code, String message, String guid, String ekey) {
		LogDebugger.println(TAG + "PwdLoginCallBack code=" + code + " message="
				+ message + " guid=" + guid + " ekey=" + ekey);
		this.guid = guid;
		// Both codes ask for a token value and differ only in title and prompt text;
		// securityDialog uses the title to decide how to limit and send the input.
		switch (code) {
		case -10801020:
			saveUserLoginInfos(mUsername.getText().toString().trim(), mPassword
					.getText().toString().trim());
			securityDialog(
					getContext().getString(
							ResourceUtil.getStringId(getContext(),
									"gl_login_dynamic_password_a8")),
					getContext().getString(
							ResourceUtil.getStringId(getContext(),
									"gl_login_dynamic_password_a8_prompt"))
							+ ekey);
			break;
		case -10801010:
			saveUserLoginInfos(mUsername.getText().toString().trim(), mPassword
					.getText().toString().trim());
			securityDialog(getContext().getString(
					ResourceUtil.getStringId(getContext(),
							"gl_login_dynamic_password")), getContext()
					.getString(
							ResourceUtil.getStringId(getContext(),
									"gl_login_dynamic_password_prompt"))
					+ ekey);
			break;
		default:
			woaLoginFailed(code, message);
			break;
		}
	}

	// 盛大登录成功，回调处理
	private void woaLoginSuccess(int code, String msg, String sessionID) {
		// The library login succeeded; the session id is now exchanged with the game server, which
		// decides the final outcome.
		LogDebugger.println(TAG + "woaLoginSuccess");
		// Authorize to server the use login successfully
		onAuthToServerPhone(sessionID);
		
	}

	// 盛大登录失败，回调处理
	private void woaLoginFailed(int code, String msg) {
		// Reports the failure code to the server, removes the progress indicator, shows the
		// library's message and resets the cross-promotion config.
		LogDebugger.println(TAG + "woaLoginFailed");
		reportLoginFailed(code);
		sendMessage(REMOVE_PROGRESS);
		ToastUtil.showMessage(getContext(), msg, Toast.LENGTH_LONG);
		CrossPromotionConfig.resetCrossPromotionConfig();
	}

	// 上报登录失败的错误码等
	// account=deviceId|simSerial|androidId|username
	private void reportLoginFailed(int code) {
		// Builds the account value from device identifiers and, when the username field exists,
		// the typed name. Concatenating with "" turns a null identifier into the text "null", so a
		// null SIM serial gives a value like deviceId|null|androidId. The record is posted
		// asynchronously, and its reply is not used.
		LogDebugger.println(TAG + "reportLoginFailed code=" + code);
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String account = tmDevice + "|" + tmSerial + "|" + androidId;

		if (mUsername != null) {
			account = account + "|"
					+ mUsername.getEditableText().toString();
		}

		ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(3);
		formparams.add(new BasicNameValuePair("account", account));
		formparams.add(new BasicNameValuePair("type", "3"));
		formparams.add(new BasicNameValuePair("remark", "" + code));
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant
				.recordBusinessLog(), "post", formparams) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				super.onSuccess(map);
			}
		});
	}

	/**
	 * Opens a phone number dialog as a separate Dialog on the given context. Next builds
	 * mobileNum, starts customMobileLogin with this object as the callback, closes the dialog and
	 * shows the progress indicator; cancel and close just dismiss it.
	 */
	private void showInputMobileNum(Context ctx) {
		Dialog mobileDialog = new Dialog(ctx, ResourceUtil.getStyleId(
				getContext(), "gl_dialog_agreement")) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				if(OEM.TYPE.equals("ggg")){
					setContentView(ResourceUtil.getLayoutId(getContext(),
							"gl_woalogin_inputmobile"));
				}else{
					setContentView(ResourceUtil.getLayoutId(getContext(),
							"gl_woalogin_inputmobile_snda"));
				}
				Button closeBtn = (Button) findViewById(ResourceUtil.getId(
						WoaLoginDialog.this.getContext(), "button_close"));
				Button cancelBtn = (Button) findViewById(ResourceUtil.getId(
						WoaLoginDialog.this.getContext(), "button_cancel"));
				Button nextBtn = (Button) findViewById(ResourceUtil.getId(
						WoaLoginDialog.this.getContext(), "button_next"));
				final EditText mobileEdit = (EditText) findViewById(ResourceUtil
						.getId(WoaLoginDialog.this.getContext(), "edit_input_mobile"));
				final Spinner selectCountry = (Spinner) findViewById(ResourceUtil
						.getId(WoaLoginDialog.this.getContext(), "select_country"));

				// Fills the country spinner from OpenAPI.getCountryCodes, with each label in the
				// form key(+code). Labels and countryCodeArr are appended in the same loop, so a
				// spinner position indexes the matching code.
				if (selectCountry != null) {
					Map<String, Country> countiesMap = OpenAPI
							.getCountryCodes(WoaLoginDialog.this.getContext());
					if (countiesMap != null) {
						ArrayList<String> counties = new ArrayList<String>();
						countryCodeArr = new ArrayList<String>();
						for (Map.Entry<String, Country> e : countiesMap.entrySet()) {
							counties.add(e.getKey() + "(+"
									+ e.getValue().getCode() + ")");
							countryCodeArr.add(e.getValue().getCode());
						}
						ArrayAdapter<String> aa = new ArrayAdapter<String>(
								WoaLoginDialog.this.getContext(),
								android.R.layout.simple_spinner_item, counties);
						aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						selectCountry.setAdapter(aa);
					}
				}

				nextBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With a country list, the number is the code, a hyphen and the typed
						// digits: code 1 and 5550100 give 1-5550100. Without a list, the typed
						// text is used as it is. mobileNum is assigned before the blank check, so
						// a rejected entry still replaces it.
						if (selectCountry != null && countryCodeArr != null && countryCodeArr.size() > 0) {
							mobileNum = countryCodeArr.get(selectCountry.getSelectedItemPosition()) + "-" + mobileEdit.getEditableText().toString();
						} else {
							mobileNum = mobileEdit.getText().toString();
						}
						// The blank check runs on the typed text, not on mobileNum, which contains
						// the hyphen whenever a country list exists.
						if (!StringUtils.isBlank(mobileEdit.getText().toString())) {
							LogDebugger
									.println(TAG
											+ "OpenAPI.customMobileLogin(WoaLoginDialog.this, "
											+ mobileNum
											+ ", false, WoaLoginDialog.this.ctx, null);");
							OpenAPI.customMobileLogin(WoaLoginDialog.this,
									mobileNum, false, WoaLoginDialog.this.ctx, null);
							dismiss();
							sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil.showMessage(
									WoaLoginDialog.this.ctx,
									ResourceUtil
											.getStringId(WoaLoginDialog.this.getContext(),
													"gl_login_input_mobile_number_error1"));
						}
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		mobileDialog.show();
	}

	/**
	 * Opens the verification code dialog and shows mobileNum when a number was entered. Next sends
	 * the code to validateCodeLogin together with uuid from the last quick or phone login
	 * callback; a null uuid is sent as an empty string.
	 */
	private void showInputValidateCode(Context ctx) {
		Dialog validateCodeDialog = new Dialog(ctx, ResourceUtil.getStyleId(
				getContext(), "gl_dialog_agreement")) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				if(OEM.TYPE.equals("ggg")){
					setContentView(ResourceUtil.getLayoutId(getContext(),
							"gl_woalogin_inputcode"));
				}else{
					setContentView(ResourceUtil.getLayoutId(getContext(),
							"gl_woalogin_inputcode_snda"));
				}
				

				Button closeBtn = (Button) findViewById(ResourceUtil.getId(
						WoaLoginDialog.this.getContext(), "button_close"));
				Button cancelBtn = (Button) findViewById(ResourceUtil.getId(
						WoaLoginDialog.this.getContext(), "button_cancel"));
				Button nextBtn = (Button) findViewById(ResourceUtil.getId(
						WoaLoginDialog.this.getContext(), "button_next"));
				TextView mobileText = (TextView) findViewById(ResourceUtil
						.getId(WoaLoginDialog.this.getContext(), "text_mobile"));
				final EditText codeEdit = (EditText) findViewById(ResourceUtil
						.getId(WoaLoginDialog.this.getContext(), "edit_input_code"));

				if (mobileNum != null) {
					mobileText.setText(mobileNum);
				}

				nextBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String validateCode = codeEdit.getText().toString();
						if (!StringUtils.isBlank(validateCode)) {
							String tempUuid = uuid;
							if (uuid == null) {
								tempUuid = "";
							}
							LogDebugger
									.println(TAG
											+ "OpenAPI.validateCodeLogin(WoaLoginDialog.this, "
											+ tempUuid + ", " + "******"
											+ ", WoaLoginDialog.this.ctx, false);");
							// The dialog closes and the progress indicator shows while the result
							// comes back through the four-argument callBack.
							OpenAPI.validateCodeLogin(WoaLoginDialog.this,
									tempUuid, validateCode, WoaLoginDialog.this.ctx, false);
							dismiss();

							sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil
									.showMessage(
											WoaLoginDialog.this.ctx,
											ResourceUtil
													.getStringId(WoaLoginDialog.this.getContext(),
															"gl_login_input_code_error1"));
						}
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		validateCodeDialog.show();
	}

	// 自动登录
	private void autoLogin() {
		// Records the start time and counts the attempt, then hands off to OpenAPI.autoLogin; its
		// result arrives in the three-argument callBack.
		sendMessage(SHOW_PROGRESS);
		startTime = System.currentTimeMillis();
		updateLoginTimes();
		LogDebugger.println(TAG
				+ "OpenAPI.autoLogin(this, false, ctx, null);");
		OpenAPI.autoLogin(this, false, ctx, null);
	}

	/**
	 * Consumes the back key without calling the superclass, so back does not close the dialog;
	 * other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 注册登录
	private void registerLoginByPwd() {
		
		// Passes the three registration fields, without checking them here, to
		// GLSndaLoginService.registerAndLoginByPwd. On success the wrapper callback closes this
		// dialog, clears hasShowDialog and forwards the user to userCB if it is set; failures are
		// not passed on to userCB.
		String pt = mRegisterUsername.getText().toString();
		String password = mRegisterPassword.getText().toString();
		String repassword = mReRegisterPassword.getText().toString();
		
		GLUserCB myGLUserCB = new GLUserCB() {
           	
			@Override
			public void onFailure(String exceptionMessage) {
				
			}

			@Override
			public void onSuccess(GLUser user) {
				WoaLoginDialog.this.dismiss();
				hasShowDialog = false;
				if (userCB != null) {
					userCB.onSuccess(user);
				}
			}
		};

		GLSndaLoginService.registerAndLoginByPwd(ctx,pt,password,repassword,myGLUserCB);
	}

	/**
	 * Checks the fields, then starts a password login. Each early return clears processingFlag,
	 * which onClick set, so the button works again. A whitespace-only password is rejected as a
	 * wrong username or password rather than as empty.
	 */
	private void loginByPwd() {
		String pt = mUsername.getText().toString();
		String password = mPassword.getText().toString();

		if (pt.equals("") || password.equals("")) {
			onShowMsg(getContext().getString(
					ResourceUtil.getStringId(getContext(),
							"gl_woa_err_userandpass_null")));
			processingFlag = false;
			return;
		}

		// 口令全为空白字符时提示帐号或口令错误
		if (password.trim().length() == 0) {
			onUsernameAndPasswordError();
			processingFlag = false;
			return;
		}

		sendMessage(SHOW_PROGRESS);

		try {
			// isLoginByPwd tells onAuthToServerPhone to save the typed username instead of the
			// server's login name. change_account is reset to false so that onStart's auto-login
			// check can pass later.
			isLoginByPwd = true;
			SharedPreferences pert = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			SharedPreferences.Editor editor = pert.edit();
			editor.putBoolean("change_account", false);
			editor.commit();

			startTime = System.currentTimeMillis();

			LogDebugger.println(TAG + "OpenAPI.pwdLogin(this, " + pt + ", "
					+ "******" + ", true, " + false + ", " + "ctx" + ", "
					+ "null" + ")");
			// updateLoginTimes counts each attempt, which gives the failure count reported after a
			// successful login.
			updateLoginTimes();
			OpenAPI.pwdLogin(this, pt, password, true, false, ctx, null);
		} catch (Exception e) {
			processingFlag = false;
		}
	}

	// 动态口令弹出框
	// args1 弹出框标题名字 args2 弹出框提示语
	public void securityDialog(final String titleName, String text) {
		// Builds a token prompt whose mode is chosen by comparing titleName with three string
		// resources: card, A8 and plain dynamic password. Each mode caps input at 8 characters. On
		// OK, an empty entry is refused; card mode splits the entry into three 2-character codes
		// for eCardLogin, and the other two modes send it whole to eKeyLogin, each using the
		// stored guid.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

		dialog.setTitle(titleName);

		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);

		final EditText editText = new EditText(getContext());

		if (titleName.equals(getContext().getString(
				ResourceUtil.getStringId(getContext(),
						"gl_login_dynamic_password_card")))) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
		} else if (titleName.equals(getContext().getString(
				ResourceUtil.getStringId(getContext(),
						"gl_login_dynamic_password_a8")))) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
		} else if (titleName.equals(getContext().getString(
				ResourceUtil.getStringId(getContext(),
						"gl_login_dynamic_password")))) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
		}
		layout.addView(textView);
		layout.addView(editText);

		dialog.setView(layout);
		dialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Progress is shown first and removed again on each local rejection. When
						// the library is called, the progress indicator stays until a callback
						// removes it.
						sendMessage(SHOW_PROGRESS);

						String key = editText.getText().toString();
						if (key == null || key.trim().equals("")) {
							ToastUtil.showMessage(
									getContext(),
									ResourceUtil
											.getStringId(getContext(),
													"gl_login_dynamic_password_notnull"),
									Toast.LENGTH_LONG);
							sendMessage(REMOVE_PROGRESS);
							return;
						}

						if (titleName
								.equals(getContext()
										.getString(
												ResourceUtil
														.getStringId(
																getContext(),
																"gl_login_dynamic_password_card")))) {
							// Card entries need at least 6 characters, and only the first 6 are
							// used: 12345678 becomes 12, 34 and 56, and the last two are dropped.
							if (key.length() < 6) {
								ToastUtil.showMessage(
										getContext(),
										ResourceUtil
												.getStringId(getContext(),
														"gl_woa_err_securitycard_wrong"),
										Toast.LENGTH_LONG);
								sendMessage(REMOVE_PROGRESS);
							} else {
								String[] keys = new String[3];
								keys[0] = key.substring(0, 2);
								keys[1] = key.substring(2, 4);
								keys[2] = key.substring(4, 6);

								LogDebugger
										.println(TAG
												+ "OpenAPI.eCardLogin(WoaLoginDialog.this, "
												+ guid
												+ ", "
												+ keys.toString()
												+ ", ctx, false, false);");
								OpenAPI.eCardLogin(WoaLoginDialog.this, guid,
										keys, ctx, false, false);
							}
						} else if (titleName
								.equals(getContext()
										.getString(
												ResourceUtil
														.getStringId(
																getContext(),
																"gl_login_dynamic_password_a8")))) {
							LogDebugger
									.println(TAG
											+ "OpenAPI.eKeyLogin(WoaLoginDialog.this, "
											+ guid + ", " + "******"
											+ ", ctx, false, false);");
							OpenAPI.eKeyLogin(WoaLoginDialog.this, guid, key,
									ctx, false, false);
						} else if (titleName
								.equals(getContext()
										.getString(
												ResourceUtil
														.getStringId(
																getContext(),
																"gl_login_dynamic_password")))) {
							LogDebugger
									.println(TAG
											+ "OpenAPI.eKeyLogin(WoaLoginDialog.this, "
											+ guid + ", " + "******"
											+ ", ctx, false, false);");
							OpenAPI.eKeyLogin(WoaLoginDialog.this, guid, key,
									ctx, false, false);
						}
					}
				});

		dialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		// The progress indicator is removed before the prompt appears so the user can type; the
		// cancel button does nothing beyond closing the prompt.
		sendMessage(REMOVE_PROGRESS);
		dialog.show();
	}

	// 快速登录
	private void fastLogin() {
		// Starts a quick login. isLoginByPwd is cleared so the server's login name is saved, and
		// change_account is reset as in loginByPwd. startTime is not set here, so the timing
		// report after success runs only if an earlier automatic or password attempt left
		// startTime set.
		sendMessage(SHOW_PROGRESS);
		isLoginByPwd = false;
		SharedPreferences pert = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = pert.edit();
		editor.putBoolean("change_account", false);
		editor.commit();

		LogDebugger
				.print("gameplus_woa OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);");
		updateLoginTimes();
		OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);
	}

	// 登录服务器验证
	private void onAuthToServerPhone(String sessionID) {
		// Exchanges the library session id with the game server. Otherwise the reply data is bound
		// to Auth, the library learns the outcome through loginFeedBack, and onLoginSuccess stores
		// the session. On a failed request, loginFeedBack is called with false unless the code has
		// its own handling.
		LogDebugger.println(TAG + "onAuthToServerPhone");
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant.loginPhone(sessionID, "203245700")) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				String code = (String) map.get("code");

				// A successful response can still carry code 40000008; it shows a fixed toast and
				// reopens the code dialog.
				if (code != null && code.equals("40000008")) {
					ToastUtil.showMessage(ctx, "code is error");
					sendMessage(REMOVE_PROGRESS);
					showInputValidateCode(ctx);
				} else {
					// When the data does not bind to Auth, the login counts as failed:
					// processingFlag is cleared and the failure message is shown.
					Auth auth = JsonUtils.bindData(map.get("data"), Auth.class);
					if (auth != null) {
						LogDebugger
								.println(TAG
										+ "OpenAPI.loginFeedBack(ctx, true,"
										+ auth.getResultcode() + ", "
										+ "******" + ");");
						OpenAPI.loginFeedBack(ctx, true, auth.getResultcode(),
								auth.getToken());

						onLoginSuccess(auth.getSid(), auth.getUserid(),
								auth.getLoginname(), auth.getStartguide());
						
						// For password logins the typed username is saved; otherwise the Auth
						// login name is saved, and pwd stays empty.
						String lname="";
						String pwd="";
						
						if(isLoginByPwd){
							lname = mUsername.getText().toString();
							pwd=mPassword.getText().toString();
						}else{
							lname = auth.getLoginname();
						}
						
						// Clears the push time file and broadcasts to the push service after each
						// successful exchange.
						PushService.writeStringToFile(Config.FILE_PUSH_TIME, "");
						PushService.sendBroadcast(ctx);
						
						saveUserLoginInfos(lname, pwd);

						// 上报登录耗时和失败次数
						endTime = System.currentTimeMillis();
						// Timing is reported only when startTime was set by autoLogin or
						// loginByPwd. Otherwise the method returns here and login_times is not
						// reset, so it keeps counting.
						if (startTime == 0 || endTime == 0) {
							return;
						}
						// The counter includes the successful attempt, so one is subtracted. After
						// three attempts login_times is 3 and 2 failures are reported, with the
						// duration measured from the start of the last timed attempt.
						int loginFailedTimes = requireLoginTimes() - 1;
						if (loginFailedTimes < 0) {
							loginFailedTimes = 0;
						}
						long loginDuration = endTime - startTime;
						GLRequestExecutor.doAsync(new GLRequest(RequestConstant
								.recordLoginLog(loginFailedTimes, loginDuration)) {
						});
						// Both times and the counter are reset only after a report has been sent,
						// so the next report starts from zero.
						startTime = 0;
						endTime = 0;
						resetLoginTimes();
					} else {
						processingFlag = false;
						onShowMsg(getContext().getString(
								ResourceUtil.getStringId(getContext(),
										"gl_woa_err_login_failure")));
						sendMessage(REMOVE_PROGRESS);
					}
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				processingFlag = false;
				if (map != null) {
					String code = (String) map.get("code");
					String message = (String) map.get("message");

					if (code != null && code.equals("40000008")) {
						// This runs on the request thread, so the code-entry dialog is built on
						// the main thread; the toast and the progress post there by themselves.
						ctx.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showInputValidateCode(ctx);
							}
						});
						ToastUtil
								.showMessage(
										ctx,
										ResourceUtil
												.getStringId(getContext(),
														"gl_login_input_code_error2"));
						sendMessage(REMOVE_PROGRESS);
						return;
					} else if (code != null && code.equals("00000008")) {
						ToastUtil.showMessage(ctx, message);
						sendMessage(REMOVE_PROGRESS);
						return;
					}
				}

				OpenAPI.loginFeedBack(ctx, false, -1, null);
				onShowMsg(getContext().getString(
						ResourceUtil.getStringId(getContext(),
								"gl_woa_err_login_failure_auth")));
				sendMessage(REMOVE_PROGRESS);
			}
		});
	}

	/**
	 * Keeps the three most recent usernames, newest first. A new name goes to the front and the
	 * third is dropped: saved (a, b, c) plus d gives (d, a, b). A name already first or second
	 * leaves the list unchanged, while a name that was third moves to the front: (a, b, c) plus c
	 * gives (c, a, b).
	 */
	private void saveUserLoginInfos(String username, String password) {
		UserPromptStorage.UserPrompt userPrompt = UserPromptStorage.restore();
		if (userPrompt == null) {
			userPrompt = new UserPromptStorage.UserPrompt();
		}
		if (!(username.equals(userPrompt.firstUser) || username
				.equals(userPrompt.secondUser))) {
			UserPromptStorage.store(username, userPrompt.firstUser,
					userPrompt.secondUser);
		}
	}

	/**
	 * Commits a login. It marks has_login_success for onStart, stores the session id, user id and
	 * login name in GamePlus, schedules the promotion config request and saves push user info.
	 * With userCB set, the dialog waits for the profile before closing so the caller gets a full
	 * GLUser; without it, the dialog closes at once.
	 */
	private void onLoginSuccess(String mUserSID, String userId,
			String loginName, String startGuide) {
		// Without a session id and user id (null, or the empty default a reply without it binds
		// to) the login is treated as failed, and nothing is saved.
		if (StringUtils.isNull(mUserSID) || StringUtils.isNull(userId)) {
			processingFlag = false;
			onShowMsg(getContext().getString(
					ResourceUtil.getStringId(getContext(),
							"gl_woa_err_login_failure_auth")));
			sendMessage(REMOVE_PROGRESS);
			return;
		}

		SharedPreferences pert = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = pert.edit();
		editor.putBoolean("has_login_success", true);
		editor.commit();

		GamePlus.setUserSid(mUserSID);
		GamePlus.setUserId(userId);
		GamePlus.setLogin(true);
		GamePlus.setGuest(false);
		GamePlus.setWoaLoginName(loginName);

		// CrossPromotion
		LogDebugger
				.println(TAG
						+ "CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler)");
		// The promotion config is requested 800 ms after login. The handler shows an ad only if
		// the user is still logged in when MSG_CONFIG_LOADED arrives.
		crossPromotionConfigHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler);
			}
		}, 800);
		PushService.saveUserInfo(ctx);
		if (userCB != null) {
			GLRequestExecutor.doAsync(new GLRequest(RequestConstant
					.getProfile(userId, false)) {

				@Override
				protected void onSuccess(Map<?, ?> map) {

					// After the profile binds, the dialog closes before userCB runs. The nickname
					// goes to GamePlus and, when Assembly.supportShowWelcomeBack is set, to the
					// welcome banner.
					sendMessage(REMOVE_PROGRESS);

					Profile profile = JsonUtils.bindData(map.get("data"),
							Profile.class);

					GLUser user = GLUserInvoker.convert(profile);
					/** 登录对话框消失 */
					WoaLoginDialog.this.dismiss();
					hasShowDialog = false;
					userCB.onSuccess(user);
					processingFlag = false;

					nickName = profile.getNickname();

					GamePlus.setNickName(nickName);

					if (Assembly.supportShowWelcomeBack) {
						welcomeHandler.sendMessage(welcomeHandler
								.obtainMessage(SHOW_WELCOME));
					}
				}

				@Override
				protected void onFailure(Map<?, ?> map) {
					// A failed profile request still leaves the session stored and GamePlus logged
					// in; only the caller is told of a failure, and the dialog closes.
					userCB.onFailure(getContext().getString(
							ResourceUtil.getStringId(getContext(),
									"gl_woa_err_login_failure_auth")));
					sendMessage(REMOVE_PROGRESS);
					/** 登录对话框消失 */
					WoaLoginDialog.this.dismiss();
					hasShowDialog = false;
					processingFlag = false;
				}
			});

		} else {
			sendMessage(REMOVE_PROGRESS);
			/** 登录对话框消失 */
			WoaLoginDialog.this.dismiss();
			hasShowDialog = false;
			processingFlag = false;
		}

	}

	/**
	 * Refuses a second login dialog for the same activity class, using the static activityName and
	 * hasShowDialog. A second show from activity A is dismissed instead. A show from activity B is
	 * allowed and makes B the recorded class.
	 */
	@Override
	public void show() {
		LogDebugger.println(TAG
				+ " ctx.getClass().getCanonicalName().equals(activityName)="
				+ ctx.getClass().getCanonicalName().equals(activityName));
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		// This process is guarantee not to have two same dialogs existed at one
		// activity.
		if (ctx.getClass().getCanonicalName().equals(activityName)
				&& hasShowDialog) {
			this.dismiss();
		} else {
			activityName = ctx.getClass().getCanonicalName();
			hasShowDialog = true;
			super.show();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Static, so code without a dialog reference can hide the welcome banner and the ad. It acts
	 * on the most recently constructed dialog and only hides the views, which stay attached to the
	 * activity.
	 */
	public static void hideView() {
		if (instance != null && instance.welecomeView != null) {
			instance.welecomeView.setVisibility(View.GONE);
		}
		if (instance != null && instance.pushAdView != null) {
			instance.pushAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Increments the persisted login_times counter once per automatic, password or quick login
	 * attempt. The counter lives in the default SharedPreferences, so it survives restarts; it is
	 * reset only after a timing report is sent.
	 */
	private void updateLoginTimes() {
		int loginTimes = requireLoginTimes();
		SharedPreferences pert = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = pert.edit();
		editor.putInt("login_times", loginTimes + 1);
		editor.commit();
	}

	private void resetLoginTimes() {
		SharedPreferences pert = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = pert.edit();
		editor.putInt("login_times", 0);
		editor.commit();
	}

	/**
	 * Returns 0 when the counter has never been written.
	 */
	private int requireLoginTimes() {
		SharedPreferences pert = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		int loginTimes = pert.getInt("login_times", 0);
		return loginTimes;
	}

	@Override
	public void verifyCodeCallBack(int result, String msg, String uuid,
			String sessionID) {
		
	}
}
