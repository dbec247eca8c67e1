package com.eapp.util;

import android.util.Log;

/**
 * Error-level logging whose tag names the calling class and method, read from the stack.
 */
public class CustomDebug {

	public static void showLogE() {
		log("called");
	}

	public static void showLogE(String message) {
		log(message);
	}

	private static void log(String message) {
		// 0 is this method, 1 the showLogE overload, 2 its caller.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		Log.e(className.substring(className.lastIndexOf('.') + 1) + "."
				+ caller.getMethodName(), message);
	}
}
