/*
 * Helpers for the space tests: opening a space's detail page, picking a day in the booking
 * calendar, and computing the dates to pick. openSpace returns only after the page and the email
 * status have loaded. nextMonth builds dates at local midnight with zero milliseconds, because
 * pick finds a calendar cell by exact Date equality and would miss any other time of day.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.pritario.app.JsonParsing.Constants;
import com.roomorama.caldroid.CaldroidFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** Drives the spaces screens as a guest renting a space does, and reads the stand-in server's state. */
final class SpaceScreens {
    private SpaceScreens() {
    }

    /** Opens a space's page as the search list does and waits for it and the user's verified email to load. */
    static PlaceDetail openSpace(String listId) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PlaceDetail.class).putExtra("list_id", listId);
        PlaceDetail detail = Robolectric.buildActivity(PlaceDetail.class, in).setup().get();
        // Waits until both the page has loaded and the user's email status is "true", then allows
        // half a second more for the rest of the page.
        assertTrue(Screens.await(() -> detail.findViewById(R.id.mainLay).isShown() && "true".equals(Constants.EMAIL_VERIFIED)));
        Screens.run(500);
        return detail;
    }

    /** Taps the day's cell in the open calendar dialog. */
    static void pick(CaldroidFragment calendar, Date day) {
        GridView grid = calendar.getDialog().findViewById(com.caldroid.R.id.caldroid_grid);
        // Searches only the cells in the grid, which show the calendar's current month, so the
        // caller must move to that month first.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Date equality compares milliseconds, so the day must be exactly midnight as
            // nextMonth builds it.
            if (day.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Screens.run(200);
                return;
            }
        }
        // Fails when the day is not shown, for example when the calendar is on a different month.
        throw new AssertionError("no cell for " + day);
    }

    /** The first given weekday of next month, plus some days, at local midnight as the calendar shows it. */
    static Date nextMonth(int weekday, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        // Jumps to the 1st of next month at 00:00:00. For example, any day in March gives April 1.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        // Setting the fields leaves the current milliseconds in place, so they are cleared here,
        // otherwise pick could not match a cell.
        c.set(Calendar.MILLISECOND, 0);
        // Steps forward to the first matching weekday, at most six days. For example, with
        // Thursday this lands between the 1st and the 7th.
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DATE, 1);
        }
        c.add(Calendar.DATE, plusDays);
        return c.getTime();
    }
}
