/*
 * Tests the language screen reached from settings. Picking a language stores its code in the
 * LangPref preferences, sets the default locale and restarts the role's home with a cleared task,
 * which the test then starts to check its texts and layout direction. reset and english put the
 * default locale back to US, and english also wipes the preferences, because both are process-wide
 * and would leak into later tests.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.pritario.app.Utils.GetSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * The LangPref preferences, opened with mode 0, from which the tests read language_code.
     */
    private final SharedPreferences lang = RuntimeEnvironment.getApplication().getSharedPreferences("LangPref", 0);

    @Before
    public void reset() {
        GetSet.reset();
        Locale.setDefault(Locale.US);
    }

    @After
    public void english() {
        // commit writes synchronously, so the next test starts without a stored code.
        lang.edit().clear().commit();
        Locale.setDefault(Locale.US);
    }

    /** LanguageActivity as the settings screen opens it. */
    private static Activity openFromSettings(String userId, String type) {
        // The session type decides which home the language screen restarts: user leads to
        // UserMainActivity and doctor to DoctorMainActivity in these tests.
        TestAccounts.session(userId, type);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.changelanguage).performClick();
        return Screens.follow(settings);
    }

    /** Checks that the home restarts with a cleared task, and starts it as the system would. */
    private static Activity restartsAt(Activity from, Class<? extends Activity> home) {
        // Takes the intent the language screen started. A null here would fail at getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(home.getName(), next.getComponent().getClassName());
        // The clear-task bit must be set, so the old screens in the task are dropped on restart.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Built from that same intent, so the home starts under the new locale as the system would
        // deliver it.
        return Robolectric.buildActivity(home, next).setup().get();
    }

    @Test
    public void frenchIsKeptAndThePatientsHomeRestartsInFrench() {
        Activity language = openFromSettings("101", "user");
        language.findViewById(R.id.frenchLay).performClick();
        assertEquals("fr", lang.getString("language_code", ""));
        assertEquals("fr", Locale.getDefault().getLanguage());
        Activity home = restartsAt(language, UserMainActivity.class);
        // The failure message lists every text found, showing what appeared when a French string
        // is missing.
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).containsAll(List.of("Trouvez votre médecin", "Accueil")));
    }

    @Test
    public void arabicRestartsTheDoctorsHomeRightToLeftInArabic() {
        Activity language = openFromSettings("102", "doctor");
        language.findViewById(R.id.arabicLay).performClick();
        Activity home = restartsAt(language, DoctorMainActivity.class);
        // Arabic lays out right to left, so the decor view reports RTL.
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains("لوحة التحكم"));
        // A fresh language screen opened under the Arabic setting turns its back arrow by 180
        // degrees.
        Activity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals(180f, again.findViewById(R.id.back).getRotation(), 0f);
    }

    @Test
    public void theLanguageInUseIsNotChosenAgain() {
        Activity language = openFromSettings("101", "user");
        language.findViewById(R.id.englishLay).performClick();
        // English is already in use after reset, so choosing it only shows a toast: no code is
        // stored and no activity is started.
        assertEquals(language.getString(R.string.choose_other_language), ShadowToast.getTextOfLatestToast());
        assertFalse(lang.contains("language_code"));
        assertNull(shadowOf(language).getNextStartedActivity());
    }
}
