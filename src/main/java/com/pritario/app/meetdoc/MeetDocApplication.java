/*
 * Acts as the Android Application object: at startup it sets up process-wide state and exposes it
 * through static fields and the getInstance() singleton. Startup covers ACRA crash reporting, the
 * Facebook SDK, the saved theme, the device's Android ID and the hourly-booking flag read from the
 * admin preferences. Each instance also builds a Socket.IO client in its instance initializer and
 * lazily creates one Volley queue, which signOut and other callers reach through getInstance().
 * Most of the file is static helpers called from activities: grouping time slots into parts of the
 * day, date and time formatting, dialogs, keyboard hiding, the network snackbar and the sign-out
 * request. The static dialog, networkStateReceiver, filter and snackbar fields are shared between
 * those helpers, and filter is only set in onCreate, so registerReceiver must not run before the
 * application has been created.
 */
package com.pritario.app.meetdoc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.material.snackbar.Snackbar;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.Configs;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.roomorama.caldroid.CustomTextView;
import com.pritario.app.external.LocaleManager;
import com.pritario.app.helper.ThemeHelper;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACRA.init(this) in onCreate reads these crash-report settings from this annotation on the
 * application class.
 */
@ReportsCrashes(formKey = "", mailTo = "crashlog@reports.example")
public class MeetDocApplication extends Application implements LifecycleObserver {

    /**
     * Both are assigned in onCreate and stay null until then; adminEditor is a single editor
     * opened once and shared by every caller.
     */
    public static SharedPreferences adminPref;
    public static SharedPreferences.Editor adminEditor;
    /**
     * A static reference to whatever Activity last called setCurrentActivity; nothing here clears
     * it.
     */
    private static Activity mCurrentActivity;

    /**
     * The 'Z' is quoted, so it is literal text. A SimpleDateFormat built from this pattern reads
     * and writes UTC only if its time zone is also set to UTC.
     */
    public static final String UTC_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Used both as the log tag and as the default Volley request tag in addToRequestQueue.
     */
    public static final String TAG = MeetDocApplication.class.getSimpleName();

    /**
     * Built only once, on the first registerReceiver call, and then reused by every later
     * registration.
     */
    public static BroadcastReceiver networkStateReceiver;
    /**
     * Created in onCreate for CONNECTIVITY_ACTION; registerReceiver passes it straight to the
     * platform.
     */
    public static IntentFilter filter;
    private RequestQueue mRequestQueue;

    /**
     * Shared dialog slot. registerReceiver replaces it with a network dialog, disabledDialog
     * overwrites it with an alert, and the network dialog's buttons set it to null.
     */
    public static Dialog dialog;
    /**
     * Set in onCreate; getInstance() returns null before that.
     */
    private static MeetDocApplication mInstance;
    /**
     * Written only by activityResumed and activityPaused.
     */
    private static boolean activityVisible;
    /**
     * IO.socket only builds the client; this class does not connect it, so whoever calls
     * getSocket() decides when to connect.
     */
    private Socket mSocket;

    /**
     * One snackbar shared by every showSnack call. It is rebuilt only after a dismiss call has
     * reset it to null.
     */
    private static Snackbar snackbar = null;

    // Rejects input that contains surrogate characters (emoji)
    public static InputFilter EMOJI_FILTER = new InputFilter() {

        // Returning "" drops the whole inserted chunk and returning null accepts it unchanged.
        // Pasting "hi" followed by an emoji is therefore rejected as a whole, not just the emoji.
        // Only characters outside the Basic Multilingual Plane are stored as surrogate pairs, so
        // BMP symbols such as U+263A pass through.
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

            for (int index = start; index < end; index++) {

                int type = Character.getType(src.charAt(index));

                // A single surrogate anywhere in the range is enough to reject it, so the loop
                // returns at the first one it meets.
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    {
        // An instance initializer, so it runs while the Application object is being constructed,
        // before attachBaseContext and onCreate.
        try {
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();

            // These two calls change Socket.IO's static defaults, so every IO.socket created later
            // in the process uses this OkHttpClient as well, not only this one.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);
            IO.Options options = new IO.Options();
            // The options repeat the same client explicitly, so this socket uses it whatever the
            // defaults are at that moment.
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;
            mSocket = IO.socket("https://api.example:8089", options);

        } catch (URISyntaxException e) {
            // A malformed URI is rethrown unchecked, so it fails construction of the application
            // object itself.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the same Socket for the lifetime of this application instance.
     */
    public Socket getSocket() {
        return mSocket;
    }


    /**
     * Each call builds a new network dialog on ctx and stores it in the static dialog field. Only
     * the receiver itself is created once. Because of that, the ctx the receiver later hands to
     * networkError is the one from the very first call, while each new call registers the same
     * receiver on its own ctx. Call this only after onCreate has set filter.
     */
    public static void registerReceiver(final Context ctx) {
        dialog = new Dialog(ctx, R.style.PostDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.network_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        if (networkStateReceiver == null) {
            networkStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // The service is looked up on the broadcast's context, not on the captured
                    // ctx.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // A network that is still CONNECTING counts as online. The dialog appears only
                    // when there is no active network or its state is neither of these two.
                    if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
                        Log.v("we are connected", "we are connected");
                    } else {
                        // The static dialog is read at broadcast time, so the dialog shown is
                        // whichever was assigned most recently, possibly by another
                        // registerReceiver or disabledDialog call.
                        networkError(dialog, ctx);
                    }
                }
            };
        }

        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive can fire soon after registering,
        // reporting the current state rather than a change.
        ctx.registerReceiver(networkStateReceiver, filter);
    }

    /**
     * Updates the shared visibility flag; the pair relies on callers invoking it from their own
     * onResume and onPause.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Replaces the stored Activity on each call. The reference stays set until the next call, even
     * after that Activity has finished.
     */
    public static void setCurrentActivity(Activity mCurrentActivity) {
        MeetDocApplication.mCurrentActivity = mCurrentActivity;
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Leaves networkStateReceiver set, so the next registerReceiver reuses the same instance. The
     * platform throws IllegalArgumentException if the receiver is not currently registered on this
     * context.
     */
    public static void unregisterReceiver(Context context) {
        if (networkStateReceiver != null) {
            context.unregisterReceiver(networkStateReceiver);
        }
    }

    /**
     * Only the read is synchronized. The value comes from onCreate, so it is null until the
     * application has been created.
     */
    public static synchronized MeetDocApplication getInstance() {
        return mInstance;
    }


    public static void switchtoHome(Context context) {
    }

    /**
     * The superclass applies the new configuration first; LocaleManager.setLocale then runs on
     * this application after that.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleManager.setLocale(this);

        Log.d(MeetDocApplication.class.getSimpleName(), "onConfigurationChanged: "+newConfig.locale.getLanguage());

    }


    /**
     * The filter is created before anything else so that registerReceiver calls made from
     * activities find it set. ACRA.init comes next, so crashes in the rest of startup can be
     * reported. mInstance is assigned before later steps that might call getInstance().
     */
    @Override
    public void onCreate() {
        super.onCreate();

        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        ACRA.init(this);

        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());

        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");


        // The theme name is read from "ThemePref" and falls back to "default" when nothing was
        // saved; ThemeHelper applies it before any activity is created.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ThemePref", 0);
        String theme = pref.getString("theme", "default");
        Log.e("checkThh", "-" + theme);
        ThemeHelper.applyTheme(theme);

        // Cached in Configs so other code can read the device ID without a Context.
        Configs.ANDROID_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        adminPref = getApplicationContext().getSharedPreferences(
                "AirfinchAdminPref", Context.MODE_PRIVATE);
        adminEditor = adminPref.edit();

        // The current value of Constants.ENABLE_HOURLY_BOOK is the default when "hourly_book" was
        // never stored. For example, a stored false turns the flag off, and with nothing stored
        // the flag keeps whatever value it had.
        if (adminPref.getBoolean("hourly_book", Constants.ENABLE_HOURLY_BOOK)) {

            Constants.ENABLE_HOURLY_BOOK = true;

        } else {

            Constants.ENABLE_HOURLY_BOOK = false;

        }

    }

    /**
     * Runs before onCreate, so the context the whole application uses is the one LocaleManager
     * returns for base.
     */
    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Created on first use from the application context, so one queue is shared by every request
     * added through this instance and it does not hold a reference to an activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG. The tag is what Volley's cancelAll(tag) matches
     * against, so such requests are cancelled together with untagged ones.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Scales by the measured horizontal dpi over 160, not by the density bucket. For example, with
     * xdpi 320, 10 dp becomes round(10 × 2.0) = 20 px; with xdpi 403.4 it becomes round(10 × 2.52)
     * = 25 px.
     */
    public static int dpToPx(Context context, int dp) {
        float cur_density = context.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (cur_density / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Picks the slots whose start hour is 0 to 5. The outer loop walks the hours in order, so the
     * result is sorted by hour, while slots with the same hour keep their input order. Each entry
     * gets starttime, endtime and a show_time from changeToAMPM; for example, "05:30" gives
     * show_time "05:30 AM". Any exception, such as a missing starttime or a non-numeric hour,
     * stops the scan, is logged, and what was gathered so far is returned.
     */
    public static ArrayList<HashMap<String, String>> EarlyMorningArray(
            ArrayList<HashMap<String, String>> checklist) {
        ArrayList<HashMap<String, String>> tempArray = new ArrayList<>();
        try {
            // A copy holding only starttime and endtime, so the entries in the result are new maps
            // that can be changed without touching checklist.
            ArrayList<HashMap<String, String>> timeArray = new ArrayList<>();

            for (int i = 0; i < checklist.size(); i++) {
                HashMap<String, String> temMap = new HashMap<>();
                temMap.put("starttime", checklist.get(i).get("starttime"));
                temMap.put("endtime", checklist.get(i).get("endtime"));
                timeArray.add(temMap);

            }

            Log.e("checklist", "-" + checklist + " day" + timeArray);


            for (int j = 0; j <6; j++) {
                for (int i = 0; i < timeArray.size(); i++) {
                    // "05:30" splits into ["05", "30"], and parseInt("05") gives hour 5.
                    String[] hrs = timeArray.get(i).get("starttime").split(":");
                    // The range test is redundant with j's loop bounds, but it means an hour
                    // outside 0–5 is skipped without comparing it against each j.
                    if (Integer.parseInt(hrs[0]) >= 0 && Integer.parseInt(hrs[0]) < 6) {

                        if (j == Integer.parseInt(hrs[0])) {

                            HashMap<String, String> temMap = new HashMap<>();
                            temMap.put("starttime", timeArray.get(i).get("starttime") + "");
                            temMap.put("endtime", timeArray.get(i).get("endtime") + "");
                            temMap.put(
                                    "show_time",
                                    changeToAMPM(timeArray.get(i).get(
                                            "starttime")
                                            + ""));
                            tempArray.add(temMap);
                        }

                    }

                }
            }

        } catch (Exception e) {

            Log.e("timeSlot", "earlymorningtime -" + e.toString());
        }
        Log.e("timeSlot", "earlymorningtime -" + tempArray);
        return tempArray;
    }

    /**
     * The same grouping as EarlyMorningArray for start hours 6 to 11, ordered by hour; for
     * example, "09:15" gives show_time "09:15 AM". Exceptions end the scan silently and return the
     * partial list.
     */
    public static ArrayList<HashMap<String, String>> MorningArray(ArrayList<HashMap<String, String>> checklist) {
        ArrayList<HashMap<String, String>> tempArray = new ArrayList<>();
        try {
            ArrayList<HashMap<String, String>> timeArray = new ArrayList<>();

            for (int i = 0; i < checklist.size(); i++) {
                HashMap<String, String> temMap = new HashMap<>();
                temMap.put("starttime", checklist.get(i).get("starttime"));
                temMap.put("endtime", checklist.get(i).get("endtime"));
                timeArray.add(temMap);
            }

            Log.e("checklist", "-" + checklist + " day" + timeArray);

            for (int j = 6; j < 12; j++) {
                for (int i = 0; i < timeArray.size(); i++) {
                    String[] hrs = timeArray.get(i).get("starttime").split(":");

                    if (Integer.parseInt(hrs[0]) >= 6 && Integer.parseInt(hrs[0]) < 12) {
                        if (j == Integer.parseInt(hrs[0])) {

                            HashMap<String, String> temMap = new HashMap<>();
                            temMap.put("starttime", timeArray.get(i).get("starttime") + "");
                            temMap.put("endtime", timeArray.get(i).get("endtime") + "");
                            temMap.put(
                                    "show_time",
                                    changeToAMPM(timeArray.get(i).get(
                                            "starttime")
                                            + ""));
                            tempArray.add(temMap);

                        }

                    }

                }
            }

        } catch (Exception e) {

        }
        Log.e("timeSlot", "morningtime -" + tempArray);
        return tempArray;
    }

    /**
     * The same grouping for start hours 12 to 16, ordered by hour; "13:05" gives show_time "01:05
     * PM". The five Array helpers split the hours into 0–5, 6–11, 12–16, 17–19 and 20 and up.
     */
    public static ArrayList<HashMap<String, String>> AftArray(ArrayList<HashMap<String, String>> checklist) {
        ArrayList<HashMap<String, String>> tempArray = new ArrayList<>();
        try {
            ArrayList<HashMap<String, String>> timeArray = new ArrayList<>();

            for (int i = 0; i < checklist.size(); i++) {
                HashMap<String, String> temMap = new HashMap<>();
                temMap.put("starttime", checklist.get(i).get("starttime"));
                temMap.put("endtime", checklist.get(i).get("endtime"));
                timeArray.add(temMap);

            }


            // The upper bound is exclusive, so a slot starting at 17:00 falls to EvgArray.
            for (int j = 12; j < 17; j++) {
                for (int i = 0; i < timeArray.size(); i++) {
                    String[] hrs = timeArray.get(i).get("starttime").split(":");
                    if (Integer.parseInt(hrs[0]) >= 12 && Integer.parseInt(hrs[0]) < 17) {
                        if (j == Integer.parseInt(hrs[0])) {

                            HashMap<String, String> temMap = new HashMap<>();
                            temMap.put("starttime", timeArray.get(i).get("starttime") + "");
                            temMap.put("endtime", timeArray.get(i).get("endtime") + "");
                            temMap.put(
                                    "show_time",
                                    changeToAMPM(timeArray.get(i).get(
                                            "starttime")
                                            + ""));
                            tempArray.add(temMap);

                        }

                    }

                }
            }

        } catch (Exception e) {

        }
        Log.e("timeSlot", "time -" + tempArray);
        return tempArray;
    }

    /**
     * Keeps slots whose start hour is 17 to 19, in a single pass, so the result stays in input
     * order rather than being sorted by hour. For example, "18:15" gives show_time "06:15 PM".
     * Exceptions end the scan silently with a partial list.
     */
    public static ArrayList<HashMap<String, String>> EvgArray(ArrayList<HashMap<String, String>> checklist) {
        ArrayList<HashMap<String, String>> tempArray = new ArrayList<>();
        try {
            ArrayList<HashMap<String, String>> timeArray = new ArrayList<>();

            for (int i = 0; i < checklist.size(); i++) {
                HashMap<String, String> temMap = new HashMap<>();
                temMap.put("starttime", checklist.get(i).get("starttime"));
                temMap.put("endtime", checklist.get(i).get("endtime"));
                timeArray.add(temMap);

            }


            for (int i = 0; i < timeArray.size(); i++) {
                String[] hrs = timeArray.get(i).get("starttime").split(":");


                if (Integer.parseInt(hrs[0]) >= 17
                        && Integer.parseInt(hrs[0]) < 20) {
                    if (Integer.parseInt(hrs[0]) == 20) {

                        if (Integer.parseInt(hrs[1]) == 0) {

                            HashMap<String, String> temMap = new HashMap<>();
                            temMap.put("starttime", timeArray.get(i).get("starttime") + "");
                            temMap.put("endtime", timeArray.get(i).get("endtime") + "");
                            temMap.put(
                                    "show_time",
                                    changeToAMPM(timeArray.get(i) + ""));
                            tempArray.add(temMap);

                        }
                    } else {
                        HashMap<String, String> temMap = new HashMap<>();
                        temMap.put("starttime", timeArray.get(i).get("starttime") + "");
                        temMap.put("endtime", timeArray.get(i).get("endtime") + "");
                        temMap.put(
                                "show_time",
                                changeToAMPM(timeArray.get(i).get(
                                        "starttime")
                                        + ""));
                        tempArray.add(temMap);
                    }

                }

            }

        } catch (Exception e) {

        }
        Log.e("timeSlot", "time -" + tempArray);
        return tempArray;
    }

    /**
     * Keeps slots whose start hour is 20 or more, in input order, with no upper bound. For
     * example, "21:00" gives show_time "09:00 PM". Exceptions end the scan and return what was
     * gathered.
     */
    public static ArrayList<HashMap<String, String>> NgtArray(ArrayList<HashMap<String, String>> checklist) {

        ArrayList<HashMap<String, String>> tempArray = new ArrayList<>();
        try {
            ArrayList<HashMap<String, String>> timeArray = new ArrayList<>();

            for (int i = 0; i < checklist.size(); i++) {
                HashMap<String, String> temMap = new HashMap<>();
                temMap.put("starttime", checklist.get(i).get("starttime"));
                temMap.put("endtime", checklist.get(i).get("endtime"));
                timeArray.add(temMap);

            }


            for (int i = 0; i < timeArray.size(); i++) {
                String[] hrs = timeArray.get(i).get("starttime").split(":");

                if (Integer.parseInt(hrs[0]) >= 20) {


                    if (Integer.parseInt(hrs[0]) == 0) {

                        if (Integer.parseInt(hrs[1]) == 0) {

                            HashMap<String, String> temMap = new HashMap<>();
                            temMap.put("starttime", timeArray.get(i).get("starttime") + "");
                            temMap.put("endtime", timeArray.get(i).get("endtime") + "");
                            temMap.put(
                                    "show_time",
                                    changeToAMPM(timeArray.get(i).get(
                                            "starttime")
                                            + ""));
                            tempArray.add(temMap);

                        }

                    } else {
                        HashMap<String, String> temMap = new HashMap<>();
                        temMap.put("starttime", timeArray.get(i).get("starttime") + "");
                        temMap.put("endtime", timeArray.get(i).get("endtime") + "");
                        temMap.put(
                                "show_time",
                                changeToAMPM(timeArray.get(i).get(
                                        "starttime")
                                        + ""));
                        tempArray.add(temMap);
                    }
                }
                // Logs the parsed hour of every slot, including those left out.
                Log.e("EarlyMorning", "- " + Integer.parseInt(hrs[0]));
            }

        } catch (Exception e) {

        }
        Log.e("timeSlot", "time -" + tempArray);
        return tempArray;
    }

    /**
     * Parses 24-hour "HH:mm" and formats as "hh:mm a" in the default locale, so "13:05" becomes
     * "01:05 PM" under English but the AM/PM text follows the device language. Unparseable input
     * prints a stack trace and returns "".
     */
    public static String changeToAMPM(String timeFrom) {
        String timeAMPM = "";
        try {
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            Date date = parseFormat.parse(timeFrom);
            System.out.println(date);
            timeAMPM = displayFormat.format(date);
            Log.e("morchk", "-" + displayFormat.format(date));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeAMPM;

    }

    /**
     * The result depends only on whether tim parses as "HH:mm": "empty" when parsing throws,
     * otherwise "dfhours". The comparison against 06:00 and 12:00 only adds a log line.
     */
    public static String getTiming(String tim) {
        try {

            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

            Date timeFrom = sdf1.parse(tim);

            Log.e("log_tag", "time " + timeFrom.getTime() + ", totime: ");
            Date afternoon = sdf1.parse("12:00");
            Date morning = sdf1.parse("06:00");
            if (timeFrom.getTime() > morning.getTime()
                    && timeFrom.getTime() < afternoon.getTime()) {
                SimpleDateFormat fullDateFormat = new SimpleDateFormat("HH:mm");
                Log.e("log_tag", "quality " + timeFrom.getTime());

            }
            return "dfhours";

        } catch (Exception e) {
            return "empty";
        }
    }

    /**
     * Expands a lowercase three-letter abbreviation, so "mon" gives "monday". Matching is
     * case-sensitive: "Mon" or any unknown value returns "". A null argument throws
     * NullPointerException from the switch.
     */
    public static String getDay(String daynm) {
        String day = "";

        switch (daynm) {

            case "sun":
                day = "sunday";
                break;
            case "mon":
                day = "monday";
                break;
            case "tue":
                day = "tuesday";
                break;
            case "wed":
                day = "wednesday";
                break;
            case "thu":
                day = "thursday";
                break;
            case "fri":
                day = "friday";
                break;
            case "sat":
                day = "saturday";
                break;
            default:
                break;
        }
        return day;
    }

    /**
     * Monday-first list of seven entries. Each uses its own map, so selecting one day does not
     * affect the others. isSelect is the string "false", not a boolean.
     */
    public static ArrayList<HashMap<String, String>> getDayList() {
        ArrayList<HashMap<String, String>> weekList = new ArrayList<>();
        HashMap<String, String> dayList = new HashMap<>();

        dayList.put("day", "mon");
        dayList.put("isSelect", "false");
        weekList.add(dayList);


        dayList = new HashMap<>();
        dayList.put("day", "tue");
        dayList.put("isSelect", "false");
        weekList.add(dayList);

        dayList = new HashMap<>();
        dayList.put("day", "wed");
        dayList.put("isSelect", "false");
        weekList.add(dayList);

        dayList = new HashMap<>();
        dayList.put("day", "thu");
        dayList.put("isSelect", "false");
        weekList.add(dayList);

        dayList = new HashMap<>();
        dayList.put("day", "fri");
        dayList.put("isSelect", "false");
        weekList.add(dayList);

        dayList = new HashMap<>();
        dayList.put("day", "sat");
        dayList.put("isSelect", "false");
        weekList.add(dayList);

        dayList = new HashMap<>();
        dayList.put("day", "sun");
        dayList.put("isSelect", "false");
        weekList.add(dayList);
        return weekList;
    }

    /**
     * Shows a full-screen, non-cancelable overlay, then after 1000 ms dismisses it, finishes c and
     * starts DoctorMainActivity when text is exactly "Doctor", or UserMainActivity for any other
     * text. c must be an Activity, otherwise the casts throw. The Handler is bound to the calling
     * thread's looper, so this must be called from a thread that has one, normally the main
     * thread.
     */
    public static void switchDialog(final Context c, String text) {
        final Dialog re = new Dialog(c, R.style.AppCusTheme);
        re.requestWindowFeature(Window.FEATURE_NO_TITLE);
        re.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        re.setContentView(R.layout.switch_dialog_bg);
        re.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        re.setCancelable(false);
        TextView switchText = (TextView) re.findViewById(R.id.switchText);
        // The message view is hidden, so text only chooses the destination and is never displayed.
        switchText.setVisibility(View.GONE);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                re.dismiss();

                // overridePendingTransition(0, 0) removes the transition animation so the overlay
                // appears to lead straight into the new screen.
                if (text.equals("Doctor")) {

                    ((Activity) c).finish();
                    Intent in = new Intent(c, DoctorMainActivity.class);
                    c.startActivity(in);
                    ((Activity) c).overridePendingTransition(0, 0);
                    ((Activity) c).finish();

                } else {

                    ((Activity) c).finish();
                    Intent in = new Intent(c, UserMainActivity.class);
                    c.startActivity(in);
                    ((Activity) c).overridePendingTransition(0, 0);
                    ((Activity) c).finish();
                }
            }
        }, 1000);

        re.show();
    }

    /**
     * Formats in the device's default time zone and locale. For example, 86400 with "dd-MM-yyyy"
     * gives "02-01-1970" in a GMT zone but can give a different day elsewhere. An invalid pattern
     * makes SimpleDateFormat throw, which is caught, leaving "xx".
     */
    public static String getDate(long epochSeconds, String dateFormat) {
        String dateString = "xx";
        try {
            // The argument is in seconds and is scaled to milliseconds here. For example, 1000
            // becomes 1,000,000 ms.
            long valueInMS = epochSeconds * 1000;

            java.sql.Date date = new java.sql.Date(valueInMS);
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

            dateString = formatter.format(date);

        } catch (Exception e) {

        }
        return dateString;
    }

    /**
     * Fixes the zone to GMT, so 86400 with "dd-MM-yyyy" gives "02-01-1970" on any device. Month
     * and day names still follow the default locale, and a bad pattern returns "xx".
     */
    public static String getGMTDate(long epochSeconds, String dateFormat) {
        String dateString = "xx";
        try {
            long valueInMS = epochSeconds * 1000;
            java.sql.Date date = new java.sql.Date(valueInMS);
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            dateString = formatter.format(date);

        } catch (Exception e) {

        }
        return dateString;
    }

    /**
     * Fixes both GMT and English, so text fields do not depend on the device language; for
     * example, 0 with "dd MMM" gives "01 Jan". A bad pattern returns "xx".
     */
    public static String getEnglishGMTDate(long epochSeconds, String dateFormat) {
        String dateString = "xx";
        try {
            long valueInMS = epochSeconds * 1000;

            java.sql.Date date = new java.sql.Date(valueInMS);
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            dateString = formatter.format(date);

        } catch (Exception e) {

        }
        return dateString;
    }

    /**
     * The name is given without extension and ".png" is appended. A missing asset throws
     * IOException to the caller. BitmapFactory returns null when the bytes cannot be decoded.
     */
    public static Bitmap getAssetImage(Context context, String filename) throws IOException {
        AssetManager assets = context.getResources().getAssets();
        InputStream buffer = new BufferedInputStream((assets.open(filename
                + ".png")));
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        return bitmap;
    }

    /**
     * Cancelable by default, so back or an outside tap also closes it; OK just dismisses.
     */
    public static void showDialog(Context context, String title, String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok)
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Not cancelable, so OK is the only way out. It clears the "MeetDocPref" preferences and
     * GetSet synchronously (commit), then starts LoginActivity with NEW_TASK | CLEAR_TASK so every
     * existing activity in the task is removed.
     */
    public static void showErrorDialog(Context context, String title, String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok)
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                        SharedPreferences pref = context.getSharedPreferences(
                                "MeetDocPref", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        GetSet.reset();
                        editor.clear();
                        editor.commit();
                        Intent sendIntent = new Intent(context, LoginActivity.class);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(sendIntent);

                    }
                });
        dialog.show();
    }

    /**
     * Walks the view tree recursively and gives every view that is not an EditText a touch
     * listener that hides the keyboard. The listener returns false, so the touch still reaches the
     * view's normal handling. Any OnTouchListener already set on those views is replaced. context
     * must be an AppCompatActivity, otherwise the cast throws ClassCastException.
     */
    public static void hideKeyboard(Context context, View view) {
        final AppCompatActivity activity = (AppCompatActivity) context;

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    tapToHideKeyBoard(activity, v);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboard(context, innerView);
            }
        }
    }

    /**
     * Any failure, for example a view without a window token, is swallowed, so a tap that cannot
     * hide the keyboard does nothing.
     */
    public static void tapToHideKeyBoard(AppCompatActivity activity, View v) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Same as tapToHideKeyBoard but accepts any Activity; setupUI uses this overload.
     */
    public static void hideKeyboard(Activity a, View v) {
        try {
            InputMethodManager inputManager = (InputMethodManager) a
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }

    }

    /**
     * When nothing has focus, getCurrentFocus() is null. The resulting NullPointerException is
     * swallowed, so the call does nothing.
     */
    public static void hideSoftKeyboard(AppCompatActivity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Same tree walk as hideKeyboard(Context, View) but needing only an Activity. The listener's
     * own v shadows the parameter, so the window token comes from the view actually touched.
     */
    public static void setupUI(Context a, View v) {

        final Activity activity = (Activity) a;

        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity, v);
                    return false;
                }
            });
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                setupUI(activity, innerView);
            }
        }
    }

    /**
     * matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so a trailing space makes
     * it false. A null email throws NullPointerException.
     */
    public static boolean validEmail(Context ctx, String email) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        return emailPattern.matcher(email).matches();
    }

    /**
     * Sizes the dialog to 80% of the display width, so a 1080 px wide display gives 864 px. The
     * cancel button is hidden and the dialog is not cancelable, so OK is the only way to close it.
     * c must be an AppCompatActivity.
     */
    public static void defaultdialog(Context c, String title, String msg) {
        final Dialog dialog = new Dialog(c);
        Display display = ((AppCompatActivity) c).getWindowManager().getDefaultDisplay();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(
                (display.getWidth() * 80) / 100,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        TextView oKayButton = (TextView) dialog.findViewById(R.id.dialogokay);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.dialogcancel);
        CustomTextView dialogTitle = (CustomTextView) dialog.findViewById(R.id.dialogtitle);
        CustomTextView dialogMsg = (CustomTextView) dialog.findViewById(R.id.dialogmessage);
        cancelButton.setVisibility(View.GONE);
        dialogMsg.setText(msg);
        dialogTitle.setText(title);

        oKayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The sign-out happens as soon as this is called, before the user taps OK. It resets GetSet,
     * clears "MeetDocPref", empties the static listing, message and trip lists, and sends the
     * sign-out request. The dialog goes into the shared static field, replacing any network dialog
     * stored there.
     */
    public static void disabledDialog(Context c, String msg) {
        dialog = new Dialog(c);
        Display display = ((AppCompatActivity) c).getWindowManager().getDefaultDisplay();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(
                (display.getWidth() * 80) / 100,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        TextView oKayButton = (TextView) dialog.findViewById(R.id.dialogokay);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.dialogcancel);
        CustomTextView dialogTitle = (CustomTextView) dialog.findViewById(R.id.dialogtitle);
        CustomTextView dialogMsg = (CustomTextView) dialog.findViewById(R.id.dialogmessage);
        SharedPreferences pref = c.getSharedPreferences("MeetDocPref",
                0);
        final SharedPreferences.Editor editor = pref.edit();

        cancelButton.setVisibility(View.GONE);
        dialogMsg.setText(msg);
        dialogTitle.setText(c.getString(R.string.alert));
        GetSet.reset();
        editor.clear();
        editor.commit();
        // These static lists belong to other screens; clearing them here stops the next user from
        // seeing the previous account's data held in memory.
        MyListings.listingAry.clear();
        MessageFragment.messageAry.clear();
        TripFragment.tripAry.clear();
        signOut(c);

        oKayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses whatever the static field holds at tap time, which is this dialog
                // unless another helper replaced it in between.
                MeetDocApplication.dialog.dismiss();
                ((Activity) c).finish();
                Intent sendIntent = new Intent(c, LoginActivity.class);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                c.startActivity(sendIntent);
            }
        });

        dialog.show();

    }

    /**
     * Posts the device's Android ID with type "logout" and language "en". The response and any
     * error are only logged, so the local sign-out in the callers goes ahead whatever the server
     * replies. It needs getInstance() to be non-null.
     */
    public static void signOut(final Context ctx){
        final String android_id = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.example/api/pushsignout", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response", "signout -" + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("SignoutError", "Error: " + error.getMessage());
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put(Constants.TAG_DEVICE_ID, android_id);

                params.put("type", "logout"
                );
                params.put("language", "en"
                );
                Log.e("signoutparam", "-" + params);
                return params;
            }

        };
        // A 20-second timeout with 0 retries, so the request is attempted once and is not resent
        // after a timeout.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance()
                .addToRequestQueue(jsonReq);

    }

    /**
     * The snackbar is built once with the first view and context passed and reused until a dismiss
     * call clears it. dismiss = true hides it and sets the field to null, so the next call
     * rebuilds it against the new view. When dismiss is false it is shown only if not already
     * visible, so repeated calls do not stack.
     */
    public static void showSnack(final Context context, View view, boolean dismiss) {
        if (snackbar == null){
            snackbar =  Snackbar.make(view, context.getString(R.string.network_failure), Snackbar.LENGTH_INDEFINITE)
                    .setAction(context.getString(R.string.settings).toUpperCase(),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    context.startActivity(intent);

                                }
                            });

            // snackbar_text is the message view, not the action button, so it is the message text
            // that turns white here.
            TextView snackbarActionTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarActionTextView.setTextColor(Color.WHITE);

        }
        if (dismiss){
            snackbar.dismiss();
            snackbar = null;
        } else {
            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
    }

    /**
     * Returns "" for null or empty input. Otherwise group 7 of the regex is the text after a
     * youtu.be/, v/, /u/w/, embed/ or watch? marker (skipping an optional "?v=") up to the next
     * '#', '&' or '?'. For a watch URL, that is the value of v. A result whose length is not 11 is
     * discarded. The dots in the pattern are unescaped, so they match any character.
     */
    public static String extractYoutubeId(String url)
    {
        if (TextUtils.isEmpty(url))
            return "";

        String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);

        String videoID = "";
        if(matcher.matches()){
            videoID = matcher.group(7);
            if(videoID == null || videoID.length() != 11){
                videoID = "";
            }
        } else {
            videoID = "";
        }
        // Used when the regex gives nothing usable: takes the text after the first "youtu.be/" as
        // the id.
        if (TextUtils.isEmpty(videoID) && url.contains("youtu.be/")) {
            videoID = url.split("youtu.be/")[1];
            if (videoID.contains("\\?")){
                videoID = videoID.split("\\?")[0];
            }
        }
        return videoID;

    }

    /**
     * Shows the toast at once and returns it, so the caller can cancel it early.
     */
    public static Toast normalToast(Context context, String message){
        Toast normalToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        normalToast.show();
        return normalToast;
    }

    /**
     * Converts a "HH:mm - HH:mm" range to 12-hour text, so "09:00 - 17:30" becomes "9:00 AM - 5:30
     * PM". Input without " - " returns "". A parse error prints a stack trace and returns "". Only
     * ParseException is caught, so a null time throws.
     */
    public static String convertToHours(String time) {
        String meridiemTime = "";
        try {
            String[] hr = time.split(" - ");
            SimpleDateFormat twentyFourHourFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat twelveHourFormat = new SimpleDateFormat("h:mm a");

            if (hr.length > 1) {
                Date dateFrom = twentyFourHourFormat.parse(hr[0]);
                Date dateTo = twentyFourHourFormat.parse(hr[1]);
                meridiemTime = twelveHourFormat.format(dateFrom) + " - " + twelveHourFormat.format(dateTo);
                // Markers are normalised to "AM" and "PM" whether the locale writes them as "am",
                // "pm", "a.m." or "p.m.".
                meridiemTime = meridiemTime.replace("am", "AM").replace("pm", "PM")
                        .replace("a.m.", "AM").replace("p.m.", "PM");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return meridiemTime;
    }


    /**
     * Parses hour-only 12-hour labels, so "9 AM - 5 PM" becomes "09:00 - 17:00". Minutes in the
     * input are not part of the "h a" pattern. Input without " - " makes hr[1] throw
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static String convertTo24Hours(String time){
        String twentyFourHourTime = "";
        try {
            // The labels carry the English AM/PM markers the time pickers write, so they are read,
            // and the hours sent, in English whatever the app's language.
            time = time.replace("AM", "am").replace("PM", "pm");
            String[] hr = time.split(" - ");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h a", Locale.ENGLISH);
            Date dateFrom = timeFormat.parse(hr[0]);
            Date dateTo = timeFormat.parse(hr[1]);
            twentyFourHourTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(dateFrom)
                    +" - "+ new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(dateTo);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return twentyFourHourTime;
    }

    /**
     * Builds the search filter map with the server's field names, such as search_key for location
     * and price_range for minPrice, and returns it in every case. Null arguments are stored as
     * null values.
     */
    public static HashMap<String, String> addSearchData(boolean storeData, String lat, String lon,
                           String location, String checkIn, String checkOut, String accommodates,
                                String minPrice, String bedrooms, String amenities, String roomType,
                                String bathrooms, String beds, String propertyType, String priceType) {
        Log.d(TAG, "addSearchData: "+ checkIn + checkOut);
        JSONArray sdata = new JSONArray();
        HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("search_key", location);
        tempMap.put("lat", lat);
        tempMap.put("lon", lon);
        tempMap.put("check_in", checkIn);
        tempMap.put("check_out", checkOut);
        tempMap.put("accommodates", accommodates);
        tempMap.put("price_range", minPrice);
        tempMap.put("bedrooms", bedrooms);
        tempMap.put("amenities", amenities);
        tempMap.put("room_type", roomType);
        tempMap.put("bathrooms", bathrooms);
        tempMap.put("beds", beds);
        tempMap.put("property_type", propertyType);
        tempMap.put("duration_type", priceType);

        if (storeData) {
            Log.v("sdata", "sdata=" + "");
            List<Object> sdataList = new ArrayList<>();
            try {
                if (sdata.length() >= 10) {
                    if (sdataList.contains(tempMap)) {
                        sdataList.remove(tempMap);
                        sdataList.add(tempMap);
                        JSONArray json = new JSONArray();
                        for (int i = 0; i < sdataList.size(); i++) {
                            json.put(toJSON(sdataList.get(i)));
                        }
                    } else {
                        sdataList.remove(0);
                        sdataList.add(tempMap);
                        JSONArray json = new JSONArray();
                        for (int i = 0; i < sdataList.size(); i++) {
                            json.put(toJSON(sdataList.get(i)));
                        }
                    }
                } else {
                    if (sdataList.contains(tempMap)) {
                        sdataList.remove(tempMap);
                        sdataList.add(tempMap);
                        JSONArray json = new JSONArray();
                        for (int i = 0; i < sdataList.size(); i++) {
                            json.put(toJSON(sdataList.get(i)));
                        }
                    } else {
                        sdata.put(toJSON(tempMap));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tempMap;
    }

    /**
     * Converts nested Maps recursively into JSONObjects. Every other value becomes its toString()
     * text, so {"a": 1} becomes {"a": "1"} and a List becomes its string form, not a JSONArray. A
     * null value throws NullPointerException.
     */
    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        } else {
            return object.toString();
        }
    }


    /**
     * Returns, in seconds, midnight GMT of the calendar day myDate falls on in the device's zone.
     * For example, an instant at 02:00 on day D in a UTC+05:30 zone (20:30 UTC on the day before)
     * gives midnight UTC of D, not of the previous day. Returns 0 if parsing fails.
     */
    public static long getGmtTimeStamp(Date myDate) {

        long timeStamp = 0;
        Date mDate;
        try {

            Calendar calendar = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            format.setTimeZone(timeZone);

            // Local calendar day re-read as a GMT date
            mDate = format.parse(dateFormat.format(myDate));

            // The GMT format-and-parse round trip that follows leaves the midnight value
            // unchanged; the local-day step above already decided the result.
            calendar.setTimeZone(timeZone);
            calendar.setTime(mDate);


            Date today = calendar.getTime();
            today = format.parse(format.format(today));

            // Milliseconds are divided down to seconds, so midnight UTC of the second epoch day
            // gives 86400.
            timeStamp = today.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * Returns, in seconds, local midnight of myDate's local day. In a UTC+05:30 zone this is 19800
     * seconds less than getGmtTimeStamp for the same date, because local midnight falls at 18:30
     * UTC the day before.
     */
    public static long getTimeStamp(Date myDate) {
        long timeStamp = 0;
        Date mDate;
        try {

            Calendar calendar = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy");

            mDate = dateFormat.parse(dateFormat.format(myDate));

            calendar.setTime(mDate);


            Date today = calendar.getTime();
            today = format.parse(format.format(today));

            timeStamp = today.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Maps a stored English phrase, compared case-insensitively, to its localized string resource.
     * The phrases are distinct, so at most one branch matches. Unknown text returns "", and a null
     * argument throws NullPointerException.
     */
    public static String getFrequency(Context con,String frquency) {
        Log.e("freqStr", "-" + frquency);
        String freqStr = "";
        if (frquency.equalsIgnoreCase("Once Daily")) {
            freqStr = con.getResources().getString(R.string.oncedaily);
        }
        if (frquency.equalsIgnoreCase("Twice Daily")) {
            freqStr = con.getResources().getString(R.string.twicedaily);
        }
        if (frquency.equalsIgnoreCase("Three times daily")) {
            freqStr = con.getResources().getString(R.string.threedaily);
        }
        if (frquency.equalsIgnoreCase("Four times daily")) {
            freqStr = con.getResources().getString(R.string.fourdaily);
        }
        if (frquency.equalsIgnoreCase("Alternate days")) {
            freqStr = con.getResources().getString(R.string.alterday);
        }
        if (frquency.equalsIgnoreCase("At bedtime")) {
            freqStr = con.getResources().getString(R.string.atbed);
        }
        if (frquency.equalsIgnoreCase("When the pain is severe")) {
            freqStr = con.getResources().getString(R.string.whenpain);
        }
        Log.e("retfreqStr", "-" + freqStr);

        return freqStr;
    }
    /**
     * Same lookup for meal-timing phrases; unmatched input returns "" and null throws
     * NullPointerException.
     */
    public static String getMedicalDirection(Context con,String medic) {

        String MedicStr = "";
        if (medic.equalsIgnoreCase("Before Breakfast")) {
            MedicStr = con.getResources().getString(R.string.bfrbreakfast);
        }
        if (medic.equalsIgnoreCase("After Breakfast")) {
            MedicStr = con.getResources().getString(R.string.aftbreakfast);
        }
        if (medic.equalsIgnoreCase("Before lunch")) {
            MedicStr = con.getResources().getString(R.string.bfrlunch);
        }
        if (medic.equalsIgnoreCase("After lunch")) {
            MedicStr = con.getResources().getString(R.string.aftlunch);
        }
        if (medic.equalsIgnoreCase("Before Dinner")) {
            MedicStr = con.getResources().getString(R.string.bfrdinner);
        }
        if (medic.equalsIgnoreCase("After Dinner")) {
            MedicStr = con.getResources().getString(R.string.aftdinner);
        }

        Log.e("medicalDir", "-" + MedicStr+" "+medic);

        return MedicStr;
    }

    /**
     * Lists every day from startDate to endDate inclusive, each as local midnight, so dates two
     * days apart give three entries and an end before the start gives an empty list. Parsing is
     * lenient, so "32-01-…" rolls into the next month. An unparseable date leaves date1 or date2
     * null after printing the stack trace, and setTime then throws NullPointerException.
     */
    public static List<Date> getDates(String startDate, String endDate) {
        TimeZone utc = TimeZone.getTimeZone("GMT");
        List<Date> dates = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

        Date date1 = null;
        Date date2 = null;

        try {
            date1 = formatter.parse(startDate);
            date2 = formatter.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        while (!cal1.after(cal2)) {
            try {
                // cal1 is advanced only after the day has been added, so the start day is
                // included.
                dates.add(format.parse(format.format(cal1.getTime())));
                cal1.add(Calendar.DATE, 1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        Log.d(TAG, "getDates: "+dates);

        return dates;
    }

    /**
     * context must be a UserMainActivity. Besides swapping in a new HomeFragment, it checks the
     * home item on the activity's static bottomNav so the tab bar matches.
     */
    public static void switchToHomeUser(Context context){
        HomeFragment nextFrag = new HomeFragment();
        ((UserMainActivity)context).switchContent(nextFrag);
        UserMainActivity.bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
    }

    /**
     * context must be a DoctorMainActivity. It shows a new DashBoard and checks the inboxTabItem
     * entry on the static bottomNav.
     */
    public static void switchToHomeDoctor(Context context){
        DashBoard nextFrag = new DashBoard();
        ((DoctorMainActivity)context).switchContent(nextFrag);
        DoctorMainActivity.bottomNav.getMenu().findItem(R.id.inboxTabItem).setChecked(true);
    }

    /**
     * Reads the process default locale, not the given context's configuration, and treats only the
     * language code "ar" as right-to-left.
     */
    public static boolean isRTL(Context context){
        Locale lang = Locale.getDefault();
        return lang.getLanguage().equals("ar");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {

    }


    /**
     * Returns a dialog that is neither shown nor cancelable, so the caller must call show() and
     * later dismiss() itself. The Poppins font is loaded from assets on every call.
     */
    public static Dialog showProgressBar(Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogViews = inflater.inflate( R.layout.progress_bar_lay, null);
        TextView loadingTextView = dialogViews.findViewById(R.id.loadingText);
        loadingTextView.setText(message);
        loadingTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "poppins_regular.otf"));
        builder.setView( dialogViews );
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * A "user" type gets the doctor placeholder; "doctor" and any other value get the men
     * placeholder. A null type throws NullPointerException.
     */
    public static int getMessageuserPlaceholder(String type) {
        if (type.equalsIgnoreCase("user")) {
            return R.drawable.doctorplaceholder;
        } else if (type.equalsIgnoreCase("doctor")) {
            return R.drawable.menplaceholder;
        } else {
            return R.drawable.menplaceholder;
        }
    }

    /**
     * key selects the vocabulary: duration_type, status or the list-status key. Keys are compared
     * case-sensitively, values case-insensitively. A known value returns its localized string; any
     * other value, or an unknown key, returns the input unchanged, for example "pernight" under
     * duration_type gives the per-night string.
     */
    public static String translateString(Context context, String string, String key){
        if (key.equals("duration_type")){
            if (string.equalsIgnoreCase("perhour")){
                return context.getString(R.string.per_hour);
            } else if (string.equalsIgnoreCase("pernight")){
                return context.getString(R.string.per_night);
            } else {
                return string;
            }

        }else if(key.equals("status")){
            if (string.equalsIgnoreCase("Inquiry")){
                return context.getString(R.string.inquiry);
            } else if (string.equalsIgnoreCase("Requested")){
                return context.getString(R.string.requested);
            } else if (string.equalsIgnoreCase("Accepted")){
                return context.getString(R.string.accepted);
            } else if (string.equalsIgnoreCase("Declined")){
                return context.getString(R.string.declined);
            } else if (string.equalsIgnoreCase("Not Available")){
                return context.getString(R.string.not_available);
            } else if (string.equalsIgnoreCase("Claimed")){
                return context.getString(R.string.claimed);
            } else if (string.equalsIgnoreCase("Refunded")){
                return context.getString(R.string.refunded);
            } else if (string.equalsIgnoreCase("Expired")){
                return context.getString(R.string.expired);
            } else if (string.equalsIgnoreCase("Blocked")){
                return context.getString(R.string.blocked);
            } else {
                return string;
            }
        }else if(key.equals(Constants.TAG_LIST_STATUS)) {
            if (string.equalsIgnoreCase("Completed")) {
                return context.getString(R.string.completed);
            } else if (string.equalsIgnoreCase("Incomplete")) {
                return context.getString(R.string.incomplete);
            } else {
                return string;
            }
        }else {
            return string;

        }
    }

    /**
     * Disables the view at once and enables it again after 1000 ms, so a second tap within that
     * second is ignored.
     */
    public  static void preventMultipleClick(View clickView){
        clickView.setEnabled(false);
        clickView.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickView.setEnabled(true);
            }
        }, 1000);

    }

    /**
     * setFilters replaces the whole filter array, so a filter set earlier, such as EMOJI_FILTER,
     * is dropped in favour of the length limit alone.
     */
    public static void  setMaxCharacter(EditText editText ,int maxCharacters){
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCharacters) });
    }

    /**
     * Wires the network dialog's buttons again on each broadcast, replacing earlier listeners,
     * then shows it. A NullPointerException (for example, when the shared dialog has been set to
     * null) or a BadTokenException (when the dialog's activity window is gone) is printed instead
     * of crashing the receiver.
     */
    private static void networkError(Dialog dialog, final Context ctx) {
        try {
            TextView button = (TextView) dialog.findViewById(R.id.alert_button);
            TextView cancel = (TextView) dialog.findViewById(R.id.alert_cancel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MeetDocApplication.dialog != null) {
                        MeetDocApplication.dialog.cancel();
                    }
                    // After this, the next network dialog comes from a later registerReceiver
                    // call. A broadcast that arrives before then passes null and ends in the
                    // NullPointerException branch below.
                    MeetDocApplication.dialog = null;
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // Uses the ctx captured when the receiver was first built.
                    ctx.startActivity(intent);

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MeetDocApplication.dialog != null) {
                        MeetDocApplication.dialog.cancel();
                    }
                    // Cancel only closes the dialog; the receiver stays registered, so a later
                    // loss of connection can show a new network dialog once registerReceiver has
                    // run again.
                    MeetDocApplication.dialog = null;
                }
            });

            Log.v(TAG, "show=" + dialog.isShowing());

            // Showing a dialog that is already visible is harmless, so repeated broadcasts do not
            // stack copies.
            dialog.show();

        } catch(NullPointerException e) {

            e.printStackTrace();
        } catch(WindowManager.BadTokenException e) {

            e.printStackTrace();
        } catch(Exception e) {

            e.printStackTrace();
        }
    }
}
