/*
 * Stores the chosen language code in shared preferences and builds a Context whose resources use
 * it. setNewLocale saves the code and then applies it; setLocale re-applies the saved code without
 * writing anything.
 */
package com.pritario.app.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the language chosen in LanguageActivity, kept under "language_code" in "LangPref"
 * ("en" when none is stored, as the request code assumes).
 */
public class LocaleManager {

    private static final String PREF_NAME = "LangPref";
    private static final String LANGUAGE_KEY = "language_code";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        // commit() writes synchronously, so a later setLocale in the same process reads the new
        // code.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(LANGUAGE_KEY, language).commit();
        return updateResources(context, language);
    }

    public static Locale getLocale(Resources resources) {
        Configuration config = resources.getConfiguration();
        // From N the configuration holds a locale list; the first entry is the one resources are
        // resolved against first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    private static String getLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(LANGUAGE_KEY, "en");
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the JVM default locale, so Locale-dependent formatting elsewhere
        // follows the chosen language.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Copies the current configuration so that only the locale differs and the object held by
        // the resources is not modified in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Kept on the given context's resources too, for callers that ignore the returned context.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
