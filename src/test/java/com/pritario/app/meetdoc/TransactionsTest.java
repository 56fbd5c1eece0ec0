/*
 * Checks TransactionHistory for the seeded host. It waits for the Completed page's rows, then
 * selects the Pending and Other tabs in turn and checks that the pager follows. Both of those
 * pages show the empty notice.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    @Before
    public void reset() {
        GetSet.reset();
    }

    /** The seeded host (the doctor account) has one finished, paid stay and one past, paid visit; they are listed under Completed only. */
    @Test
    public void hostSeesTransactionsByTab() {
        // Account 102 signed in as a doctor is the seeded host.
        TestAccounts.session("102", "doctor");
        Activity history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        ViewPager pager = history.findViewById(R.id.viewPager);
        // The stay's total appears only once the Completed page has loaded.
        assertTrue(Screens.await(() -> Screens.texts(history).contains("$379")));
        assertTrue(Screens.texts(history).containsAll(List.of("Completed", "Pending", "Other", "Nov 19, 2023", "Pat Patient", "tok_seed", "$57.50", "Nov 13, 2023")));

        TabLayout tabs = history.findViewById(R.id.slideTab);
        // Tabs 1 and 2 are Pending and Other; each gets 1.5 s to load its page.
        for (int tab = 1; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            Screens.run(1500);
            assertEquals(tab, pager.getCurrentItem());
        }
        // Exactly two empty notices: Pending and Other hold nothing, while Completed holds the
        // rows checked above.
        assertTrue(Screens.await(() -> Screens.texts(history).stream().filter("No transaction"::equals).count() == 2));
    }
}
