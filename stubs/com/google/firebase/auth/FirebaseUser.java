package com.google.firebase.auth;

/**
 * Stand-in for a signed-in Firebase user: the credential the sign-in used.
 */
public class FirebaseUser {

    final AuthCredential credential;

    FirebaseUser(AuthCredential credential) {
        this.credential = credential;
    }
}
