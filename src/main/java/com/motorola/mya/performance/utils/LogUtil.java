/*
 * Builds loggers that send each line to logcat and, when file writing is on, also to a file
 * through LogToFileUtil. getLogger uses the fixed tag "AndroidPlus" and puts the caller's tag in
 * brackets before each message. It passes DEBUG as the file flag. DEBUG starts as whether
 * ro.debuggable reads 1, and setDebugForLog changes it only for loggers created afterwards.
 */
package com.motorola.mya.performance.utils;

import android.util.Log;

import com.motorola.mya.common.reflection.SystemPropertiesProxy;

public class LogUtil {
    /**
     * Read once at class load through the property proxy; the default of 0 leaves it false.
     */
    public static boolean DEBUG = SystemPropertiesProxy.getInt("ro.debuggable", 0) == 1;

    public static class Logger {
        protected String mTag;
        protected boolean mWriteToFile = false;
        LogToFileUtil mLogToFileUtil;
        String mSecondTag;

        public Logger(String tag, String secondTag, boolean writeToFile) {
            mSecondTag = secondTag;
            setTag(tag);
            setWriteToFile(writeToFile);
        }

        public void setTag(String tag) {
            mTag = tag;
        }

        public void setWriteToFile(boolean enabled) {
            mWriteToFile = enabled;
        }

        /**
         * For example, secondTag "StorageUtils" and msg "x" give "[StorageUtils] x", and the same
         * text goes to both logcat and the file.
         */
        protected String wrapperMsg(String msg) {
            return "[" + mSecondTag + "] " + msg;
        }

        public void v(String msg) {
            println(Log.VERBOSE, mTag, msg);
        }

        public void d(String msg) {
            println(Log.DEBUG, mTag, msg);
        }

        public void e(String msg) {
            println(Log.ERROR, mTag, msg);
        }

        public void e(String msg, Throwable t) {
            println(Log.ERROR, mTag, msg + "\n" + Log.getStackTraceString(t));
        }

        public void w(String msg) {
            println(Log.WARN, mTag, msg);
        }

        public void i(String msg) {
            println(Log.INFO, mTag, msg);
        }

        /**
         * VERBOSE is the lowest standard level, so every level passes the check. The file helper
         * is created on the first file write and named from mTag at that moment, such as
         * "AndroidPlus.log". A later setTag does not rename the file. The method returns
         * Log.println's result.
         */
        public int println(int priority, String tag, String msg) {
            if (priority >= Log.VERBOSE) {
                if (mWriteToFile) {
                    if (null == mLogToFileUtil) {
                        mLogToFileUtil = new LogToFileUtil(this.mTag+".log");
                    }
                    mLogToFileUtil.writeToFile(tag, wrapperMsg(msg));
                }
                return Log.println(priority, tag, wrapperMsg(msg));
            }
            return 0;
        }
    }

    public static Logger getLogger() {
        return getLogger("LogUtil");
    }

    public static Logger getLogger(String tag) {
        // Every logger made here shares the tag "AndroidPlus" and so the same log file name; the
        // argument only becomes the bracketed second tag.
        return new Logger("AndroidPlus", tag, DEBUG);
    }

    public static void setDebugForLog(boolean debug){
        DEBUG = debug;
    }
}
