package com.pritario.app.meetdoc;

import static org.junit.Assert.assertTrue;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpacesTest {

    @Before
    public void reset() {
        GetSet.reset();
        GetSet.setUserId("101");
    }

    @Test
    public void exploreDetail() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        c.getSharedPreferences("MeetDocPref", 0).edit().putBoolean("isLogged", true).putString("user_id", "101").commit();
        android.content.Intent i = new android.content.Intent(c, PlaceDetail.class).putExtra("list_id", "201");
        PlaceDetail d = Robolectric.buildActivity(PlaceDetail.class, i).setup().get();
        Screens.run(3000);
        System.out.println("TEXTS " + Screens.texts(d) + d.detailArray);
        d.findViewById(R.id.bookTrip).performClick();
        Screens.run(500);
        System.out.println("CAL " + d.calendar + " " + (d.calendar == null ? "" : Screens.texts(d)));
    }

    @Test
    public void explore() {
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        home.findViewById(R.id.spacesTxt).performClick();
        Screens.run(3000);
        System.out.println("TEXTS " + Screens.texts(home) + SearchFragment.searchAry);
    }
}
