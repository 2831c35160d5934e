/*
 * Runs the account login flows of this SDK layer: auto login, password login, register-then-login,
 * phone fast login and guest login. Each entry point sets state shared through static fields (the
 * caller's callback, processingFlag, handlers, progress bar) and then calls an OpenAPI method with
 * a MyPwdLoginCallBack. That callback routes SDK result codes to the game server check in
 * onAuthToServerPhone, to mobile-number or SMS-code dialogs, to securityDialog for card or key
 * passwords, or to woaLoginFailed. A "login_times" counter in default SharedPreferences goes up
 * before SDK logins and is reset once a timed success is logged. Guest login skips OpenAPI and
 * asks the game server directly through GLRequest.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.GLUserImpl;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.model.GuestUser;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.MacAddressUtil;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.AutoLoginCallBack;
import com.quararex.woa.android.callback.CustomMobileLoginCallBack;
import com.quararex.woa.android.callback.FastLoginCallBack;
import com.quararex.woa.android.callback.PwdLoginCallBack;
import com.quararex.woa.android.callback.UsernameRegisterCallBack;

import java.util.Map;

public class GLSndaLoginService extends GLLoginServiceBase {
	/**
	 * Start of a timed login attempt, in milliseconds; zero means nothing is being timed. In this
	 * class only autoLogin and loginByPwd set it, and onAuthToServerPhone clears it after logging.
	 */
	static long startTime = 0;
	static long endTime = 0;
	/**
	 * Number typed in the mobile-number dialog, kept so the SMS-code dialog can display it.
	 */
	static String mobileNum;
	/**
	 * Id returned by the four-argument SDK callback; showInputValidateCode sends it with the typed
	 * code, using "" if it is still null.
	 */
	static String uuid;
	/**
	 * Id returned by the card or key callbacks and sent back with the typed card digits or key
	 * password.
	 */
	private static String guid;

	/**
	 * 通过游家账号自动登陆
	 * 
	 * @param act
	 */
	public static void autoLogin(final Activity act, GLUserCB cb) {
		// Stored before the needAutoLogin check, so the callback is replaced even when auto login
		// is turned off.
		callback = cb;
		if (!Assembly.needAutoLogin) {
			return;
		}
		// loginByPwd and fastLogin write this flag as false. While it reads true, no auto login
		// runs and this method does nothing else.
		boolean isChangeAccount = PreferenceManager.getDefaultSharedPreferences(act).getBoolean("change_account", false);
		if (!isChangeAccount) {
			crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
			welcomeHandler = new MyWelcomeHandler(act);
			createProgressBar(act);
			sendMessage(SHOW_PROGRESS);

			// Timing starts before the counter goes up; both are read in onAuthToServerPhone after
			// a server-confirmed success.
			startTime = System.currentTimeMillis();
			updateLoginTimes(act);
			LogDebugger.println("gameplus_woa OpenAPI.autoLogin(this, false, ctx, null);");
			OpenAPI.autoLogin(new MyPwdLoginCallBack(act), false, act, null);// 自动登录
		}
	}

	/**
	 * 注册
	 * 
	 * @param act
	 * @param username
	 * @param password
	 * @param rePassword
	 */
	public static void registerAndLoginByPwd(final Activity act, final String username, final String password, final String rePassword, GLUserCB cb) {
		// 验证注册用户名、密码
		if (username.equals("") || password.equals("") || rePassword.equals("")) {
			// Checks run in order: empty fields, mismatched passwords, username characters, then
			// password length and characters. Each rejection clears processingFlag and shows no
			// progress.
			onShowMsg(act, act.getString(ResourceUtil.getStringId(act, "gl_woa_err_userandpass_null")));
			processingFlag = false;
			return;
		} else if (!password.equals(rePassword)) {
			onShowMsg(act, act.getString(ResourceUtil.getStringId(act, "gl_woa_err_passandrepass_nosame")));
			processingFlag = false;
			return;
		} else if (!StringUtils.IsNumberOrCharacterAndFC(username.trim())) {
			onShowMsg(act, act.getString(ResourceUtil.getStringId(act, "gl_register_name_err")));
			processingFlag = false;
			return;
		} else if (password.trim().length() < 6 || rePassword.trim().length() < 6 || !StringUtils.IsNumberOrCharacter(password.trim())
				|| !StringUtils.IsNumberOrCharacter(rePassword.trim())) {
			onShowMsg(act, act.getString(ResourceUtil.getStringId(act, "gl_register_password_err")));
			processingFlag = false;
			return;
		} else {
			try {
				createProgressBar(act, ResourceUtil.getStringId(act, "gl_register_waitting"));
				sendMessage(SHOW_PROGRESS);

				callback = cb;
				// Registration goes through OpenAPI. On result code 0 the callback starts a normal
				// password login, so progress stays up until that login ends.
				OpenAPI.userNameRegister(new MyUsernameRegisterCallBack(act, username, password, cb), username, password, act, null);
			} catch (Exception ee) {
				ee.printStackTrace();
				processingFlag = false;
			}
		}
	}

	/**
	 * Its fields are static, so building a new instance overwrites the context, credentials and
	 * callback used by any earlier pending instance.
	 */
	private static class MyUsernameRegisterCallBack implements UsernameRegisterCallBack {
		private static Activity ctx = null;
		private static String username = null;
		private static String password = null;
		private static GLUserCB cb = null;

		public MyUsernameRegisterCallBack(Activity act, String username, String password, GLUserCB cb) {
			ctx = act;
			MyUsernameRegisterCallBack.username = username;
			MyUsernameRegisterCallBack.password = password;
			MyUsernameRegisterCallBack.cb = cb;
		}

		@Override
		public void callBack(int resultCode, String resultMsg, String username, String extParamOut) {
			// Logs in with the username returned by the SDK (the parameter hides the field) and
			// the password stored by the constructor.
			switch (resultCode) {
			case 0:
				// Account registration successful
				loginByPwd(ctx, username, password, cb);// 注册成功后，直接进行登陆
				break;
			default:
				// Any non-zero code ends the flow: progress is removed, processingFlag is cleared
				// and the SDK's message is shown.
				sendMessage(REMOVE_PROGRESS);
				processingFlag = false;
				ToastUtil.showMessage(ctx, resultMsg, Toast.LENGTH_LONG);
				break;
			}
		}
	}

	/**
	 * 游家账号登陆
	 * 
	 * @param act
	 * @param username
	 * @param password
	 */
	public static void loginByPwd(final Activity act, final String username, final String password, GLUserCB cb) {
		callback = cb;
		// 验证登录用户名、密码
		if (username.equals("") || password.equals("")) {
			onShowMsg(act, act.getString(ResourceUtil.getStringId(act, "gl_woa_err_userandpass_null")));
			processingFlag = false;
			return;
		} else if (password.trim().length() == 0) {
			// Reached only for a non-empty password made of whitespace. It shows the
			// wrong-credentials toast and starts no login.
			onUsernameAndPasswordError(act);
			processingFlag = false;
		} else {
			try {
				// The handlers are rebuilt for this Activity before the SDK call, so later success
				// handling posts to this Activity.
				crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
				welcomeHandler = new MyWelcomeHandler(act);
				createProgressBar(act);// 登陆中
				sendMessage(SHOW_PROGRESS);

				// Clearing change_account lets a later autoLogin run again.
				SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(act).edit();
				prefs.putBoolean("change_account", false);
				prefs.commit();

				startTime = System.currentTimeMillis();
				LogDebugger.println("gameplus_woa OpenAPI.pwdLogin(this, " + username + ", ******, true, false, ctx, null)");
				updateLoginTimes(act);

				// The credentials are kept in the inherited loginName and pwd fields.
				loginName = username;
				pwd = password;
				OpenAPI.pwdLogin(new MyPwdLoginCallBack(act), username, password, true, false, act, null);
			} catch (Exception ee) {
				ee.printStackTrace();
				processingFlag = false;
			}
		}
	}

	/**
	 * 手机号登陆
	 * 
	 * @param act
	 * @param cb
	 */
	public static void loginByPhone(final Activity act, GLUserCB cb) {
		callback = cb;
		crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
		welcomeHandler = new MyWelcomeHandler(act);
		// Only builds the progress bar. Showing it happens in fastLogin, so nothing is shown while
		// the fee dialog waits.
		createProgressBar(act);

		// When an SMS must be sent, the dialog cannot be cancelled and offers only a confirm
		// button, so fastLogin runs only after the user confirms. Either way, fastLogin itself
		// sends sendMessage(SHOW_PROGRESS).
		if (OpenAPI.needSendSms(act)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setCancelable(false);
			builder.setPositiveButton(ResourceUtil.getStringId(act, "gl_login_fee_confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fastLogin(act);
					dialog.dismiss();
				}
			});

			// The title and message come from resource ids; the only button is the confirm button
			// set above.
			builder.setTitle(ResourceUtil.getStringId(act, "gl_login_fee_title"));
			builder.setMessage(ResourceUtil.getStringId(act, "gl_login_fee_tip"));
			Dialog dialog = builder.create();
			dialog.show();
		} else {
			fastLogin(act);
		}
	}

	/**
	 * 游客登录
	 * 
	 * @param ctx
	 * @param cb
	 */
	public static void loginWithGuestUser(final Activity ctx, final GLUserCB cb) {
		// Unlike the OpenAPI flows, this path sets processingFlag itself and builds no
		// cross-promotion handler.
		processingFlag = true;
		welcomeHandler = new MyWelcomeHandler(ctx);
		createProgressBar(ctx);
		sendMessage(SHOW_PROGRESS);

		// The device IMEI and MAC address are the guest identity sent to the server.
		String imei = IMEIUtil.getImei(ctx);
		String macAddress = MacAddressUtil.getMacAddress(ctx);

		GLRequest request = new GLRequest(RequestConstant.loginGuest(imei, macAddress)) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// The server's "data" object becomes a GuestUser, whose sid, guest id and username
				// fill GamePlus's global login state marked as guest.
				GuestUser login = JsonUtils.bindData(map.get("data"), GuestUser.class);
				GamePlus.setUserSid(login.getSid());
				GamePlus.setUserId(login.getGuestid());
				GamePlus.setLogin(true);
				GamePlus.setGuest(true);
				GamePlus.setWoaLoginName(login.getUsername());

				processingFlag = false;
				sendMessage(REMOVE_PROGRESS);

				// The welcome message is sent only if the assembly supports it and welcomeHandler
				// was built above.
				if (Assembly.supportShowWelcomeBack && welcomeHandler != null) {
					welcomeHandler.sendMessage(welcomeHandler.obtainMessage(SHOW_WELCOME));
				}

				// The guest id is also the GLUser id handed to the caller.
				if (cb != null) {
					GLUser user = new GLUserImpl();
					user.id = login.getGuestid();
					user.name = login.getUsername();
					cb.onSuccess(user);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				processingFlag = false;
				// The same localized message is shown on screen and passed to cb.onFailure.
				onShowMsg(ctx, ctx.getString(ResourceUtil.getStringId(ctx, "gl_woa_err_login_failure_auth")));
				sendMessage(REMOVE_PROGRESS);
				if (cb != null) {
					cb.onFailure(ctx.getString(ResourceUtil.getStringId(ctx, "gl_woa_err_login_failure_auth")));
				}
			}
		};

		GLRequestExecutor.doAsync(request);
	}

	private static void fastLogin(Activity act) {
		// Shows the progress bar built by loginByPhone. Unlike loginByPwd, startTime is not set
		// here.
		sendMessage(SHOW_PROGRESS);

		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(act).edit();
		prefs.putBoolean("change_account", false);
		prefs.commit();

		LogDebugger.print("gameplus_woa OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);");
		updateLoginTimes(act);
		// The result arrives in MyPwdLoginCallBack's four-argument callBack, which may ask for a
		// mobile number or an SMS code.
		OpenAPI.fastLogin(new MyPwdLoginCallBack(act), false, 1, true, false, act, null);
	}

	private static void showInputMobileNum(final Activity ctx) {
		// The dialog lays out its view in onCreate, so its buttons are looked up only once show()
		// creates it.
		Dialog dialog = new Dialog(ctx, ResourceUtil.getStyleId(ctx, "gl_dialog_agreement")) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				final Dialog inputDialog = this;
				setContentView(ResourceUtil.getLayoutId(ctx, "gl_woalogin_inputmobile"));
				Button closeBtn = (Button) findViewById(ResourceUtil.getId(ctx, "button_close"));
				Button cancelBtn = (Button) findViewById(ResourceUtil.getId(ctx, "button_cancel"));
				Button nextBtn = (Button) findViewById(ResourceUtil.getId(ctx, "button_next"));
				final EditText mobileEdit = (EditText) findViewById(ResourceUtil.getId(ctx, "edit_input_mobile"));

				nextBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The number is stored in the shared field before checking it, so the code
						// dialog can show it later.
						mobileNum = mobileEdit.getText().toString();
						if (!StringUtils.isBlank(mobileNum)) {
							LogDebugger.println("gameplus_woa OpenAPI.customMobileLogin(WoaLoginDialog.this, "
									+ mobileNum + ", " + "false" + ", " + "WoaLoginDialog.this.ctx" + ", " + "null"
									+ ");");
							// The SDK call starts before this dialog closes and progress shows. A
							// blank entry only shows a toast and leaves the dialog open.
							OpenAPI.customMobileLogin(new MyPwdLoginCallBack(ctx), mobileNum, false, ctx, null);
							inputDialog.dismiss();
							sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil.showMessage(ctx, ResourceUtil.getStringId(ctx, "gl_login_input_mobile_number_error1"));
						}
					}
				});
				// Cancel and close only dismiss the dialog. Progress was already removed before it
				// opened, so none is left running.
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						inputDialog.dismiss();
					}
				});
				closeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						inputDialog.dismiss();
					}
				});
			}
		};
		dialog.show();
	}

	/**
	 * Package-private and static, so it can be called from the SDK callbacks and from the
	 * server-response handlers in onAuthToServerPhone.
	 */
	static void showInputValidateCode(final Activity ctx) {
		Dialog dialog = new Dialog(ctx, ResourceUtil.getStyleId(ctx, "gl_dialog_agreement")) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				final Dialog inputDialog = this;
				setContentView(ResourceUtil.getLayoutId(ctx, "gl_woalogin_inputcode"));
				Button closeBtn = (Button) findViewById(ResourceUtil.getId(ctx, "button_close"));
				Button cancelBtn = (Button) findViewById(ResourceUtil.getId(ctx, "button_cancel"));
				Button nextBtn = (Button) findViewById(ResourceUtil.getId(ctx, "button_next"));
				TextView mobileText = (TextView) findViewById(ResourceUtil.getId(ctx, "text_mobile"));
				final EditText codeEdit = (EditText) findViewById(ResourceUtil.getId(ctx, "edit_input_code"));

				// Shows the number from showInputMobileNum if one was entered in this process.
				// Otherwise the layout's own text stays.
				if (mobileNum != null) {
					mobileText.setText(mobileNum);
				}

				nextBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String validateCode = codeEdit.getText().toString();
						if (!StringUtils.isBlank(validateCode)) {
							// uuid stays null if no four-argument callback has run yet, and "" is
							// sent in that case.
							if (uuid == null) {
								uuid = "";
							}
							LogDebugger.println("gameplus_woa OpenAPI.validateCodeLogin(WoaLoginDialog.this, " + uuid + ", " + validateCode + ", WoaLoginDialog.this.ctx, false);");
							// The result comes back to a new MyPwdLoginCallBack, so a wrong code
							// can reopen this dialog.
							OpenAPI.validateCodeLogin(new MyPwdLoginCallBack(ctx), uuid, validateCode, ctx, false);
							inputDialog.dismiss();
							sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil.showMessage(ctx, ResourceUtil.getStringId(ctx, "gl_login_input_code_error1"));
						}
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						inputDialog.dismiss();
					}
				});
				closeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						inputDialog.dismiss();
					}
				});
			}
		};
		dialog.show();
	}

	private static void onUsernameAndPasswordError(final Activity act) {
		ToastUtil.showMessage(act, ResourceUtil.getStringId(act, "gl_woa_err_userandpass_wrong"), Toast.LENGTH_LONG);
	}

	/**
	 * Builds an input dialog for a second login factor. titleName selects the kind, and the SDK
	 * returns guid, which is sent with the input.
	 */
	private static void securityDialog(final Activity ctx, final String titleName, String text) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(titleName);

		TextView textView = new TextView(ctx);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		textView.setTextColor(0xFF99CC66);
		final EditText editText = new EditText(ctx);

		// set edittxt input length
		String cardTitle = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_card"));
		String a8Title = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_a8"));
		String passwordTitle = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password"));
		// The dialog type is chosen by comparing the title with localized strings, so the title
		// passed in must be exactly one of these strings. Any other title gets no length filter,
		// and OK does nothing beyond sendMessage(SHOW_PROGRESS).
		if (titleName.equals(cardTitle)) {
			// All three kinds cap input at 8 characters. Card input must also pass the 6-character
			// check when OK is pressed.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		} else if (titleName.equals(a8Title)) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		} else if (titleName.equals(passwordTitle)) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		}

		layout.addView(textView);
		layout.addView(editText);
		dialog.setView(layout);

		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Progress shows before validation. Each rejected case below removes it again.
				sendMessage(SHOW_PROGRESS);
				String key = editText.getText().toString();
				// The titles are read again here so the comparison uses the same localized strings
				// as the filter setup.
				String cardTitle = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_card"));
				String a8Title = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_a8"));
				String passwordTitle = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password"));
				if (key != null && !key.trim().equals("")) {
					if (titleName.equals(cardTitle)) {
						if (key.length() < 6) {
							ToastUtil.showMessage(ctx, ResourceUtil.getStringId(ctx, "gl_woa_err_securitycard_wrong"), Toast.LENGTH_LONG);
							sendMessage(REMOVE_PROGRESS);
						} else {
							// The first six characters are split into three pairs: "123456"
							// becomes {"12","34","56"}, and "12345678" sends the same three,
							// ignoring the last two.
							String d1 = key.substring(0, 2);
							String d2 = key.substring(2, 4);
							String d3 = key.substring(4, 6);
							String[] ecard = { d1, d2, d3 };
							LogDebugger.println("gameplus_woa OpenAPI.eCardLogin(WoaLoginDialog.this, " + guid + ", " + ecard.toString() + ", ctx, " + "false" + ", " + "false" + ");");
							OpenAPI.eCardLogin(new MyPwdLoginCallBack(ctx), guid, ecard, ctx, false, false);
						}
					} else if (titleName.equals(a8Title)) {
						// The key-password kinds both call eKeyLogin with the raw text, untrimmed.
						LogDebugger.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, " + guid + ", ******, ctx, " + "false" + ", " + "false" + ");");
						OpenAPI.eKeyLogin(new MyPwdLoginCallBack(ctx), guid, key, ctx, false, false);
					} else if (titleName.equals(passwordTitle)) {
						LogDebugger.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, " + guid + ", ******, ctx, " + "false" + ", " + "false" + ");");
						OpenAPI.eKeyLogin(new MyPwdLoginCallBack(ctx), guid, key, ctx, false, false);
					}
				} else {
					ToastUtil.showMessage(ctx, ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_notnull"), Toast.LENGTH_LONG);
					sendMessage(REMOVE_PROGRESS);
				}
			}
		});

		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// Progress ends while the user types. OK starts it again with sendMessage(SHOW_PROGRESS).
		// Cancel does nothing, so no progress is left running.
		sendMessage(REMOVE_PROGRESS);
		dialog.show();
	}

	private static void onAuthToServerPhone(final Activity ctx, final String sessionId, String uri) {
		LogDebugger.println(uri);
		GLRequest request = new GLRequest(uri) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// A 2xx-style success can still carry code "40000008". In that case the code
				// dialog reopens and no Auth is bound.
				String code = (String) map.get("code");
				if (code != null && code.equals("40000008")) {
					ToastUtil.showMessage(ctx, "code is error");
					processingFlag = false;
					sendMessage(REMOVE_PROGRESS);
					showInputValidateCode(ctx);
				} else {
					Auth auth = JsonUtils.bindData(map.get("data"), Auth.class);
					if (auth != null) {
						LogDebugger.println("gameplus_woa OpenAPI.loginFeedBack(ctx, true," + auth.getResultcode() + ", " + auth.getToken() + ");");
						// The SDK is told the server accepted the login before onLoginSuccess
						// updates local state.
						OpenAPI.loginFeedBack(ctx, true, auth.getResultcode(), auth.getToken());
						onLoginSuccess(ctx, auth.getSid(), auth.getUserid(), auth.getLoginname(), auth.getStartguide());

						// The push time file is emptied and a push broadcast is sent after each
						// accepted login.
						PushService.writeStringToFile(Config.FILE_PUSH_TIME, "");
						PushService.sendBroadcast(ctx);

						// Record login success log
						endTime = System.currentTimeMillis();
						// Login time is logged only when startTime was set by a timed flow.
						// Phone-only logins skip it unless an earlier timed attempt left startTime
						// set.
						if (startTime != 0 && endTime != 0) {
							// login_times counts attempts including this one, so failures are one
							// less: a stored 3 logs 2 failures, and a stored 0 clamps to 0.
							int failTimes = requireLoginTimes(ctx) - 1;
							if (failTimes < 0) {
								failTimes = 0;
							}
							long time = endTime - startTime;
							GLRequest request = new GLRequest(RequestConstant.recordLoginLog(failTimes, time)) {
							};
							GLRequestExecutor.doAsync(request);
							// Clearing the timestamps and the counter makes the next login start
							// its own measurement.
							startTime = 0;
							endTime = 0;
							resetLoginTimes(ctx);
						}
					} else {
						// A response with no bindable "data" is treated as a failed login without
						// SDK feedback.
						processingFlag = false;
						onShowMsg(ctx, ctx.getString(ResourceUtil.getStringId(ctx, "gl_woa_err_login_failure")));
						sendMessage(REMOVE_PROGRESS);
					}
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				// Cleared first, so every branch below leaves a new attempt possible.
				processingFlag = false;
				if (map != null) {
					String code = (String) map.get("code");
					String message = (String) map.get("message");
					if (code != null && code.equals("40000008")) {
						// This runs on the request thread, so the code-entry dialog is built on the
						// main thread; the toast and the progress post there by themselves.
						ctx.runOnUiThread(new Runnable() {
							public void run() {
								showInputValidateCode(ctx);
							}
						});
						ToastUtil.showMessage(ctx, ResourceUtil.getStringId(ctx, "gl_login_input_code_error2"));
						sendMessage(REMOVE_PROGRESS);
						return;
					} else if (code != null && code.equals("00000008")) {
						ToastUtil.showMessage(ctx, message);
						sendMessage(REMOVE_PROGRESS);
						return;
					}
				}

				// Reached for a null map or any other code: the SDK is told the login failed with
				// result -1.
				OpenAPI.loginFeedBack(ctx, false, -1, null);
				onShowMsg(ctx, ctx.getString(ResourceUtil.getStringId(ctx, "gl_woa_err_login_failure_auth")));
				sendMessage(REMOVE_PROGRESS);
			}
		};
		GLRequestExecutor.doAsync(request);
	}

	/**
	 * Adds one to the stored attempt count, 0 to 1 on first use. autoLogin, loginByPwd and
	 * fastLogin call it before their SDK login.
	 */
	private static void updateLoginTimes(final Activity act) {
		int times = requireLoginTimes(act);
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(act).edit();
		prefs.putInt("login_times", times + 1);
		prefs.commit();
	}

	/**
	 * Called after a timed success has been logged, so the next failure count starts from zero.
	 */
	static void resetLoginTimes(final Activity act) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(act).edit();
		prefs.putInt("login_times", 0);
		prefs.commit();
	}

	/**
	 * Returns 0 when no count has been stored yet.
	 */
	static int requireLoginTimes(final Activity act) {
		return PreferenceManager.getDefaultSharedPreferences(act).getInt("login_times", 0);
	}

	/**
	 * One handler for four SDK callback interfaces. The three-argument callBack serves auto and
	 * password login, and the four-argument one serves fast and custom-mobile login; both go to
	 * onAuthToServerPhone on code 0.
	 */
	static class MyPwdLoginCallBack implements AutoLoginCallBack, PwdLoginCallBack, CustomMobileLoginCallBack, FastLoginCallBack {
		/**
		 * Static, so every pending instance uses the Activity passed to the latest constructor.
		 */
		private static Activity ctx = null;

		public MyPwdLoginCallBack(Activity act) {
			ctx = act;
		}

		@Override
		public void eCardCallBack(int code, String message, String mguid, String[] ecard) {
			LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + code + " message=" + message + " guid=" + mguid + " ecard=" + ecard.toString());
			// guid is saved before the switch, so the security dialog opened below can send it
			// back.
			guid = mguid;
			switch (code) {
			case -10801030: {
				String title = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_card"));
				// The card prompt lists the three positions the SDK asks for; the user answers
				// with two characters for each.
				securityDialog(ctx, title, ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_card_prompt")) + ecard[0] + " " + ecard[1] + " " + ecard[2]);
				break;
			}
			default: {
				woaLoginFailed(ctx, code, message);
				break;
			}
			}
		}

		@Override
		public void eKeyCallBack(int code, String message, String mguid, String ekey) {
			LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + code + " message=" + message + " guid=" + mguid + " ekey=" + ekey);
			guid = mguid;
			switch (code) {
			case -10801010: {
				String title = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password"));
				// Both key codes open the same dialog kind with different titles, and
				// securityDialog sends each through eKeyLogin.
				securityDialog(ctx, title, ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_prompt")) + ekey);
				break;
			}
			case -10801020: {
				String title = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_a8"));
				securityDialog(ctx, title, ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_dynamic_password_a8_prompt")) + ekey);
				break;
			}
			default: {
				woaLoginFailed(ctx, code, message);
				break;
			}
			}
		}

		@Override
		public void verifyCodeCallBack(int code, String message, String muuid, String sessionId) {
		}

		@Override
		public void callBack(int code, String message, String sessionId) {
			LogDebugger.println("gameplus_woa AutoLoginCallBack,PwdLoginCallBack code=" + code + " message:" + message + " sessionid=" + sessionId);
			switch (code) {
			case 0:
				woaLoginSuccess(ctx, code, message, sessionId);
				break;
			case -10801102: {
				sendMessage(REMOVE_PROGRESS);
				// Progress is removed before the dialog opens; the dialog's next button shows it
				// again.
				showInputValidateCode(ctx);
				break;
			}
			case -10801101: {
				sendMessage(REMOVE_PROGRESS);
				showInputMobileNum(ctx);
				break;
			}
			default: {
				woaLoginFailed(ctx, code, message);
				break;
			}
			}
		}

		@Override
		public void callBack(int code, String message, String muuid, String sessionId) {
			LogDebugger.println("gameplus_woa FastLoginCallBack,CustomMobileLoginCallBack code=" + code + " message=" + message + " sessionid=" + sessionId);
			// uuid is saved before the switch so the code dialog can send it with the typed code.
			uuid = muuid;
			switch (code) {
			case 0:
				woaLoginSuccess(ctx, code, message, sessionId);
				break;
			// Two codes lead to the SMS-code dialog, and the next two lead to the mobile-number
			// dialog.
			case -10801102:
			case -10801002:
			{
				sendMessage(REMOVE_PROGRESS);
				showInputValidateCode(ctx);
				break;
			}
			case -10801101:
			case -10801004: {
				sendMessage(REMOVE_PROGRESS);
				showInputMobileNum(ctx);
				break;
			}
			default: {
				woaLoginFailed(ctx, code, message);
				break;
			}
			}
		}

		private static void woaLoginFailed(final Activity act, int code, final String message) {
			LogDebugger.println("gameplus_woa woaLoginFailed");
			// Reports the SDK code through the inherited reportLoginFailed before removing
			// progress and showing the SDK's message.
			reportLoginFailed(act, code);

			sendMessage(REMOVE_PROGRESS);
			ToastUtil.showMessage(act, message, Toast.LENGTH_LONG);

			// Clears cross-promotion config after a failed login.
			CrossPromotionConfig.resetCrossPromotionConfig();
		}

		private static void woaLoginSuccess(final Activity act, int code, final String message, String sessionId) {
			LogDebugger.println("gameplus_woa woaLoginSuccess");
			// The SDK session id is checked by the game server through a URL from
			// RequestConstant.loginPhone before any local login state is set.
			onAuthToServerPhone(act, sessionId, RequestConstant.loginPhone(sessionId, "YOUR_GAME_ID"));
		}
	}
}
