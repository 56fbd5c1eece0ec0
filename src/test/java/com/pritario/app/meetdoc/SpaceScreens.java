package com.pritario.app.meetdoc;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

/** Drives the spaces screens as a guest renting a space does, and reads the stand-in server's state. */
final class SpaceScreens {
    private SpaceScreens() {
    }

    /** Logged in as the app keeps it: GetSet and the saved preferences ProceedToPay checks. */
    static void signIn(String userId) {
        GetSet.setLogged(true);
        GetSet.setUserId(userId);
        GetSet.setUserType("user");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MeetDocPref", 0).edit().putBoolean("isLogged", true)
                .putString("user_id", userId).putString("user_type", "user").commit();
    }

    static String newGuest() throws Exception {
        return post("usersignup", "email", "space" + System.nanoTime() + "@example.com", "password", "secret1",
                "first_name", "Gus", "last_name", "Guest").getJSONObject("result").getString("user_id");
    }

    /** POSTs form fields (name, value, ...) to /api/name and returns the reply. */
    static JSONObject post(String name, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL("https://api.example/api/" + name).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Opens a space's page as the search list does and waits for it and the user's verified email to load. */
    static PlaceDetail openSpace(String listId) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PlaceDetail.class).putExtra("list_id", listId);
        PlaceDetail detail = Robolectric.buildActivity(PlaceDetail.class, in).setup().get();
        assertTrue(Screens.await(() -> detail.findViewById(R.id.mainLay).isShown() && "true".equals(Constants.EMAIL_VERIFIED)));
        Screens.run(500);
        return detail;
    }

    /** Taps the day's cell in the open calendar dialog. */
    static void pick(CaldroidFragment calendar, Date day) {
        GridView grid = calendar.getDialog().findViewById(com.caldroid.R.id.caldroid_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (day.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Screens.run(200);
                return;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /** The first given weekday of next month, plus some days, at local midnight as the calendar shows it. */
    static Date nextMonth(int weekday, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DATE, 1);
        }
        c.add(Calendar.DATE, plusDays);
        return c.getTime();
    }
}
