/*
 * Startup screen. When the config file is missing, it copies the bundled web_app assets to
 * Constants.WEBAPP_SDCARD_DIR on a background thread, updating a progress bar as it goes; when the
 * file exists, it skips the copy. Starting the game reloads the local config, registers with
 * GamePlus only when cooperator_id is "2", and then replaces this activity with WebViewActivity. A
 * failed copy shows a toast and closes the activity.
 */
package com.quararex.zuqiushijie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.quararex.alpha2_91.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：首次运行时把包内的 web_app 复制到 SD 卡，读本地配置，注册游戏加SDK，进入游戏
 */
public class SplashActivity extends Activity {
	private static final String GAME_ID = "203245700";
	private static final String GAME_KEY = "YOUR_GAMEPLUS_GAME_KEY";
	private static final String WEBAPP_ASSET_DIR = "web_app";

	private UpdateProgressBar mUpdateProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mUpdateProgressBar = (UpdateProgressBar) findViewById(R.id.upb1);
		mUpdateProgressBar.setUpdateStatus(UpdateProgressBar.kUpdateStatusInitial);

		// The config file serves as the completion marker, which is why copyWebApp writes it last:
		// an interrupted copy leaves no config file, so the next launch copies everything again.
		if (new File(Constants.localConfigFILEDIR).exists()) {
			startGame();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final boolean ok = copyWebApp();
				runOnUiThread(new Runnable() {
					public void run() {
						if (ok) {
							startGame();
						} else {
							Toast.makeText(SplashActivity.this, "初始化游戏失败", Toast.LENGTH_LONG).show();
							finish();
						}
					}
				});
			}
		}).start();
	}

	// 复制 assets/web_app 到 Constants.WEBAPP_SDCARD_DIR，local_config.xml 最后复制
	private boolean copyWebApp() {
		try {
			List<String> files = new ArrayList<String>();
			listAssets(WEBAPP_ASSET_DIR, files);
			String localConfig = WEBAPP_ASSET_DIR + "/" + Constants.localConfigFILE;
			// Moves the config entry to the end of the list. If the assets lack it, remove changes
			// nothing and the entry is still added, so opening it throws and the copy reports
			// failure.
			files.remove(localConfig);
			files.add(localConfig);
			byte[] buffer = new byte[8192];
			for (int i = 0; i < files.size(); i++) {
				String name = files.get(i);
				File target = new File(Constants.WEBAPP_SDCARD_DIR, name.substring(WEBAPP_ASSET_DIR.length() + 1));
				target.getParentFile().mkdirs();
				InputStream in = getAssets().open(name);
				FileOutputStream out = new FileOutputStream(target);
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
				// Percent after each file: for example, the 3rd of 8 files gives 3*100/8 = 37 by
				// integer division, and the last file always gives 100.
				final int percent = (i + 1) * 100 / files.size();
				runOnUiThread(new Runnable() {
					public void run() {
						mUpdateProgressBar.setPercent(percent);
					}
				});
			}
			return true;
		} catch (Exception e) {
			Log.d("test", "copy web_app fail:" + e.getMessage());
			return false;
		}
	}

	private void listAssets(String path, List<String> files) throws Exception {
		String[] names = getAssets().list(path);
		// An asset path that lists no children is taken as a file and added under its full path,
		// including the web_app prefix that copyWebApp strips.
		if (names == null || names.length == 0) {
			files.add(path);
			return;
		}
		for (String name : names) {
			listAssets(path + "/" + name, files);
		}
	}

	private void startGame() {
		FGLocalConfig config = FGLocalConfig.getSharedInstance();
		config.refreshLocalConfig();
		if (config.getCooperator_id().equals("2")) {
			GamePlus.registerGame(this, GAME_ID, GAME_KEY);
		}
		startActivity(new Intent(this, WebViewActivity.class));
		finish();
	}
}
