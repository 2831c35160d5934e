package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

/**
 * 调试信息输入<br>
 * 是否输出调试信息通过sdk正式版本设置<br>
 */
public class LogDebugger
{
	private static boolean on = Assembly.showDebugLog;
	
	/**
	 * Send a DEBUG log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void debug(String tag, String msg)
	{
		if (on && msg != null)
			Log.d(tag, msg);
	}
	
	/**
	 * Send an ERROR log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void error(String tag, String msg)
	{
		if (on && msg != null)
			Log.e(tag, msg);
	}
	
	/**
	 * Send an INFO log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void info(String tag, String msg)
	{
		if (on && msg != null)
			Log.i(tag, msg);
	}
	
	/**
	 * Send a WARN log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void warn(String tag, String msg)
	{
		if (on && msg != null)
			Log.w(tag, msg);
	}
	
	/**
	 * Send print message
	 * @param msg The message you would like logged.
	 */
	public static void print(String msg)
	{
		if (on && msg != null)
			System.out.print(msg);
	}
	
	/**
	 * Send println message
	 * @param msg The message you would like logged.
	 */
	public static void println(String msg)
	{
		if (on && msg != null)
			System.out.println(msg);
	}
	
	/**
	 * Send exception message
	 * @param msg The message you would like logged.
	 */
	public static void exception(String msg)
	{
		if (on && msg != null)
			System.out.println(msg);
	}
	
	/**
	 * Send exception printStackTrace()
	 * @param msg The message you would like logged.
	 * @param e The exception whose stack trace is printed.
	 */
	public static void exception(String msg,Exception e)
	{
		if (on && msg != null)
		{
			System.out.println(msg);
			e.printStackTrace();
		}
	}
}
