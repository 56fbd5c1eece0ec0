/*
 * Robolectric test in which a newly logged-in patient reports a doctor and then undoes the report.
 * It checks both the screens and the server's record. The profile's controller is kept so that
 * pausing and resuming it can show the changed report state. reportOnDana asks the server
 * directly: the report id is non-empty after reporting and empty after undoing.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorReportTest {

    @Before
    public void reset() {
        DoctorScreens.reset();
    }

    private static String reportOnDana(String patient) throws Exception {
        // Posts to doctordetails for this patient and doctor id 102, the profile the test opens,
        // and reads result.report_id.
        return Screens.post("doctordetails", "user_id", patient, "doctor_id", "102").getJSONObject("result").getString("report_id");
    }

    @Test
    public void aPatientReportsADoctorAndUndoesIt() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        UserMainActivity main = DoctorScreens.home(patient);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        DoctorScreens.tapDoctor(doctors, "Dana Doctor");
        // DoctorScreens.start returns the controller, which is needed later to pause and resume
        // the profile.
        ActivityController<DoctorDetailsActivity> profile = DoctorScreens.start(main, DoctorDetailsActivity.class);
        DoctorDetailsActivity details = profile.get();
        assertTrue(Screens.await(() -> "Report".contentEquals(details.reporttxt.getText())));

        details.reportlay.performClick();
        ReportActivity report = DoctorScreens.start(details, ReportActivity.class).get();
        RecyclerView reasons = report.findViewById(R.id.reportList);
        assertTrue(Screens.await(() -> Screens.texts(report).contains("Fake profile")));
        // Tapping next before choosing a reason must show the please-select toast and leave the
        // screen open.
        report.findViewById(R.id.nextLay).performClick();
        assertEquals(report.getString(R.string.please_select_any_one), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        // Only rows that are currently laid out are searched. The row labelled Fake profile is
        // tapped on its mainLay.
        for (int i = 0; i < reasons.getChildCount(); i++) {
            if ("Fake profile".contentEquals(((TextView) reasons.getChildAt(i).findViewById(R.id.typeName)).getText())) {
                reasons.getChildAt(i).findViewById(R.id.mainLay).performClick();
            }
        }
        Screens.run(1100);
        report.findViewById(R.id.nextLay).performClick();
        assertTrue(Screens.await(report::isFinishing));
        assertEquals("Reported successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(reportOnDana(patient).isEmpty());

        // The profile shows Undo only after this pause and resume, so its report state is
        // refreshed on resume rather than when the report screen closes.
        profile.pause().resume();
        assertTrue(Screens.await(() -> "Undo".contentEquals(details.reporttxt.getText())));
        Screens.run(1100);
        details.reportlay.performClick();
        // Undoing asks for confirmation in an AlertDialog. The positive button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> "Report".contentEquals(details.reporttxt.getText())));
        assertTrue(reportOnDana(patient).isEmpty());
    }
}
