/*
 * Loads a native library when the class is initialized, and passes each public method's arguments
 * unchanged to a private native method, returning its result.
 */
package vng.com.gtsdk.core.helper;

/**
 * Wrappers around string routines implemented in the native library "352".
 */
public class nH {
    static {
        // If loading fails, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("352");
    }

    public static String decode(String path) {
        return c(path);
    }

    public static String decrypt(String str) {
        return a(str);
    }

    public static String decodeAll(String[] keys) {
        return b(keys);
    }

    public static String decodeWithKey(String path, String str) {
        return f(path, str);
    }

    private static native String f(String path, String str);

    private static native String a(String str);

    private static native String b(String[] keys);

    private static native String c(String path);
}
