/*
 * Maps a stored theme name onto AppCompatDelegate's app-wide default night mode. Any value other
 * than "light" or "dark", not only "default", means following the system setting.
 */
package com.pritario.app.helper;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the theme stored in "ThemePref": "light", "dark" or "default" (follow the system).
 */
public class ThemeHelper {

    public static void applyTheme(String theme) {
        switch (theme) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
}
