// Stand-in for FirebaseUI Auth, which cannot be resolved here.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

/** The sign-in screen: with no sign-in service it ends at once, cancelled. */
public class SignInUnavailableActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
