package com.pritario.app.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsExploreTest {
    @Before
    public void reset() {
        GetSet.reset();
        GetSet.setLogged(true);
        GetSet.setUserId("101");
        GetSet.setUserType("user");
    }

    @Test
    public void settings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.run(1500);
        System.out.println("TEXTS " + Screens.texts(a));
        a.findViewById(R.id.notification).performClick();
        Activity n = Screens.follow(a);
        System.out.println("NOTIF " + Screens.texts(n));
        a.findViewById(R.id.changepassword).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        a.findViewById(R.id.changetheme).performClick();
        a.findViewById(R.id.curencyLay).performClick();
        Activity c = Screens.follow(a);
        Screens.run(1500);
        System.out.println("CUR " + Screens.texts(c));
        a.findViewById(R.id.changelanguage).performClick();
        Activity l = Screens.follow(a);
        System.out.println("LANG " + Screens.texts(l));
    }

    @Test
    public void menu() {
        UserMainActivity a = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        a.switchContent(new MenuFragment());
        Screens.run(1500);
        System.out.println("MENU " + Screens.texts(a));
        a.findViewById(R.id.helpLay).performClick();
        Activity h = Screens.follow(a);
        Screens.run(1500);
        System.out.println("HELP " + Screens.texts(h));
        a.findViewById(R.id.inviteLay).performClick();
        Activity i = Screens.follow(a);
        Screens.run(1500);
        System.out.println("INV " + Screens.texts(i));
        a.findViewById(R.id.addListLay).performClick();
        System.out.println("ADD " + shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.notificationLay).performClick();
        System.out.println("NOTIF " + shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.settingsLay).performClick();
        System.out.println("SET " + shadowOf(a).getNextStartedActivity());
    }
}
