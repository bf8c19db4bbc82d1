/*
 * Filters messages by one shared static threshold before passing them to android.util.Log. Every
 * method compares LEVEL against its own severity and forwards only when LEVEL is at or below it,
 * so raising LEVEL through setLevel silences the lower severities for all callers at once.
 * One-argument forms use the fixed package tag, while the two- and three-argument forms take the
 * caller's tag and an optional Throwable.
 */
package com.selsavex.android.guide;

/**
 * 日志类
 */
final class Log {
	/**
	 * Severities rise from 1 to 5, and a call is emitted when LEVEL <= its severity; for example,
	 * with LEVEL = WARN (4), v, d and i are dropped while w and e pass.
	 */
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	private static final String TAG = "com.selsavex.android.guide";

	// Log.VERBOSE 1
	// Log.DEBUG 2
	// Log.INFO 3
	// Log.WARN 4
	// Log.ERROR 5
	public static int LEVEL = Log.VERBOSE;

	public static final void v(String msg) {
		if(LEVEL <= VERBOSE) {
		    android.util.Log.v(TAG, msg);
		}
	}

	public static final void v(Object msg) {
		if (LEVEL <= VERBOSE) {
				// Concatenating with an empty string turns a null msg into the text "null" instead
				// of passing null to the platform call.
				android.util.Log.v(TAG, "" + msg);
		}
	}

	public static final void v(String tag, String msg) {
		if (LEVEL <= VERBOSE) {
			android.util.Log.v(tag, msg);
		}
	}

	public static final void v(String tag, String msg, Throwable tr) {
		if (LEVEL <= VERBOSE) {
			android.util.Log.v(tag, msg, tr);
		}
	}

	public static final void d(String msg) {
		if (LEVEL <= DEBUG) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static final void d(Object msg) {
		if (LEVEL <= DEBUG) {
				android.util.Log.d(TAG, "" + msg);

		}
	}

	public static final void d(String tag, String msg) {
		if (LEVEL <= DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static final void d(String tag, String msg, Throwable tr) {
		if (LEVEL <= DEBUG) {
			android.util.Log.d(tag, msg, tr);
		}
	}

	public static final void i(String msg) {
		if (LEVEL <= INFO) {
				android.util.Log.i(TAG, msg);
		}
	}

	public static final void i(Object msg) {
		if (LEVEL <= INFO) {
				android.util.Log.i(TAG, "" + msg);
		}
	}

	public static final void i(String tag, String msg) {
		if (LEVEL <= INFO) {
			android.util.Log.i(tag, msg);
		}
	}

	public static final void i(String tag, String msg, Throwable tr) {
		if (LEVEL <= INFO) {
			android.util.Log.i(tag, msg, tr);
		}
	}

	public static final void w(String msg) {
		if (LEVEL <= WARN) {
		    android.util.Log.w(TAG, msg);
		}
	}

	public static final void w(Object msg) {
		if (LEVEL <= WARN) {
				android.util.Log.w(TAG, "" + msg);
		}
	}

	public static final void w(Throwable msg) {
		if (LEVEL <= WARN) {
		    // Logs the throwable with an empty message, so only its stack trace carries content.
		    android.util.Log.w(TAG, "", msg);
		}
	}

	public static final void w(String tag, String msg) {
		if (LEVEL <= WARN) {
			android.util.Log.w(tag, msg);
		}
	}

	public static final void w(String tag, String msg, Throwable tr) {
		if (LEVEL <= WARN) {
			android.util.Log.w(tag, msg, tr);
		}
	}

	public static final void e(String msg) {
		if (LEVEL <= ERROR) {
		    android.util.Log.e(TAG, msg);
		}
	}

	public static final void e(Object msg) {
		if (LEVEL <= ERROR) {
				android.util.Log.e(TAG, "" + msg);
		}
	}

	public static final void e(Throwable msg) {
		if (LEVEL <= ERROR) {
		    android.util.Log.e(TAG, "", msg);
		}
	}

	public static final void e(String tag, String msg) {
		if (LEVEL <= ERROR) {
			android.util.Log.e(tag, msg);
		}
	}

	public static final void e(String tag, String msg, Throwable tr) {
		if (LEVEL <= ERROR) {
			android.util.Log.e(tag, msg, tr);
		}
	}
	
	/**
	 * Accepts any int without checking: a value above ERROR, such as 6, suppresses every method,
	 * and 0 or below lets all of them through.
	 */
	public static void setLevel(int i) {
		LEVEL = i;
	}
}
