package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Keeps the SDK's language, a code such as "en", "vi" or "zh-HK", and puts it on the SDK's
 * activities when they attach, and makes it the default locale. A change shows in activities
 * created after it.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "LOCALE_LANGUAGE";

    /**
     * The context in the saved language, which becomes the default locale, or the context itself
     * when none is saved.
     */
    public static Context onAttach(Context context) {
        String language = getLanguage(context);
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // "zh-HK" is language "zh" in region "HK".
        String[] parts = language.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * null when no language was saved.
     */
    public static String getLanguage(Context context) {
        return preferences(context).getString(SELECTED_LANGUAGE, null);
    }

    public static void saveLanguage(Context context, String language) {
        preferences(context).edit().putString(SELECTED_LANGUAGE, language).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
    }
}
