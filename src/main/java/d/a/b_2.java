package d.a;

import util.log.Logger;

/**
 * Log calls of the app's older code, written to the same log as util.log.Logger.
 */
public final class b_2 {
    public static void a(String format, Object... args) {
        Logger.info(format, args);
    }

    public static void b(String format, Object... args) {
        Logger.info(format, args);
    }

    public static void d(String format, Object... args) {
        Logger.debug(format, args);
    }
}
