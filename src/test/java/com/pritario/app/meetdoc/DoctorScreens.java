/*
 * Shared steps for the find-a-doctor tests. These steps take the patient from the home activity to
 * a speciality's doctor list, tap rows, follow the activities started along the way and pass
 * picker results back. The home controller is kept in a static field so later steps can bring home
 * back to the front; home must run before returnHome.
 */
package com.pritario.app.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Steps shared by the find-a-doctor tests: the patient's home, a speciality's doctor list and its rows. */
final class DoctorScreens {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private DoctorScreens() {
    }

    /**
     * Null until home has been called. It is replaced on every later call.
     */
    private static ActivityController<UserMainActivity> home;

    /** Brings the home activity back to the front, as when a screen it started finishes. */
    static void returnHome() {
        // Pausing and then resuming replays the lifecycle callbacks, so the home runs its
        // resume-time code again.
        home.pause().resume();
    }

    /** Clears the static state these screens share. */
    static void reset() {
        // Tests share one process, so these static flags and lists keep their values from one test
        // to the next. A leftover filter flag or language selection would change what the next
        // test sees.
        GetSet.reset();
        Constants.searchData.clear();
        SearchDoctors.fromSearch = false;
        FilterActivity.isFilter = false;
        FilterActivity.isReset = false;
        DoctorDetailsActivity.isLikeChange = false;
        LanguageListActivity.languageIdarray.clear();
        LanguageListActivity.languagearray.clear();
        InsuranceListActivity.insuranceArray.clear();
        SubPlanActivity.subplanarray.clear();
        AddHospital.specialityArray.clear();
    }

    /** The patient's home with its speciality grid loaded; logs in as the given user first unless null. */
    static UserMainActivity home(String userId) {
        if (userId != null) {
            // The session is stored with type "user" before the activity is built, so the home
            // starts already logged in.
            TestAccounts.session(userId, "user");
        }
        home = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity main = home.get();
        // The await's result is ignored here. A grid without Cardiology only fails in a later
        // step.
        Screens.await(() -> Screens.texts(main).contains("Cardiology"));
        return main;
    }

    /** Taps the named speciality on the home grid and waits for its doctor list. */
    static SearchDoctors openSpeciality(UserMainActivity main, String name) {
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Only laid-out cells are searched. If no cell matches, nothing is clicked and the
        // fragment below is whatever already sits in content_frame.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.name);
            if (name.contentEquals(cell.getText())) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        // The doctor list is a fragment placed in content_frame of the same activity, not a new
        // activity.
        SearchDoctors doctors = (SearchDoctors) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Screens.await(() -> doctors.loading.getVisibility() == View.GONE);
        return doctors;
    }

    /** Waits for the doctor's row in the list and taps it, which asks for the doctor's profile. */
    static void tapDoctor(SearchDoctors doctors, String name) {
        if (!Screens.await(() -> row(doctors.recyclerView, name) != null)) {
            throw new AssertionError(name + " not listed");
        }
        Screens.run(300); // lets a pending layout pass bind the rows' positions
        // The row is looked up again after the layout pass instead of reusing the view found by
        // the wait.
        row(doctors.recyclerView, name).findViewById(R.id.doctor_itemsecond).performClick();
    }

    /** Starts the activity the given one asked for, keeping its controller to pause and resume it. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        // Takes the next started intent and consumes it. It throws AssertionError if a different
        // activity was started, and NullPointerException if none was.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Taps the row of a picker list showing the given text. */
    static void tapRow(Activity picker, String text) {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Picker rows carry their label in languagetext and take taps on listlayout.
            TextView label = list.getChildAt(i).findViewById(R.id.languagetext);
            if (text.contentEquals(label.getText())) {
                list.getChildAt(i).findViewById(R.id.listlayout).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** Hands the result the picker finished with to the activity that started it for a result. */
    static void deliver(Activity caller, Activity picker) {
        // Pairs the caller's pending start-for-result with the picker's result code and intent, so
        // the caller's onActivityResult runs with them.
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The visible row of the doctor list showing that doctor's name, or null. */
    static View row(RecyclerView list, String doctorName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.doc_name);
            // The null check skips rows that have no doc_name view.
            if (name != null && doctorName.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
