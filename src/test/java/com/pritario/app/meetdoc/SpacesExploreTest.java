package com.pritario.app.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.pritario.app.Utils.GetSet;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SpacesExploreTest {

    @Before
    public void login() {
        GetSet.reset();
        GetSet.setUserId("101");
        GetSet.setUserType("user");
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("MeetDocPref", 0).edit().putBoolean("isLogged", true).putString("user_id", "101").commit();
    }

    static void pick(CaldroidFragment cal, Date day) {
        GridView grid = cal.getDialog().findViewById(com.caldroid.R.id.caldroid_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object d = grid.getAdapter().getItem(i);
            if (d != null && d.equals(day)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Screens.run(200);
                return;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    static Date nextMonth(int dayOfWeek, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) c.add(Calendar.DATE, 1);
        c.add(Calendar.DATE, plusDays);
        return c.getTime();
    }

    @Test
    public void nightly() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlaceDetail.class).putExtra("list_id", "201");
        PlaceDetail d = Robolectric.buildActivity(PlaceDetail.class, i).setup().get();
        Screens.await(() -> d.detailArray.size() > 0);
        Screens.run(1000);
        d.findViewById(R.id.bookTrip).performClick();
        Screens.run(300);
        d.calendar.getRightArrowButton().performClick();
        pick(d.calendar, nextMonth(Calendar.THURSDAY, 0));
        pick(d.calendar, nextMonth(Calendar.THURSDAY, 3));
        System.out.println("SHEET " + ShadowDialog.getLatestDialog());
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        System.out.println("SHEET texts " + ((android.widget.TextView) sheet.findViewById(R.id.totalPrice)).getText() + " / " + ((android.widget.TextView) sheet.findViewById(R.id.hostName)).getText());
        sheet.findViewById(R.id.choose).performClick();
        Screens.run(300);
        Intent next = shadowOf(d).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next == null ? "" : next.getExtras()));
        ProceedToPay p = Robolectric.buildActivity(ProceedToPay.class, next).setup().get();
        Screens.await(() -> p.paymentData.size() > 0);
        Screens.run(500);
        System.out.println("PAY " + Screens.texts(p) + p.paymentData);
        p.findViewById(R.id.totalPriceLay).performClick();
        System.out.println("PRICE " + ((android.widget.TextView) p.priceDialog.findViewById(R.id.weekendFeeText)).getText() + " | " + ((android.widget.TextView) p.priceDialog.findViewById(R.id.normalPriceText)).getText());
        p.findViewById(R.id.bookTripLay).performClick();
        Intent stripe = shadowOf(p).getNextStartedActivity();
        System.out.println("STRIPE " + stripe + " " + (stripe == null ? "" : stripe.getExtras().get("data")));
    }
}
