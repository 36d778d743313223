/*
 * All messages go under one tag at info or debug level, and both levels share one formatting step.
 */
package util.log;

import android.util.Log;

/**
 * Writes printf-style messages to android.util.Log. A message without arguments is logged as it
 * is, so a '%' in it needs no escaping.
 */
public final class Logger {
    private static final String TAG = "EchoVoice";

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        // Example: info("100%") logs 100% unchanged, while info("%d%%", 5) logs 5%.
        return args.length == 0 ? format : String.format(format, args);
    }
}
