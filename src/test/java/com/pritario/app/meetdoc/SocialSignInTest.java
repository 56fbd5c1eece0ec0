/*
 * Robolectric tests for signing in with Google, Facebook and a phone number from the sign-up
 * screen. Each provider's launch intent is taken from the started activity and answered with a
 * result built in the test. Facebook's profile request is caught by GraphRequestsShadow, and the
 * phone user is set on FirebaseAuth. Every successful path is checked by the same helper: the
 * screen finishes, the patient home opens, and the session has type "user".
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.pritario.app.Utils.GetSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Google, Facebook and phone sign-in: the providers' answers are built here, the rest runs for real. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GraphRequestsShadow.class, instrumentedPackages = "com.facebook")
public class SocialSignInTest {
    /**
     * A new screen is built before every test, after the static state it reads has been cleared.
     */
    private SignUpActivity screen;

    @Before
    public void open() {
        GetSet.reset();
        // The captured Graph requests are held in a static list, so requests from an earlier test
        // would otherwise be found by the Facebook test.
        GraphRequestsShadow.SENT.clear();
        FirebaseAuth.getInstance().setCurrentUserForTest(null);
        screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    @After
    public void signOutOfPhone() {
        FirebaseAuth.getInstance().setCurrentUserForTest(null);
    }

    private void landsOnThePatientsHome() {
        assertTrue(Screens.await(screen::isFinishing));
        assertEquals(UserMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("user", GetSet.getUserType());
    }

    @Test
    public void googleAccountSignsIn() throws Exception {
        // The provider id comes from the email's hash, so each run has its own Google identity and
        // the first sign-in creates a new account.
        String email = TestAccounts.uniqueEmail(), id = "g-" + email.hashCode();
        screen.findViewById(R.id.google).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, "Gale Google", null, null, null, 0L, id, Collections.emptySet());
        // Returns the built account to the screen as the result of the sign-in request it started.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        landsOnThePatientsHome();
        assertEquals(email, GetSet.getEmail());
        // The server finds the same account from the provider type and id alone, even with an
        // empty email.
        assertEquals(GetSet.getUserId(), Screens.post("sociallogin", "type", "google", "id", id, "email", "")
                .getJSONObject("result").getString("user_id"));
    }

    @Test
    public void cancelledGoogleSignInStaysOnTheForm() {
        screen.findViewById(R.id.google).performClick();
        // A cancelled result must leave the form open and nobody signed in, even after a second
        // for pending work.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        Screens.run(1000);
        assertFalse(screen.isFinishing());
        assertNull(GetSet.getUserId());
    }

    @Test
    public void facebookAccountSignsIn() throws Exception {
        String email = TestAccounts.uniqueEmail();
        screen.findViewById(R.id.facebook).performClick();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bundle extras = login.getBundleExtra("com.facebook.LoginFragment:Request");
        // The request is stored as a Parcelable, so the bundle needs the SDK's class loader before
        // it can be read.
        extras.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request request = extras.getParcelable("request");
        // The token carries the permissions that the request asked for, so the login result
        // matches the request that was sent.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-" + email.hashCode(),
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        GraphRequest me = null;
        // Keeps the last captured request that asks for the email field, which is the profile
        // request the screen sends after login.
        for (GraphRequest sent : GraphRequestsShadow.SENT) {
            if (sent.getParameters().getString("fields", "").contains("email")) me = sent;
        }
        JSONObject profile = new JSONObject().put("id", "fb-" + email.hashCode()).put("name", "Fern Book").put("email", email);
        // Answers that request with the built profile. The profile's name ends up in GetSet as the
        // first name, together with the email.
        me.getCallback().onCompleted(new GraphResponse(me, null, profile.toString(), profile, null, null));
        landsOnThePatientsHome();
        assertEquals(email, GetSet.getEmail());
        assertEquals("Fern Book", GetSet.getFirstName());
    }

    @Test
    public void phoneSignInLogsInTheNumbersAccount() {
        // With no Firebase user signed in, the result is ignored and no activity starts.
        screen.onActivityResult(9002, Activity.RESULT_OK, null);
        Screens.run(500);
        assertNull(shadowOf(screen).getNextStartedActivity());
        FirebaseAuth.getInstance().setCurrentUserForTest(new FirebaseUser() {
            @Override
            public String getPhoneNumber() {
                return "+15550101";
            }
        });
        // Once a phone user exists, the same result signs in the account that has this number,
        // account 101.
        screen.onActivityResult(9002, Activity.RESULT_OK, null);
        landsOnThePatientsHome();
        assertEquals("101", GetSet.getUserId());
    }
}
