// Stand-in for Firebase Authentication, which no registry serves.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getPhoneNumber();
}
