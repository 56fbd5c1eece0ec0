/*
 * Checks the currency picker. Tapping a row stores the choice on the server and in the static
 * values in Constants, and the settings screen shows it. Before each test, those statics are
 * restored to the values the app ships with, because other tests in the same JVM change them. The
 * two refusal paths, picking the current currency and a consult fee below the minimum, must leave
 * the screen open and the code unchanged.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    @Before
    public void reset() throws Exception {
        GetSet.reset();
        // The currency the app starts with, from a fresh load of Constants: other tests leave theirs behind.
        Class<?> start = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, null).loadClass(Constants.class.getName());
        Constants.DEFAULT_CURRENCY_CODE = (String) start.getField("DEFAULT_CURRENCY_CODE").get(null);
        Constants.DEFAULT_CURRENCY = (String) start.getField("DEFAULT_CURRENCY").get(null);
        // Empty minimum and fee values keep the fee check from applying unless a test sets them
        // itself.
        Constants.DEFAULT_MINIMUM_AMOUNT = "";
        Constants.DOCTOR_CONSULT_FEE = "";
    }

    /** CurrencyActivity with its list loaded; row i is tapped by the caller. */
    private static CurrencyActivity open() {
        CurrencyActivity currency = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
        RecyclerView list = currency.findViewById(R.id.recycler_view);
        // A bound holder at position 2 means at least three rows have been loaded and laid out.
        assertTrue(Screens.await(() -> list.findViewHolderForAdapterPosition(2) != null));
        return currency;
    }

    private static void tapRow(CurrencyActivity currency, int position) {
        RecyclerView list = currency.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so callers
        // load the list through open() first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void chosenCurrencyIsStoredAndShownInSettings() throws Exception {
        String id = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        TestAccounts.session(id, "user");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Before any choice the settings show the app's default currency, the one the server holds for a new user.
        assertEquals("USD", ((TextView) settings.get().findViewById(R.id.curency)).getText().toString());
        settings.get().findViewById(R.id.curencyLay).performClick();
        CurrencyActivity currency = (CurrencyActivity) Screens.follow(settings.get());
        RecyclerView list = currency.findViewById(R.id.recycler_view);
        assertTrue(Screens.await(() -> list.findViewHolderForAdapterPosition(2) != null));
        assertTrue(Screens.texts(currency).contains("Euro (EUR)"));
        // Tapping row 1 makes the server report default_currency "2", and the settings screen
        // shows EUR.
        tapRow(currency, 1);
        assertTrue(Screens.await(currency::isFinishing));
        assertEquals("2", Screens.post("getcurrencylist", "user_id", id).getString("default_currency"));
        // Pausing and resuming settings makes it read the stored currency again, which shows the
        // new value without rebuilding the screen.
        settings.pause().resume();
        assertEquals("EUR", ((TextView) settings.get().findViewById(R.id.curency)).getText().toString());
    }

    @Test
    public void theCurrentCurrencyIsNotSentAgain() {
        TestAccounts.session("101", "user");
        CurrencyActivity currency = open();
        // User 101 already uses USD at row 0, so tapping it starts no change: the screen stays
        // open and the code is still USD.
        tapRow(currency, 0);
        Screens.run(1500);
        assertFalse(currency.isFinishing());
        assertEquals("USD", Constants.DEFAULT_CURRENCY_CODE);
    }

    @Test
    public void minimumAmountAboveTheConsultFeeIsRefused() {
        TestAccounts.session("102", "doctor");
        // A minimum of 100 above a fee of 50 makes the tap show a toast at once and skip the
        // change.
        Constants.DEFAULT_MINIMUM_AMOUNT = "100";
        Constants.DOCTOR_CONSULT_FEE = "50";
        CurrencyActivity currency = open();
        tapRow(currency, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Consult Fee should be more"));
        Screens.run(1500);
        assertFalse(currency.isFinishing());
        assertEquals("USD", Constants.DEFAULT_CURRENCY_CODE);
    }
}
