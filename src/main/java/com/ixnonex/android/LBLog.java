/*
 * Keeps one static on/off flag that enableLog sets and that each tagged logging method (i, e, w,
 * d, v) checks first, returning at once while it is false. printStackTrace does not consult the
 * flag: it renders the exception's stack trace into an in-memory StringWriter.
 */
package com.ixnonex.android;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LBLog {
	/**
	 * Shared by all five logging methods; it starts false, so their early return is taken until
	 * enableLog(true) is called.
	 */
	private static boolean doLog = false;

	public static void enableLog(boolean enable) {
		doLog = enable;
	}
	
	public static void i(String tag, String msg) {
		if (!doLog)
			return;
	}

	public static void e(String tag, String msg) {
		if (!doLog)
			return;
	}
	
	public static void w(String tag, String msg) {
		if (!doLog)
			return;
	}

	public static void d(String tag, String msg) {
		if (!doLog)
			return;
	}

	public static void v(String tag, String msg) {
		if (!doLog)
			return;
	}

	public static void printStackTrace(String tag, Exception e) {
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
	}
}
