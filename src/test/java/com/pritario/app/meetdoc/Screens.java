package com.pritario.app.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** Drives screens as the app hands them on: Volley answers land on the main looper from other threads. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, 20000);
    }

    /** Runs the main looper for the given time, letting answers land. */
    public static void run(long millis) {
        await(() -> false, millis);
    }

    private static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Where a person sees the view in the window: its rect when it is shown wholly inside the window, else null. */
    public static Rect onScreen(View view) {
        Rect seen = new Rect();
        boolean whole = view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
        return whole ? seen : null;
    }

    /** The drawable resource an image view shows. */
    public static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Taps the view as a person can: only where it lies wholly inside the window. */
    public static void tap(View view) {
        if (onScreen(view) == null) {
            throw new AssertionError("not wholly in the window: " + view);
        }
        view.performClick();
    }

    /** Opens a screen while every request fails, as when the network drops, until its wait is over. */
    public static <T> T whileRequestsFail(Supplier<T> open, Predicate<T> waitOver) throws Exception {
        SSLSocketFactory up = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
        try {
            T screen = open.get();
            await(() -> waitOver.test(screen));
            return screen;
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(up);
        }
    }

    /** On a slow network: the step runs before the answers that it leaves behind land. */
    public static void answersLandAfter(Runnable step) {
        RequestQueue slow = MeetDocApplication.getInstance().getRequestQueue();
        slow.stop();
        step.run();
        run(1500);
        slow.start();
        run(1500);
    }

    /** POSTs form fields (name, value, ...) to the stand-in server's /api/name, as the app does, and returns the reply. */
    public static JSONObject post(String name, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/api/" + name).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
