/*
 * Shows an update prompt for an APK, then downloads it and offers to install it, driven by one
 * Handler that switches between three button panels. onCreate wires the views and posts
 * STATE_CHECK, which jumps straight to the download step when the target file already exists in
 * Config.FILE_APK_FILES and otherwise shows the prompt. A DownloadGame task runs through
 * GLRequestExecutor.doAsync, writes into a ".tmp" file, and reports back only by posting messages
 * to mHandler. The worker and the handler share fileSize and downloadSize, and CanCancle decides
 * whether the back key may close the dialog.
 */
package com.nornetia.gameplus.sdk.lite.api.discuss;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.auth.AuthConstants;
import com.nornetia.gameplus.network.auth.AuthCreator;
import com.nornetia.gameplus.network.auth.AuthProvider;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class GggApkUpdateDialog extends Dialog {

	private LayoutInflater factory;

	private LinearLayout updatePlate;
	
	private TextView contentTV;

	private RelativeLayout downloadPlate;

	private LinearLayout installPlate;

	private Button mOk;

	private Button mCancel;

	private Button mInstall;

	private Button mUnInstall;

	private ProgressBar mProgressBar;

	private TextView percentTV;

	private TextView valueTV;

	/**
	 * When true, the cancel and "not now" buttons are hidden and the back key never dismisses the
	 * dialog.
	 */
	private boolean forceUpdate = false;

	private String version = null;

	private String currentVersion = null;

	private String url = null;

	private String updateInfo = "";

	/**
	 * An empty or null name is replaced by the last part of url the first time a step needs the
	 * file.
	 */
	private String filename = "";

	public Context mContext;

	/**
	 * Written by the download thread and read by the handler when it draws progress.
	 */
	private int downloadSize = 0;

	private int fileSize = 0;

	private static final int STATE_UPDATE = 0;

	private static final int STATE_START_DOWNLOAD = 1;

	private static final int STATE_DOWNLOADING = 2;

	private static final int STATE_DOWNLOAD_FAIL = 3;

	private static final int STATE_INSTALL = 4;

	private static final int STATE_CHECK = 5;

	/**
	 * False only while bytes are arriving, so back presses during a transfer are ignored.
	 */
	private boolean CanCancle = true;

	public GggApkUpdateDialog(Context act) {
		this(act, ResourceUtil.getStyleId(act, "gl_dialog_share"));
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the dialog, and every view update goes through it.
	 */
	private Handler mHandler = new Handler() {

		File file = null;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// This is the initial prompt panel; under forceUpdate only the confirm button
				// remains.
				case STATE_UPDATE:
					CanCancle = true;
					updatePlate.setVisibility(View.VISIBLE);
					downloadPlate.setVisibility(View.GONE);
					installPlate.setVisibility(View.GONE);
					if (forceUpdate) {
						mCancel.setVisibility(View.GONE);
					}
					break;
				case STATE_START_DOWNLOAD:
					CanCancle = true;
					updatePlate.setVisibility(View.GONE);
					downloadPlate.setVisibility(View.VISIBLE);
					installPlate.setVisibility(View.GONE);
					if (forceUpdate) {
						mUnInstall.setVisibility(View.GONE);
					}
					// The path is rebuilt each time, so a changed filename takes effect.
					file = null;
					if (StringUtils.isNull(filename)) {
						filename = StringUtils.getFileName(url);
					}
					file = new File(Config.FILE_APK_FILES, filename);
					// The download runs off this thread; its result comes back as a STATE_INSTALL
					// or STATE_DOWNLOAD_FAIL message.
					GLRequestExecutor.doAsync(new DownloadGame(file, url));
					break;
				case STATE_DOWNLOADING:
					CanCancle = false;
					updatePlate.setVisibility(View.GONE);
					downloadPlate.setVisibility(View.VISIBLE);
					installPlate.setVisibility(View.GONE);
					// The max and progress are reset from the shared counters on every chunk
					// message. For example, fileSize 2,000,000 and downloadSize 500,000 give 0.25,
					// which displays as "25%".
					mProgressBar.setMax(fileSize);
					mProgressBar.setProgress(downloadSize);
					float result = (float) mProgressBar.getProgress()
									/ mProgressBar.getMax();
					// Truncates toward zero, so 99.9% shows "99%" until the last chunk arrives.
					int percent = (int) ((result * 100));
					percentTV.setText(percent + "%");
					break;
				case STATE_DOWNLOAD_FAIL:
					CanCancle = true;
					// A failure returns to the prompt so the user can press confirm and try again.
					updatePlate.setVisibility(View.VISIBLE);
					downloadPlate.setVisibility(View.GONE);
					installPlate.setVisibility(View.GONE);
					ToastUtil.showMessage(mContext, ResourceUtil.getStringId(mContext, "gl_update_download_fail"));
					break;
				case STATE_INSTALL:
					CanCancle = true;
					updatePlate.setVisibility(View.GONE);
					downloadPlate.setVisibility(View.GONE);
					installPlate.setVisibility(View.VISIBLE);
					break;
				// This is the first step after onCreate. An existing file skips the prompt,
				// because download() then returns true at once and leads straight to the install
				// panel.
				case STATE_CHECK:
					CanCancle = true;
					file = null;
					if (StringUtils.isNull(filename)) {
						filename = StringUtils.getFileName(url);
					}
					file = new File(Config.FILE_APK_FILES, filename);
					if (file != null && file.exists()) {
						mHandler.sendMessage(mHandler
										.obtainMessage(STATE_START_DOWNLOAD));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(STATE_UPDATE));
					}
					break;
			}
		};
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			// Ids are looked up by resource name on each click because the layout is loaded by
			// name rather than through generated constants.
			if (id == ResourceUtil.getId(getContext(), "gl_btn_install")) {
				// 安装游戏

				if (StringUtils.isNull(filename)) {
					filename = StringUtils.getFileName(url);
				}

				File file = new File(Config.FILE_APK_FILES, filename);

				// If the file is absent, the click does nothing and the dialog stays open.
				if (file != null && file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the file with the package-archive MIME type so the system installer
					// handles it, then closes this dialog.
					intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
					mContext.startActivity(intent);

					cancleFun();
				}

			} else if (id == ResourceUtil.getId(getContext(), "gl_btn_ok")) {

				// The same message that STATE_CHECK uses, so the download and its existence
				// shortcut behave the same from either path.
				mHandler.sendMessage(mHandler
								.obtainMessage(STATE_START_DOWNLOAD));

			} else if (id == ResourceUtil.getId(getContext(), "gl_btn_uninstall")) {
				// 暂不更新

				cancleFun();

			} else if (id == ResourceUtil.getId(getContext(), "gl_btn_cancel")) {
				cancleFun();
			}
		}
	};

	public GggApkUpdateDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		factory = LayoutInflater.from(context);

		// The window is made 85% opaque before any content is set.
		Window wd = this.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 0.85f;// 设置透明度
		wd.setAttributes(lp);
	}

	/**
	 * The update data must be set before show(), because onCreate reads updateInfo and the
	 * STATE_CHECK path reads url and filename.
	 */
	public GggApkUpdateDialog(Context context, int themeResId,
			boolean forceUpdate, String version, String currentVersion,
			String url, String updateInfo, String filename) {

		this(context, themeResId);
		mContext = context;
		this.forceUpdate = forceUpdate;
		this.version = version;
		this.currentVersion = currentVersion;
		this.url = url;
		this.updateInfo = updateInfo;
		this.filename = filename;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(factory.inflate(
						ResourceUtil.getLayoutId(getContext(), "gl_update_dialog"), null));
		
		setTitle(mContext.getString(ResourceUtil.getStringId(getContext(), "gl_update_title")));
		
		contentTV = (TextView) this.findViewById(ResourceUtil.getId(getContext(), "gl_update_content"));
		
		contentTV.setText(updateInfo);

		updatePlate = (LinearLayout) this.findViewById(ResourceUtil.getId(getContext(),
						"gl_update_bottom_update"));

		mOk = (Button) this.findViewById(ResourceUtil.getId(getContext(),
						"gl_btn_ok"));
		mCancel = (Button) this.findViewById(ResourceUtil.getId(getContext(),
						"gl_btn_cancel"));

		mOk.setOnClickListener(mOnClickListener);
		mCancel.setOnClickListener(mOnClickListener);

		downloadPlate = (RelativeLayout) this.findViewById(ResourceUtil
						.getId(getContext(), "gl_update_bottom_dowload"));
		mProgressBar = (ProgressBar) this.findViewById(ResourceUtil.getId(getContext(),
						"gl_update_downloadbar"));
		percentTV = (TextView) this.findViewById(ResourceUtil.getId(getContext(),
						"gl_download_percent"));
		valueTV = (TextView) this.findViewById(ResourceUtil.getId(getContext(),
						"gl_download_value"));

		installPlate = (LinearLayout) this.findViewById(ResourceUtil
						.getId(getContext(), "gl_update_bottom_install"));
		mInstall = (Button) this.findViewById(ResourceUtil.getId(getContext(), "gl_btn_install"));
		mUnInstall = (Button) this.findViewById(ResourceUtil.getId(getContext(),
						"gl_btn_uninstall"));
		mInstall.setOnClickListener(mOnClickListener);
		mUnInstall.setOnClickListener(mOnClickListener);

		// Starts the state machine only after every view is found, since each state touches the
		// panels.
		if (mHandler != null) {

			mHandler.sendMessage(mHandler.obtainMessage(STATE_CHECK));
		}
	}

	/**
	 * Chooses the forced or the optional message template and puts version into its format
	 * placeholder.
	 */
	public String getShareContent() {
		String string = null;
		if (forceUpdate) {
			string = mContext.getString(ResourceUtil.getStringId(getContext(),
							"gl_support_apkforceupdate"));
			string = String.format(string, version);
		} else {
			string = mContext.getString(ResourceUtil.getStringId(getContext(),
							"gl_support_apkupdate"));
			string = String.format(string, version);
		}

		return string;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is always consumed, even when the dialog stays open, so it never reaches
				// super.
				rtn = true;
				if (CanCancle && !forceUpdate) {
					cancleFun();
				}
				break;
			default:
				rtn = super.onKeyDown(keyCode, event);
				break;
		}

		return rtn;
	}

	public void cancleFun() {
		dismiss();
	}

	/**
	 * Runs on a background thread and touches the dialog only by posting messages to mHandler.
	 */
	public class DownloadGame implements Runnable {

		private File file;
		private String uri;

		public DownloadGame(File file, String uri) {
			this.file = file;
			this.uri = uri;
		}

		@Override
		public void run() {
			try {
				if (this.download(file, uri)) {
					mHandler.sendMessage(mHandler.obtainMessage(STATE_INSTALL));
				} else {
					mHandler.sendMessage(mHandler
									.obtainMessage(STATE_DOWNLOAD_FAIL));
				}
			} catch (Exception e) {
				mHandler.sendMessage(mHandler
								.obtainMessage(STATE_DOWNLOAD_FAIL));
			}
		}

		/**
		 * Returns true when the file is at its final path. It returns false for a directory at
		 * that path or for any status other than 200, and lets IOExceptions propagate.
		 */
		public boolean download(File file, String uri) throws IOException {
			if (file.exists() && file.isDirectory()) {
				return false;
			} else if (file.exists()) {
				// An existing file is trusted as complete, because only a finished download is
				// renamed to this name.
				return true;
			}
			file.getParentFile().mkdirs();
			boolean success = false;
			// Bytes go to a sibling ".tmp" file, so an interrupted transfer never leaves a partial
			// file under the final name.
			File tmpFile = new File(file.getAbsolutePath() + ".tmp");
			InputStream is = null;
			BufferedOutputStream bos = null;
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(uri);
				setHeader(httpGet);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					tmpFile.createNewFile();

					// The entity length is a long narrowed to int, and it sets the progress bar
					// maximum.
					fileSize = (int) httpResponse.getEntity()
									.getContentLength();

					// Resetting the counter before the first progress message keeps a previous
					// attempt's count from showing.
					downloadSize = 0;
					mHandler.sendMessage(mHandler
									.obtainMessage(STATE_DOWNLOADING));

					is = httpResponse.getEntity().getContent();
					bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
					byte[] buffer = new byte[4096];
					int len = is.read(buffer);
					while (len != -1) {
						bos.write(buffer, 0, len);
						// Each read of up to 4096 bytes adds to the shared counter and posts one
						// progress message.
						downloadSize += len;
						mHandler.sendMessage(mHandler
										.obtainMessage(STATE_DOWNLOADING));
						len = is.read(buffer);
					}
					// The finished temp file takes the final name, which is what download() and
					// STATE_CHECK test later.
					tmpFile.renameTo(file);
					success = true;
				}
			} catch (IOException e) {
				// The exception is logged and rethrown; run() turns it into STATE_DOWNLOAD_FAIL.
				LogDebugger.exception(e.getMessage());
				throw e;
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (is != null) {
					is.close();
				}
			}
			return success;
		}

		/**
		 * Adds the SDK version, session, game id and a seed/skey pair from a fresh AuthProvider to
		 * the request.
		 */
		private void setHeader(HttpRequestBase requestBase) {
			if (requestBase != null) {
				requestBase.setHeader(AuthConstants.REQUEST_HEADER_VERSION,
								GamePlus.VERSION);
				requestBase.setHeader(AuthConstants.REQUEST_HEADER_SID,
								GamePlus.getUserSid());
				requestBase.setHeader(AuthConstants.REQUEST_HEADER_GAME_ID,
								GamePlus.getGameId());
				AuthProvider provider = AuthCreator.create();
				requestBase.setHeader(AuthConstants.REQUEST_HEADER_GAME_SEED,
								provider.getSeed());
				requestBase.setHeader(AuthConstants.REQUEST_HEADER_GAME_SKEY,
								provider.getSkey());
				// The market header is sent only when a market code is present.
				if (ManifestUtil.getMarketCode() != null) {
					requestBase.setHeader(AuthConstants.REQUEST_HEADER_MARKET,
									ManifestUtil.getMarketCode());
				}
			}
		}
	}
}
