package com.pritario.app.meetdoc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingExplore2Test {
    @Before
    public void reset() { GetSet.reset(); org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void bookings() {
        GetSet.setUserId("101"); GetSet.setUserType("user"); GetSet.setLogged(true);
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        Screens.run(1000);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.calendarTabItem);
        Screens.run(3000);
        System.out.println("BOOKINGS: " + Screens.texts(main));
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView rv = f.getView().findViewById(R.id.recyclerViewBooking);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLay).performClick();
        Activity d = Screens.follow(main);
        Screens.run(3000);
        System.out.println("DETAILS: " + Screens.texts(d));
        Activity r = Robolectric.buildActivity(ReviewListActivity.class, new Intent(main, ReviewListActivity.class)).setup().get();
        Screens.run(3000);
        System.out.println("REVIEWS: " + Screens.texts(r));
        RecyclerView rr = r.findViewById(R.id.recyclerViewReview);
        rr.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editOption).performClick();
        Activity e = Screens.follow(r);
        System.out.println("EDIT: " + Screens.texts(e));
    }

    @Test
    public void transactions() {
        GetSet.setUserId("102"); GetSet.setUserType("doctor"); GetSet.setLogged(true);
        Activity t = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        Screens.run(4000);
        System.out.println("TRANS: " + Screens.texts(t));
        ((androidx.viewpager.widget.ViewPager) t.findViewById(R.id.viewPager)).setCurrentItem(2);
        Screens.run(4000);
        System.out.println("TRANS2: " + Screens.texts(t));
    }
}
