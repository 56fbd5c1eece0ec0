package com.pritario.app.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountsExploreTest {
    @Before
    public void reset() {
        GetSet.reset();
    }

    public void google() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        a.findViewById(R.id.google).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        GoogleSignInAccount acct = GoogleSignInAccount.zaa("g-1001", null, "gina@example.com", "Gina Google", null, null, null, 0L, "g-1001", Collections.emptySet());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", acct));
        Screens.await(a::isFinishing);
        System.out.println("G NEXT " + shadowOf(a).getNextStartedActivity() + " " + GetSet.getUserId() + " " + GetSet.getEmail());
    }

    @Test
    public void facebook() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.REQUESTS);
        FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.INCLUDE_RAW_RESPONSES);
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        try {
            java.net.HttpURLConnection c = com.facebook.GraphRequest.toHttpConnection(com.facebook.GraphRequest.newMeRequest(new AccessToken("seed-facebook-token", FacebookSdk.getApplicationId(), "fb-1001", null, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null), null));
            System.out.println("CODE " + c.getResponseCode());
        } catch (Exception e) { e.printStackTrace(System.out); }
        a.findViewById(R.id.facebook).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        Bundle b = started.getBundleExtra("com.facebook.LoginFragment:Request");
        b.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request req = b.getParcelable("request");
        AccessToken token = new AccessToken("seed-facebook-token", FacebookSdk.getApplicationId(), "fb-1001", req.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(req, token)));
        Screens.run(8000);
        System.out.println("F NEXT " + shadowOf(a).getNextStartedActivity() + " " + GetSet.getUserId() + " " + GetSet.getEmail() + " " + ShadowToast.getTextOfLatestToast());
    }
}
