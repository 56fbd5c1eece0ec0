package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DoctorSignUpTest {

    @Before
    public void reset() {
        GetSet.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void explore() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.doctorSignupTxt).performClick();
        DoctorSignUpActivity first = (DoctorSignUpActivity) Screens.follow(login);
        Screens.await(() -> DoctorSignUpActivity.languagedetails.size() > 0);
        System.out.println("LANGS " + DoctorSignUpActivity.languagedetails);
        type(first, R.id.first_name, "Robin");
        type(first, R.id.last_name, "Carter");
        type(first, R.id.signupEmail, "robin" + System.nanoTime() + "@example.com");
        type(first, R.id.signupPassword, "secret1");
        type(first, R.id.confirm_pass, "secret1");
        type(first, R.id.phone, "+15550199");
        first.findViewById(R.id.male).performClick();
        first.findViewById(R.id.signupText).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        DoctorDetailSignup detail = (DoctorDetailSignup) Screens.follow(first);
        System.out.println("TEXTS " + Screens.texts(detail));

        detail.findViewById(R.id.profileimagelay).performClick();
        pick(detail, image());
        Screens.await(() -> ((RecyclerView) detail.findViewById(R.id.profileimagelist)).getAdapter().getItemCount() > 0);
        System.out.println("PROFILE " + ((RecyclerView) detail.findViewById(R.id.profileimagelist)).getAdapter().getItemCount());
        detail.findViewById(R.id.certifylay).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.images).performClick();
        pick(detail, image());
        Screens.await(() -> ((RecyclerView) detail.findViewById(R.id.certifyupload_list)).getAdapter() != null);
        detail.findViewById(R.id.portlay).performClick();
        pick(detail, image());
        Screens.await(() -> ((RecyclerView) detail.findViewById(R.id.portupload_list)).getAdapter().getItemCount() > 0);
        Screens.run(500);
        System.out.println("TEXTS2 " + Screens.texts(detail));

        detail.findViewById(R.id.language).performClick();
        Activity lang = child(detail);
        RecyclerView rv = lang.findViewById(R.id.recyclerView);
        System.out.println("LANGROWS " + rv.getChildCount() + " " + Screens.texts(lang));
        rv.getChildAt(0).findViewById(R.id.listlayout).performClick();
        rv.getChildAt(1).findViewById(R.id.listlayout).performClick();
        lang.findViewById(R.id.apply).performClick();
        back(detail, lang);
        System.out.println("LANGTXT " + ((android.widget.TextView) detail.findViewById(R.id.language)).getText());

        detail.findViewById(R.id.speciality).performClick();
        Activity spec = child(detail);
        Screens.run(2000);
        RecyclerView srv = spec.findViewById(R.id.recyclerView);
        System.out.println("SPECROWS " + srv.getChildCount() + " " + Screens.texts(spec));
        srv.getChildAt(0).findViewById(R.id.listlayout).performClick();
        spec.findViewById(R.id.apply).performClick();
        back(detail, spec);

        detail.findViewById(R.id.hospital).performClick();
        Activity hos = child(detail);
        Screens.run(2000);
        RecyclerView hrv = hos.findViewById(R.id.recyclerView);
        System.out.println("HOSROWS " + hrv.getChildCount() + " " + Screens.texts(hos));
        hrv.getChildAt(0).findViewById(R.id.listlayout).performClick();
        Activity loc = child(hos);
        RecyclerView lrv = loc.findViewById(R.id.recyclerView);
        System.out.println("LOCROWS " + lrv.getChildCount() + " " + Screens.texts(loc));
        lrv.getChildAt(0).findViewById(R.id.listlayout).performClick();
        back(hos, loc);
        hos.findViewById(R.id.apply).performClick();
        back(detail, hos);
        type(detail, R.id.register_no, "REG-77");
        type(detail, R.id.skill, "Cardiac care");
        type(detail, R.id.bio_des, "Twenty years of practice.");
        System.out.println("TEXTS3 " + Screens.texts(detail));
        detail.findViewById(R.id.signupTxt).performClick();
        Screens.await(() -> detail.isFinishing());
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + detail.isFinishing() + first.isFinishing());
    }

    static Activity child(Activity parent) {
        ShadowActivity.IntentForResult next = shadowOf(parent).peekNextStartedActivityForResult();
        assertNotNull(next);
        return Screens.follow(parent);
    }

    /** Hands a finished child's result back to its parent, as the system does. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A small PNG file, as the system picker would hand over. */
    static String image() throws Exception {
        File f = File.createTempFile("pick", ".png");
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png);
        }
        return f.getAbsolutePath();
    }

    /** Answers the file picker the activity started with the given file, as FilePickerActivity does. */
    static void pick(Activity from, String path) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        String key = started.intent.getStringExtra("result_key");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(key, paths));
    }
}
