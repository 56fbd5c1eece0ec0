package com.pritario.app.Utils;

/**
 * App-wide values filled in at start-up.
 */
public class Configs {

    // Set by MeetDocApplication.onCreate from Settings.Secure.ANDROID_ID.
    public static String ANDROID_ID;
}
