/*
 * Static helpers the SDK screens call: returning to an activity registered beforehand, opening
 * URLs in the system browser, building the home-page URL from session, game, channel and auth
 * values, clearing WebView cookies, checking phone numbers, and sending a request whose reply is
 * ignored. setExitToActivity must run before exitGamePlus, because the exit target lives in one
 * shared static field.
 */
package com.nornetia.gameplus.operation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.network.auth.AuthCreator;
import com.nornetia.gameplus.network.auth.AuthProvider;
import com.nornetia.gameplus.util.ManifestUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonOperation
{
    /**
     * Shared by all callers; stays null until setExitToActivity runs, and until then exitGamePlus
     * does nothing.
     */
    private static Class<?> exitToClass = null;
	
	public static void setExitToActivity(Class<?> clazz) {
	    exitToClass = clazz;
	}
	
	public static void exitGamePlus(Context act)
	{
		if (exitToClass != null) {
    	    Intent intent = new Intent(act, exitToClass);
    	    // CLEAR_TOP finishes the activities above an existing instance of the target, so the
    	    // SDK screens on top of it are removed.
    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    act.startActivity(intent);
		}
	}
	
	/**
	 * 在系统浏览器中打开链接
	 * 
	 * @param url
	 */
	public static void openInBrowser(Context act, String url)
	{
		// Null or empty URLs are ignored; a parse failure or no app to handle the view intent is
		// caught and only printed.
		if (null != url && !"".equals(url))
		{
			try
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				act.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 在系统浏览器中打开链接
	 * 
	 * @param url
	 */
	public static void gotoGameDownload(Context act, String url)
	{
		openInBrowser(act, url);
	}
	
	
	public static String getMainUri(Context act, String gotoUri) {
	    AuthProvider auth = AuthCreator.create();
        // 生成请求地址
        StringBuilder sb = new StringBuilder(Config.getHomeUri());
        sb.append("?c=setheader");
        sb.append("&sid=").append(GamePlus.getUserSid());
        sb.append("&gameid=").append(GamePlus.getGameId());
        sb.append("&channel=").append(ManifestUtil.getMarketCode(act));
        sb.append("&version=").append(GamePlus.VERSION);
        sb.append("&gameseed=").append(auth.getSeed());
        sb.append("&gameskey=").append(auth.getSkey());
        
        String uri = sb.toString();
        if (gotoUri != null && gotoUri.length() > 0) {
            uri += "&callback=" + Uri.encode(gotoUri, ":/");
        }
        
        return uri;
	}
	
	public static String getMainUri(Context act, String gotoUri, String gameId) {
	    // Appends a second gameid parameter after the one getMainUri already adds and after any
	    // callback, so the URL carries both values.
	    return getMainUri(act, gotoUri) + "&gameid=" + gameId;
	}
	
	/**
	 * 清除 Cookie
	 */
	public static void clearCookie() {
	    try {
    	    CookieManager cookieManager = CookieManager.getInstance();
    	    if (cookieManager.hasCookies()) {
    	        cookieManager.removeAllCookie();
    	    }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	}
	
    /**
     * Checks whether the number is an 11-digit mobile number starting with 1
     * 
     * @param phoneNumber
     */
    public static boolean isPhoneNumberValid(String phoneNumber)
    {
        boolean isValid = false;
        // Matches exactly 11 digits with a leading 1, e.g. 12345678901; the anchors make find act
        // as a full match, and a null argument throws from matcher.
        String expression = "^[1][0-9]{10}$";

        Pattern p = Pattern.compile(expression);
        Matcher m = p.matcher(phoneNumber);
        isValid = m.find();
        return isValid;
    }
    
    public static void sendRequestQuietly(String uri) {
        // The empty anonymous subclass overrides no callbacks, so the reply is not handled here.
        GLRequestExecutor.doAsync(new GLRequest(uri) {});
    }
}
