/*
 * Holds shared constants: file paths built under one directory on external storage, string keys,
 * and integer command codes.
 */
package com.quararex.zuqiushijie;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	/**
	 * Resolved once when the class is first loaded, so every path below keeps the storage location
	 * seen at that moment. Each directory constant ends in a slash so a file name can be appended
	 * directly.
	 */
	public static final String HMMS_SDCARD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/hmms/";
	public static final String NO_MEDIA_DIR = HMMS_SDCARD_DIR + ".nomedia/";
	public static final String LOG_TAG = "test";
	public static final String updateXMLFILE = "update_config.xml";
	/**
	 * Sits directly in the root directory, e.g. <external>/hmms/update_config.xml, unlike the
	 * local config file, which lives under web_app/.
	 */
	public static final String updateXMFFILEDIR = HMMS_SDCARD_DIR
			+ updateXMLFILE;
	public static final String localConfigFILE = "local_config.xml";
	/**
	 * Equals WEBAPP_SDCARD_DIR + localConfigFILE, spelled out because WEBAPP_SDCARD_DIR is
	 * declared further down.
	 */
	public static final String localConfigFILEDIR = HMMS_SDCARD_DIR
			+ "web_app/" + localConfigFILE;
	public static final String WEB_APP_VER_CONF_FILE_DIR = HMMS_SDCARD_DIR
			+ "web_app/app_config.xml";
	/**
	 * Only a file name with no directory, while WEB_APP_VER_CONF_FILE_DIR gives the same file name
	 * under the web_app folder on external storage.
	 */
	public static final String APKVER_CONF_ASSET_DIR = "app_config.xml";
	public static final String DOWNLOAD_DIR = HMMS_SDCARD_DIR + "update_tmp/";
	public static final String WEBAPP_SDCARD_DIR = HMMS_SDCARD_DIR + "web_app/";
	public static final String WEBAPP_SDZIP_FILENAME = "web_app.zip";
	public static final String WEBAPP_APKZIP_FILENAME = "web_app.png";
	public static final String COPYWEBAPPFAIL_FLAG = "copywebappfail_flag";
	public static final String HOST_GET = "Host_Get";
	public static final String HOST_SET = "host_set";
	public static final String HOST_DEL = "host_del";
	public static final String JS_SET = "js_set";
	public static final String SP_SETTING = "sp_setting";
	public static final String Host_LOG = "host_log";

	/**
	 * All command codes in this class have distinct values, so each can serve as its own case in a
	 * switch.
	 */
	public static final int CMD_DOWNIMAGE = 1000;
	public static final int CMD_SETTIMEOUT = 100;
	public static final int CMD_VERSION = 1;
	public static final int CMD_IPADIR = 2;
	public static final int CMD_DOCDIR = 3;
	public static final int CMD_TIMELY = 50000;
	public static final int CMD_CACHE = 10000;// 缓存
	public static final int CMD_FREE = 30000;// 免流
	public static final int CMD_LOGIN = 70000;// 登陆
	public static final int CMD_PLAYBACKGROUNDMUSIC = 40001;//播放背景音乐
	public static final int CMD_STOPBACKGROUNDMUSIC = 40002;//停止播放背景音乐
	public static final int CMD_HIDETOOLBAR         = 992;
	public static final int CMD_SHOWTOOLBAR         = 991;
	public static final int CMD_HOSTENDLOADING      = 994;  //娱乐主机加载结束的标记
	public static final int CMD_HOSTRESTORE         = 998;  //娱乐主机恢复页面
	public static final int CMD_APPPAYMENT         = 1010;  //apk里过度期间，拉起充值sdk
	public static final int CMD_INDAEMON         = 1016;  //返回给娱乐主机，apk是否处于守护态
	
	public static final int CMD_PLAYEFFECT = 40003;//播放游戏音效
	public static final int CMD_HOSTSTARTLOADING = 995;  //娱乐主机加载开始的标记
	public static final int CMD_ATONCEUPDATE = 997;  //娱乐主机立即执行apk里的更新
	public static final int CMD_SWITCHUSER = 993;  //apk切换用户
	public static final int CMD_CHECKUPDATE = 999;  //检查APP更新
	public static final int CMD_GETIMEOUT = 1003;
	public static final int CMD_DELETERECEIPTDATA = 1011;
	public static final int CMD_SCREENNOIDLEON = 1012;  //锁定屏幕
	public static final int CMD_SCREENNOIDLEOFF = 1013;  //解锁屏幕
	public static final int CMD_GETDEVICEINFO = 1014;  //获取设备id
	public static final int CMD_NOTICEHOSTENTERGAME = 990;
	public static final int CMD_CANCELINDEX = 1015;  //取消生成的索引文档
	public static final int CMD_GOTOPAYMENT = 996;
	public static final int CMD_NDLOGIN = 78000; //拉取ND登陆页面
	
	public static final int nd_appid = 0;
	public static final String nd_appkey = "YOUR_ND_APP_KEY";

}
