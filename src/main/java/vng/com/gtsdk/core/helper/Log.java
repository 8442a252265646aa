/*
 * Decides once, when the class is first initialized, whether logging is on, using an integer in
 * the application's manifest metadata, and forwards each call to android.util.Log only when it is.
 * getConfigRelease reads that value through getMetadata with the context from Utils.getActivity().
 * The public methods come in three groups: the tag is the runtime class name of an object, the
 * exception's message together with its stack trace, or a tag given as a string. In each group a
 * null object or tag falls back to TAG.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Log {

    public static final String TAG = "GTSDK_LOG";
    /**
     * This is evaluated once during static initialization, so changing the metadata or context
     * later has no effect until the process restarts.
     */
    public static final boolean IS_LOG_ENABLE = getConfigRelease();

    /**
     * Only a metadata value of 1 enables logging. Missing, empty, 0, any other integer or a
     * non-numeric value leaves it off.
     */
    public static boolean getConfigRelease() {
        String valueMetaData = getMetadata(Utils.getActivity(),"vng.gtsdk.VNGLog");
        // The limit of at most nine digits keeps parseInt in int range (999,999,999 <
        // 2,147,483,647), so it cannot throw. Signed or longer values such as "-1" or
        // "12345678901" are rejected here.
        if (valueMetaData == null || !valueMetaData.matches("\\d{1,9}"))
            return false;

        // Leading zeros still parse, so "01" gives 1 and turns logging on.
        switch (Integer.parseInt(valueMetaData)) {
            case 0: {
                return false;
            }
            case 1: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Returns null when the key is absent, and "" when the package has no metadata bundle or
     * cannot be found. Callers must treat both as unset. A number, such as the integer 1 the
     * manifest stores for android:value="1", is returned as its text.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo ai;
            // GET_META_DATA is needed for ai.metaData to be filled; without the flag the bundle is
            // null and the method returns "".
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
            if (bundle != null)
                return bundle.get(name) == null ? null : String.valueOf(bundle.get(name));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * The exception must be non-null, because its message is read before the call. Passing it as
     * the Throwable makes the stack trace part of the log entry.
     */
    public static void e(Object object, Exception exception) {
        if (IS_LOG_ENABLE) {
            android.util.Log.e(object != null ? object.getClass().getName() : TAG, exception.getMessage(), exception);
        }
    }

    public static void w(Object object, Exception exception) {
        if (IS_LOG_ENABLE) {
            android.util.Log.w(object != null ? object.getClass().getName() : TAG, exception.getMessage(), exception);
        }
    }

    public static void d(Object object, Exception exception) {
        if (IS_LOG_ENABLE) {
            android.util.Log.d(object != null ? object.getClass().getName() : TAG, exception.getMessage(), exception);
        }
    }

    public static void i(Object object, Exception exception) {
        if (IS_LOG_ENABLE) {
            android.util.Log.i(object != null ? object.getClass().getName() : TAG, exception.getMessage(), exception);
        }
    }

    /**
     * If you pass `this` from a class, its fully qualified class name becomes the tag.
     */
    public static void e(Object object, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.e(object != null ? object.getClass().getName() : TAG, message);
        }
    }

    public static void w(Object object, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.w(object != null ? object.getClass().getName() : TAG, message);
        }
    }

    public static void d(Object object, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.d(object != null ? object.getClass().getName() : TAG, message);
        }
    }

    public static void i(Object object, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.i(object != null ? object.getClass().getName() : TAG, message);
        }
    }

    /**
     * A String first argument selects these overloads, because String is more specific than
     * Object. The text itself becomes the tag rather than "java.lang.String".
     */
    public static void e(String tag, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.e(tag != null ? tag : TAG, message);
        }
    }

    public static void w(String tag, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.w(tag != null ? tag : TAG, message);
        }
    }

    public static void d(String tag, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.d(tag != null ? tag : TAG, message);
        }
    }

    public static void i(String tag, String message) {
        if (IS_LOG_ENABLE) {
            android.util.Log.i(tag != null ? tag : TAG, message);
        }
    }
}
