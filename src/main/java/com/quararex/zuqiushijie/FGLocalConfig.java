/*
 * Loads settings from two XML files whose paths come from Constants. The main config supplies
 * center_ip, cooperator_id, update_url and paycallurl, and the version file supplies webapp_ver.
 * The first getSharedInstance call creates the shared instance and fills it; later
 * refreshLocalConfig calls re-read both files in place. A missing or unreadable file yields an
 * empty map, so each of its fields falls back to an empty string rather than null.
 */
package com.quararex.zuqiushijie;

import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 本地配置：web_app/local_config.xml 与 web_app/app_config.xml
 */
public class FGLocalConfig {
	private static FGLocalConfig sharedInstance = null;

	private String center_ip = "";
	private String cooperator_id = "";
	private String update_url = "";
	private String paycallurl = "";
	private String webapp_ver = "";

	public static synchronized FGLocalConfig getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FGLocalConfig();
			sharedInstance.refreshLocalConfig();
		}
		return sharedInstance;
	}

	public synchronized void refreshLocalConfig() {
		Map<String, String> local = readXml(Constants.localConfigFILEDIR);
		center_ip = valueOf(local, "center_ip");
		cooperator_id = valueOf(local, "cooperator_id");
		update_url = valueOf(local, "update_url");
		paycallurl = valueOf(local, "paycallurl");
		webapp_ver = valueOf(readXml(Constants.WEB_APP_VER_CONF_FILE_DIR), "webapp_ver");
	}

	private static String valueOf(Map<String, String> map, String key) {
		String value = map.get(key);
		// Values are trimmed, so element text such as " 2 " around cooperator_id still yields "2",
		// which SplashActivity compares using equals.
		return value == null ? "" : value.trim();
	}

	// 读取 <根><名>值</名>...</根> 形式的文件，返回各元素的文本
	private static Map<String, String> readXml(String path) {
		Map<String, String> map = new HashMap<String, String>();
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(fs, "UTF-8");
			String tag = null;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (eventType == XmlPullParser.TEXT && tag != null) {
					map.put(tag, parser.getText());
				} else if (eventType == XmlPullParser.END_TAG) {
					// Clearing the name on each end tag stops whitespace between sibling elements
					// from overwriting the value just stored. Whitespace after the root's start
					// tag is still stored under the root's name, and a repeated element name keeps
					// its last text.
					tag = null;
				}
			}
		} catch (Exception e) {
			Log.d("test", "read " + path + " fail:" + e.getMessage());
		} finally {
			try {
				if (fs != null)
					fs.close();
			} catch (Exception e) {
			}
		}
		return map;
	}

	public String getCenter_ip() {
		return center_ip;
	}

	public String getCooperator_id() {
		return cooperator_id;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public String getPaycallurl() {
		return paycallurl;
	}

	public String getWebapp_ver() {
		return webapp_ver;
	}
}
