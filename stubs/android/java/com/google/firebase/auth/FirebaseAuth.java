// Stand-in for Firebase Auth (not served): nobody is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public interface AuthStateListener {

        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Always null here, unlike Firebase when a user is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }

    public void addAuthStateListener(AuthStateListener listener) {
    }

    public void removeAuthStateListener(AuthStateListener listener) {
    }
}
