// Stand-in for FirebaseUI Auth, which cannot be resolved here. There is no sign-in service: the
// sign-in screen ends at once without a user, and signing out signs FirebaseAuth's user out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class IdpConfig {

        public static class PhoneBuilder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {

        /**
         * The providers are ignored, and so is the theme below; FirebaseUI's builder keeps both to
         * shape the sign-in screens it opens.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        /** Opens SignInUnavailableActivity, which finishes with RESULT_CANCELED. */
        public Intent build() {
            return new Intent().setClassName("com.pritario.app.meetdoc", SignInUnavailableActivity.class.getName());
        }
    }
}
