/*
 * Info-level log helpers: log skips null messages and uses "DEBUG" for a null tag; logStackTrace
 * uses a fixed crash tag.
 */
package com.velrivex.youyu.lib.util;

import android.util.Log;

/**
 * Log
 */
public class LogUtils {
	
	/**
	 * 打印日志
	 */
	public static void log(String tag, String msg) {
		if (msg != null) 
			Log.i(tag == null ? "DEBUG" : tag, msg);	
	}
	
	/**
	 * 堆栈信息
	 */
	public static void logStackTrace(String msg) {
		Log.i("AppCrashMessage", "堆栈信息："+msg);
	}
}
