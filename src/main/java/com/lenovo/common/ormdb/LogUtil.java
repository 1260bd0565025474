/*
 * Routes the library's log calls through one replaceable DbLog sink, which defaults to
 * android.util.Log debug and error output.
 */
package com.lenovo.common.ormdb;

import android.util.Log;

/**
 * 日志打印工具类，将日志的打印封装起来，方便逻辑跟踪
 * 
 */
class LogUtil {

	private static DbLog sDbLog = new DefaultLog();

	/**
	 * A null argument is ignored, so the sink is never null; the sink is static and shared, so
	 * every later call in the process goes to it.
	 */
	public static void setLog(DbLog dbLog) {
		if (dbLog != null) {
			sDbLog = dbLog;
		}
	}

	static void log(String tag, String message) {
		sDbLog.log(tag, message);
	}

	static void error(String tag, String message, Throwable t) {
		sDbLog.error(tag, message, t);
	}

	static void error(String tag, String message) {
		sDbLog.error(tag, message);
	}

	private static class DefaultLog implements DbLog {
		@Override
		public void log(String tag, String message) {
			Log.d(tag, message);
		}

		@Override
		public void error(String tag, String message, Throwable th) {
			Log.e(tag, message, th);
		}

		@Override
		public void error(String tag, String message) {
			Log.e(tag, message);
		}
	}
}
