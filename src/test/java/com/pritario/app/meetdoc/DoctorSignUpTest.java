/*
 * Robolectric tests for the two-step doctor sign-up from the login screen. They cover language,
 * speciality and hospital pickers, document uploads and the order in which missing fields are
 * reported. Pickers are opened for a result, followed with child, and handed back with back once
 * they finish. Uploads answer the file-picker request directly. The static selection lists these
 * screens share are cleared before every test.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.TestAccounts.back;
import static com.pritario.app.meetdoc.TestAccounts.text;
import static com.pritario.app.meetdoc.TestAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DoctorSignUpTest {

    @Before
    public void reset() {
        GetSet.reset();
        DoctorDetailSignup.specialityArray.clear();
        AddHospital.specialityArray.clear();
        LanguageListActivity.languagearray.clear();
        LanguageListActivity.languageIdarray.clear();
        InsuranceListActivity.insuranceArray.clear();
        // Storage write permission is granted up front, so uploads never stop on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ------------------------------------------------------------------ screens

    /** The activity the given one started for a result, started as the system would. */
    static Activity child(Activity parent) {
        // Peeking asserts that a start-for-result is pending without consuming it. follow then
        // starts that activity.
        assertNotNull(shadowOf(parent).peekNextStartedActivityForResult());
        return Screens.follow(parent);
    }

    static void tapRow(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Waits until the row at that adapter position is bound. A position that never gets laid
        // out fails the await.
        assertTrue(Screens.await(() -> rv.findViewHolderForAdapterPosition(position) != null));
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.listlayout).performClick();
    }

    static int count(Activity a, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(recyclerId)).getAdapter();
        // Returns 0 while no adapter is set, so an upload list that has not been filled yet still
        // gives a starting count.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Answers the file picker the activity started with the given file, as FilePickerActivity does. */
    static void pick(Activity from, String path) {
        // Answers the request itself. It checks that the request targets droidninja's
        // FilePickerActivity, then returns RESULT_OK with a one-path string list stored under the
        // key the request named in "result_key".
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals("droidninja.filepicker.FilePickerActivity", started.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(started.intent.getStringExtra("result_key"), paths));
    }

    /** Uploads one picked image through the given upload area and waits for the list to show it. */
    static void upload(Activity screen, int area, int list) throws Exception {
        // The count is taken first so the wait can demand exactly one new item, for example 0
        // before and 1 after.
        int before = count(screen, list);
        screen.findViewById(area).performClick();
        // The certificate area first opens a dialog to choose between images and files. The images
        // option leads to the file picker.
        if (area == R.id.certifylay) {
            ShadowDialog.getLatestDialog().findViewById(R.id.images).performClick();
        }
        pick(screen, TestAccounts.png().getAbsolutePath());
        assertTrue(Screens.await(() -> count(screen, list) == before + 1));
    }

    static String email() {
        // nanoTime makes every address new, so the server accepts each sign-up as a fresh account.
        return "doctor" + System.nanoTime() + "@example.com";
    }

    /** From the login screen to the second step with the first step filled in. */
    static DoctorDetailSignup secondStep(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.doctorSignupTxt).performClick();
        DoctorSignUpActivity first = (DoctorSignUpActivity) Screens.follow(login);
        // The first step loads three languages into its static languagedetails list. The form is
        // filled only after they arrive.
        assertTrue(Screens.await(() -> DoctorSignUpActivity.languagedetails.size() == 3));
        type(first, R.id.first_name, "Robin");
        type(first, R.id.last_name, "Carter");
        type(first, R.id.signupEmail, email);
        type(first, R.id.signupPassword, "secret1");
        type(first, R.id.confirm_pass, "secret1");
        type(first, R.id.phone, "+15550199");
        first.findViewById(R.id.male).performClick();
        first.findViewById(R.id.signupText).performClick();
        return (DoctorDetailSignup) Screens.follow(first);
    }

    static void pickLanguages(DoctorDetailSignup detail, int... rows) {
        detail.findViewById(R.id.language).performClick();
        Activity languages = child(detail);
        // Taps toggle rows. For example, rows 0, 1, 0 select row 0, select row 1, then deselect
        // row 0, leaving only row 1.
        for (int row : rows) {
            tapRow(languages, row);
        }
        // Apply ends the picker, and back hands its selection to the second step.
        languages.findViewById(R.id.apply).performClick();
        back(detail, languages);
    }

    /** Picks the first hospital in the list and its first location. */
    static void pickHospital(DoctorDetailSignup detail) {
        detail.findViewById(R.id.hospital).performClick();
        Activity hospitals = child(detail);
        tapRow(hospitals, 0);
        // Tapping a hospital row opens a location picker, started for a result from the hospital
        // list.
        Activity locations = child(hospitals);
        tapRow(locations, 0);
        back(hospitals, locations);
        hospitals.findViewById(R.id.apply).performClick();
        back(detail, hospitals);
    }

    static void pickFirstRow(Activity screen, int field) {
        screen.findViewById(field).performClick();
        Activity list = child(screen);
        tapRow(list, 0);
        list.findViewById(R.id.apply).performClick();
        back(screen, list);
    }

    /** Signs a new doctor up through both steps and returns the second once the server has answered. */
    static DoctorDetailSignup signUp(String email) throws Exception {
        // Fills every field that the second step checks, including one upload of each kind.
        // Finishing is taken to mean the server accepted the sign-up.
        DoctorDetailSignup detail = secondStep(email);
        pickLanguages(detail, 0, 1);
        type(detail, R.id.register_no, "REG-77");
        upload(detail, R.id.profileimagelay, R.id.profileimagelist);
        upload(detail, R.id.certifylay, R.id.certifyupload_list);
        upload(detail, R.id.portlay, R.id.portupload_list);
        pickFirstRow(detail, R.id.speciality);
        type(detail, R.id.skill, "Cardiac care");
        type(detail, R.id.bio_des, "Twenty years of practice.");
        pickHospital(detail);
        detail.findViewById(R.id.signupTxt).performClick();
        assertTrue(Screens.await(detail::isFinishing));
        return detail;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void doctorSignsUpWithDocumentsLanguagesAndHospital() throws Exception {
        String email = email();
        signUp(email);
        assertEquals("Signed up. Your account is ready; please log in", ShadowToast.getTextOfLatestToast());
        // The first step, reached through its static doctorsignupact reference, must have finished
        // too.
        assertTrue(DoctorSignUpActivity.doctorsignupact.isFinishing());
        // The shared language selection must be empty once sign-up completes.
        assertTrue(LanguageListActivity.languagearray.isEmpty());
        // The account the server now holds logs in as a doctor.
        assertEquals("doctor", Screens.post("login", "email", email, "password", "secret1").getJSONObject("result").getString("user_type"));
    }

    @Test
    public void languagesAreKeptOnlyWhenApplied() throws Exception {
        DoctorDetailSignup detail = secondStep(email());
        // Rows 0, 1, 0 leave only row 1 selected, which shows as French and is stored as id [2].
        pickLanguages(detail, 0, 1, 0);
        assertEquals("French", text(detail, R.id.language));

        detail.findViewById(R.id.language).performClick();
        Activity languages = child(detail);
        tapRow(languages, 2);
        // Leaving with back instead of apply must discard the tap on row 2, so the label and the
        // id list stay the same.
        languages.onBackPressed();
        back(detail, languages);
        assertEquals("French", text(detail, R.id.language));
        assertEquals("[2]", LanguageListActivity.languageIdarray.toString());
    }

    @Test
    public void hospitalNeedsALocationBeforeItIsApplied() throws Exception {
        DoctorDetailSignup detail = secondStep(email());
        detail.findViewById(R.id.hospital).performClick();
        Activity hospitals = child(detail);
        // Row 1 has no location chosen yet. Apply is refused with the choose-location toast and
        // the list stays open.
        tapRow(hospitals, 1);
        hospitals.findViewById(R.id.apply).performClick();
        assertFalse(hospitals.isFinishing());
        assertEquals(detail.getString(R.string.choosehoslocat), ShadowToast.getTextOfLatestToast());

        Activity locations = child(hospitals);
        tapRow(locations, 0);
        back(hospitals, locations);
        hospitals.findViewById(R.id.apply).performClick();
        back(detail, hospitals);
        // Riverside Clinic is the hospital in row 1.
        assertEquals("Riverside Clinic", text(detail, R.id.hospital));
        assertFalse(text(detail, R.id.location).isEmpty());
    }

    @Test
    public void doctorAddsAHospitalWithLocationAndLogo() throws Exception {
        DoctorDetailSignup detail = secondStep(email());
        detail.findViewById(R.id.hospital).performClick();
        Activity hospitals = child(detail);
        // A nanoTime value modulo 100000 keeps the new name short but unlikely to repeat. It is
        // typed into the search before adding a hospital.
        String name = "Lakeside " + System.nanoTime() % 100000;
        Screens.run(500);
        type(hospitals, R.id.search, name);
        hospitals.findViewById(R.id.addhospital).performClick();
        AddHospital add = (AddHospital) child(hospitals);

        // Tapping done with an empty form must show the fill-fields toast.
        add.findViewById(R.id.doneTxt).performClick();
        assertEquals(add.getString(R.string.fillFields), ShadowToast.getTextOfLatestToast());
        type(add, R.id.hospital, name);
        type(add, R.id.hospital_des, "A small lakeside clinic.");
        add.findViewById(R.id.locationtxt).performClick();
        ChooseLocation where = (ChooseLocation) child(add);
        // No geocoder on this device: the place is looked up on the web geocode service
        ShadowGeocoder.setIsPresent(false);
        type(where, R.id.searchEdit, "Springfield");
        where.findViewById(R.id.searchBtn).performClick();
        ListView places = where.findViewById(R.id.resultList);
        assertTrue(Screens.await(() -> places.getAdapter().getCount() > 0));
        // Clicks the first result using a view built for position 0.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        where.findViewById(R.id.confirm).performClick();
        back(add, where);
        pickFirstRow(add, R.id.speciality);
        pickFirstRow(add, R.id.insurance);
        upload(add, R.id.logolay, R.id.logoupload_list);
        add.findViewById(R.id.doneTxt).performClick();
        assertTrue(Screens.await(add::isFinishing));
        back(hospitals, add);
        back(detail, hospitals);

        assertEquals(name, text(detail, R.id.hospital));
        // The profile's location must be the same text the add screen showed for the chosen place.
        assertEquals(text(add, R.id.locationtxt), text(detail, R.id.location));
        assertFalse(text(detail, R.id.location).isEmpty());
    }

    @Test
    public void signUpStopsAtTheFirstMissingField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.doctorSignupTxt).performClick();
        DoctorSignUpActivity first = (DoctorSignUpActivity) Screens.follow(login);
        type(first, R.id.first_name, "Robin");
        type(first, R.id.last_name, "Carter");
        type(first, R.id.signupEmail, email());
        type(first, R.id.signupPassword, "secret1");
        // The passwords differ, so the first step must show the mismatch toast and start nothing.
        type(first, R.id.confirm_pass, "secret2");
        first.findViewById(R.id.signupText).performClick();
        assertEquals(first.getString(R.string.passwordmismatch), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).getNextStartedActivity() == null);

        DoctorDetailSignup detail = secondStep(email());
        // With nothing filled, languages are reported first. Once languages and a registration
        // number are given, the missing profile image comes next and the screen stays open.
        detail.findViewById(R.id.signupTxt).performClick();
        assertEquals(detail.getString(R.string.choose_lang), ShadowToast.getTextOfLatestToast());
        pickLanguages(detail, 0);
        type(detail, R.id.register_no, "REG-1");
        detail.findViewById(R.id.signupTxt).performClick();
        assertEquals("Please upload profile image", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aFailedUploadAddsNothing() throws Exception {
        DoctorDetailSignup detail = secondStep(email());
        detail.findViewById(R.id.certifylay).performClick();
        // The files option starts a system chooser instead of the file picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.files).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with a newly created empty temp file. The test expects the "No image
        // was sent" toast and an upload list that stays empty.
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("pick", ".png"))));

        assertTrue(Screens.await(() -> "No image was sent".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, count(detail, R.id.certifyupload_list));
    }
}
