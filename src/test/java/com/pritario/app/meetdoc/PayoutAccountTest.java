/*
 * Drives StripeHostAccount, the form where a doctor sets up the payout account, from a fresh
 * doctor to a stored pending account. It also checks the order fields are asked for, the IBAN
 * layout and the locked view of a verified account. open sets only GetSet's user id and runs 1500
 * ms for the form's load, and chooseCountry picks a row in the country dialog. upload answers the
 * chooser intent with a PNG and waits for the file label to change, and submit taps submit and
 * compares the latest toast exactly. Camera and storage permissions are granted before each test
 * so picking a photo is not stopped by a request. Results are read back through the backend's
 * gethostcountry and admindata endpoints.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;
import static com.pritario.app.meetdoc.TestAccounts.text;
import static com.pritario.app.meetdoc.TestAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;
import com.wdullaer.materialdatetimepicker.date.DayPickerView;
import com.wdullaer.materialdatetimepicker.date.MonthView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PayoutAccountTest {

    @Before
    public void reset() {
        GetSet.reset();
        // Granted on the application shadow, so the form's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static StripeHostAccount open(String id) {
        GetSet.setUserId(id);
        StripeHostAccount pay = Robolectric.buildActivity(StripeHostAccount.class).setup().get();
        Screens.run(1500);
        return pay;
    }

    static void chooseCountry(Activity pay, int row) {
        pay.findViewById(R.id.selectCountry).performClick();
        // Lets the country dialog appear before its list is read.
        Screens.run(300);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The row index counts laid-out children; in these tests row 0 is the United States and
        // row 1 an IBAN country.
        rows.getChildAt(row).findViewById(R.id.mainLay).performClick();
    }

    static void submit(Activity pay, String expectedToast) {
        pay.findViewById(R.id.submit).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /** Picks a photo for one document, as the system picker hands it back, and waits for its upload. */
    static void upload(Activity pay, int button, int label) throws Exception {
        File photo = TestAccounts.png();
        pay.findViewById(button).performClick();
        // Takes the chooser request off the queue with its request code, which receiveResult needs
        // to route the answer back to the form.
        Intent chooser = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(pay).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The label leaves the nofile_selected text only once the photo is taken, so this waits
        // for the upload.
        assertTrue(Screens.await(() -> !text(pay, label).equals(pay.getString(R.string.nofile_selected))));
    }

    static void fillUnitedStates(StripeHostAccount pay) {
        chooseCountry(pay, 0);
        type(pay, R.id.firstname, "Sam");
        type(pay, R.id.lastname, "Lee");
        type(pay, R.id.phonenumber, "+15550111");
        type(pay, R.id.accountNo, "000123456789");
        type(pay, R.id.routingNumber, "110000000");
        type(pay, R.id.personalIDNumber, "123456789");
        type(pay, R.id.ssnNumber, "6789");
        type(pay, R.id.line1, "1 Elm Street");
        type(pay, R.id.city, "Springfield");
        type(pay, R.id.state, "IL");
        type(pay, R.id.postalCode, "62701");
    }

    /** Taps the day where the month view draws it. */
    static void tap(MonthView month, int day) {
        // The view is probed every 4 pixels, so the first hit is near the top left of the day's
        // cell.
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == day) {
                    // A down and an up at the same point make a tap, which the month view turns
                    // into picking that day.
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        // Reached when no probed point maps to the day, for instance when the view has no size
        // yet.
        throw new AssertionError("day " + day + " not shown");
    }

    @Test
    public void aNewDoctorSetsUpThePayoutAccount() throws Exception {
        String id = TestAccounts.newDoctor("Sam", "Lee", "1");
        DoctorMainActivity home = DoctorDashboardTest.home(id);
        // The activate button is shown for a doctor without a payout account, once the dashboard
        // loads.
        assertTrue(Screens.await(() -> DoctorDashboardTest.visible(home, R.id.activate)));
        home.findViewById(R.id.activate).performClick();
        StripeHostAccount pay = (StripeHostAccount) Screens.follow(home);
        Screens.run(1500);
        fillUnitedStates(pay);
        assertEquals("United States", text(pay, R.id.selectedCountry));
        // The birth date, picked in the dialog the field opens: the year from the list, then the day, then OK.
        pay.findViewById(R.id.dob).performClick();
        Screens.run(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The animator holds the day page as child 0 and the year list as child 1.
        ViewGroup pages = picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_animator);
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_date_picker_year).performClick();
        Screens.run(300);
        ListView years = (ListView) pages.getChildAt(1);
        // The year list counts up from its first year, so 1985 minus that year is 1985's row; a
        // list starting at 1900 gives row 85.
        int row = 1985 - (Integer) years.getItemAtPosition(0);
        // Scrolling first makes the row a laid-out child, so it can be clicked.
        years.setSelection(row);
        Screens.run(300);
        // Subtracting the first visible position turns the adapter row into a child index; with 80
        // visible first, row 85 is child 5.
        years.performItemClick(years.getChildAt(row - years.getFirstVisiblePosition()), row, row);
        Screens.run(300);
        // The month is whatever the picker shows after the year change, so it is read from the
        // view, not fixed.
        MonthView month = ((DayPickerView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getMostVisibleMonth();
        tap(month, 20);
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // getMonth counts from 0, and the field shows day, month and year unpadded, so a March
        // date reads 20-3-1985.
        String born = "20-" + (month.getMonth() + 1) + "-1985";
        assertEquals(born, text(pay, R.id.dob));
        upload(pay, R.id.identityFront, R.id.identityFrontFile);
        upload(pay, R.id.identityBack, R.id.identityBackFile);
        upload(pay, R.id.addressFront, R.id.addressFrontFile);
        upload(pay, R.id.addressBack, R.id.addressBackFile);

        pay.findViewById(R.id.submit).performClick();
        assertTrue(Screens.await(pay::isFinishing));
        JSONObject account = post("gethostcountry", "user_id", id).getJSONObject("result");
        // Joining the fields gives one assertion that shows every stored value at once; a new
        // account is stored as pending.
        assertEquals("pending US 000123456789 110000000 6789 " + born, account.getString("account_status") + " " + account.getString("country_code")
                + " " + account.getString("account_no") + " " + account.getString("routing_no") + " " + account.getString("ssn_no")
                + " " + account.getString("date_of_birth"));
        assertEquals("uploaded", account.getString("documentstatus"));
        // Saving the account also marks the doctor as having a payout account, stored as the
        // string true.
        assertEquals("true", post("admindata", "user_id", id).getJSONObject("result").getString("ispayout"));
    }

    @Test
    public void theFormAsksForTheFirstEmptyFieldThenForAllFourDocuments() throws Exception {
        String id = TestAccounts.newDoctor("Sam", "Lee", "1");
        StripeHostAccount pay = open(id);
        // Submit is hidden until a country is chosen.
        assertFalse(pay.findViewById(R.id.submit).isShown());
        chooseCountry(pay, 0);
        String please = pay.getString(R.string.please_enter) + " ";
        submit(pay, please + pay.getString(R.string.firstName));
        type(pay, R.id.firstname, "Sam");
        type(pay, R.id.lastname, "Lee");
        type(pay, R.id.phonenumber, "+15550111");
        // Name and phone are filled, so the account number is the next field asked for.
        submit(pay, please + pay.getString(R.string.account_number));
        type(pay, R.id.accountNo, "000123456789");
        type(pay, R.id.routingNumber, "110000000");
        submit(pay, please + pay.getString(R.string.personal_id_number));
        // The full fill picks the country again and retypes the fields, leaving only documents
        // missing.
        fillUnitedStates(pay);
        upload(pay, R.id.identityFront, R.id.identityFrontFile);
        // One document of four is not enough, and the form says so before sending anything.
        submit(pay, pay.getString(R.string.file_not_uploaded));
        Screens.run(500);
        assertFalse(pay.isFinishing());
        // No account_status means no account was stored for the doctor.
        assertFalse(post("gethostcountry", "user_id", id).getJSONObject("result").has("account_status"));
    }

    @Test
    public void anIbanCountryAsksForTheIbanInsteadOfTheBankNumbers() throws Exception {
        StripeHostAccount pay = open(TestAccounts.newDoctor("Sam", "Lee", "1"));
        chooseCountry(pay, 1);
        assertTrue(pay.findViewById(R.id.iban).isShown());
        assertFalse(pay.findViewById(R.id.accountNo).isShown());
        type(pay, R.id.firstname, "Sam");
        type(pay, R.id.lastname, "Lee");
        type(pay, R.id.phonenumber, "+33198765432");
        String please = pay.getString(R.string.please_enter) + " ";
        // For this country the IBAN is asked for where the US form asked for the account number.
        submit(pay, please + pay.getString(R.string.iban));
        type(pay, R.id.iban, "FR1420041010050500013M02606");
        // After the IBAN the address line comes next, with no personal ID prompt in between.
        submit(pay, please + pay.getString(R.string.address_line));
    }

    @Test
    public void aVerifiedAccountIsShownLocked() throws Exception {
        // Expected values come from what the backend holds for account 102, so the test follows
        // its data.
        JSONObject stored = post("gethostcountry", "user_id", "102").getJSONObject("result");
        StripeHostAccount pay = open("102");
        assertEquals(stored.getString("account_status"), text(pay, R.id.accountStatus));
        assertEquals(stored.getString("account_no"), text(pay, R.id.accountNo));
        assertFalse(pay.findViewById(R.id.accountNo).isEnabled());
        assertFalse(pay.findViewById(R.id.firstname).isEnabled());
        assertFalse(pay.findViewById(R.id.submit).isShown());
        // Verified documents show their marks in place of the pickers.
        assertTrue(pay.findViewById(R.id.identityFrontVerify).isShown());
        assertTrue(pay.findViewById(R.id.addressBackVerify).isShown());
        assertFalse(pay.findViewById(R.id.identityFront).isShown());
        assertFalse(pay.findViewById(R.id.addressBackFile).isShown());
        Dialog before = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.selectCountry).performClick();
        // The latest dialog is unchanged, so a locked account opens no country picker.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
