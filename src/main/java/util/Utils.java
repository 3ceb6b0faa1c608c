package util;

import android.util.Log;

import tasks.ExecutionFailure;

public final class Utils {
    private Utils() {}

    // A failed result is a Throwable: errors and unchecked exceptions are thrown as they are,
    // others wrapped. Any other result passes.
    public static void checkResult(Object result) {
        if (result instanceof Error) throw (Error) result;
        if (result instanceof RuntimeException) throw (RuntimeException) result;
        if (result instanceof Throwable) throw new ExecutionFailure((Throwable) result);
    }

    // Android tags are at most 23 characters.
    public static String logTag(String name) {
        String tag = "Tr." + name;
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }
    public static void logError(String name, String message, Throwable e) {
        String tag = logTag(name);
        if (Log.isLoggable(tag, Log.ERROR)) Log.e(tag, message, e);
    }
    public static void logDebug(String name, String format, Object arg) {
        String tag = logTag(name);
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, String.format(format, arg));
    }
}
