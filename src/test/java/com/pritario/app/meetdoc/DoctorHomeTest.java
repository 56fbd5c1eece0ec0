package com.pritario.app.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoctorHomeTest {

    @Before
    public void reset() {
        GetSet.reset();
    }

    static Activity home(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0).edit()
                .putBoolean("isLogged", true).putString("user_type", "doctor").putString("user_id", id).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.run(1500);
        return Screens.follow(splash);
    }

    @Test
    public void explore() {
        Activity home = home("102");
        Screens.run(2000);
        ((DoctorMainActivity) home).bottomNav.setSelectedItemId(R.id.calendarTabItem);
        Screens.run(4000);
        System.out.println("TEXTS " + Screens.texts(home));
        android.widget.GridView grid = home.findViewById(R.id.caldroid_grid);
        System.out.println("GRID " + grid.getChildCount() + " " + grid.getAdapter().getCount());
        home.findViewById(R.id.caldroid_setting).performClick();
        Activity setting = Screens.follow(home);
        Screens.run(3000);
        System.out.println("TEXTS " + Screens.texts(setting));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
