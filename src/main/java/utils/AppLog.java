/*
 * Thin wrappers over android.util.Log at error, info and debug level; String.valueOf turns a null
 * message into "null".
 */
package utils;

import android.util.Log;

public class AppLog {

    public static void log(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
