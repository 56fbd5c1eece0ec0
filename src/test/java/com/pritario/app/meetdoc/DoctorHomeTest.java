package com.pritario.app.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoctorHomeTest {

    @Before
    public void reset() {
        GetSet.reset();
    }

    static Activity home(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0).edit()
                .putBoolean("isLogged", true).putString("user_type", "doctor").putString("user_id", id).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.run(1500);
        return Screens.follow(splash);
    }

    static org.json.JSONObject post(String path, String... kv) throws Exception {
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL("https://api.example/api/" + path).openConnection();
        c.setDoOutput(true);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    static String newDoctor() throws Exception {
        return post("doctorsignup", "email", "doc" + System.nanoTime() + "@example.com", "password", "secret1", "first_name", "Sam",
                "last_name", "Lee", "hospital_id", "1").getJSONObject("result").getString("user_id");
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Activity home = home(newDoctor());
        Screens.run(2000);
        System.out.println("TEXTS " + Screens.texts(home));
        home.findViewById(R.id.activate).performClick();
        Activity pay = Screens.follow(home);
        Screens.run(2000);
        System.out.println("TEXTS " + Screens.texts(pay));
        pay.findViewById(R.id.selectCountry).performClick();
        Screens.run(500);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView rv = d.findViewById(R.id.recyclerView);
        System.out.println("ROWS " + rv.getChildCount() + " " + rv.getAdapter().getItemCount() + " " + rv.getHeight() + " " + rv.isShown() + " " + d.isShowing());
        rv.getChildAt(0).findViewById(R.id.mainLay).performClick();
        System.out.println("TEXTS " + Screens.texts(pay));
        pay.findViewById(R.id.identityFront).performClick();
        android.content.Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(new java.io.File(DoctorSignUpTest.image()))));
        Screens.await(() -> !((android.widget.TextView) pay.findViewById(R.id.identityFrontFile)).getText().toString().equals(pay.getString(R.string.nofile_selected)));
        System.out.println("TEXTS " + Screens.texts(pay));
        pay.findViewById(R.id.submit).performClick();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
