// Stand-in for Firebase Auth's user (not served): never handed out, since nobody signs in.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getUid();
}
