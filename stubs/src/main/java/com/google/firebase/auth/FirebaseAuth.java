// Stand-in for Firebase Authentication, which no registry serves. There is no sign-in service
// here, so nobody is signed in unless a test sets the user a phone sign-in would leave.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Kept in memory only; Firebase keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** For tests only: the user the phone sign-in screen would leave signed in. */
    public void setCurrentUserForTest(FirebaseUser user) {
        currentUser = user;
    }
}
