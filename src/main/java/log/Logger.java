/*
 * Thin static wrapper over android.util.Log: info, debug, warn and log map to levels i, d, w and
 * v, passing tag and message unchanged.
 */
package log;

import android.util.Log;

/**
 * The plug-in's log, written to android.util.Log.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }
}
