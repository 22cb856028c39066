package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth. A sign-in completes on the main looper, unsuccessfully unless a test
 * has called setSignInSucceeds(true); a successful one makes the current user.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static boolean signInSucceeds;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** For tests only. */
    public static void setSignInSucceeds(boolean succeeds) {
        signInSucceeds = succeeds;
    }

    public Task<Void> signInWithCredential(AuthCredential credential) {
        final Task<Void> task = new Task<>();
        final boolean ok = signInSucceeds && credential.idToken != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                currentUser = new FirebaseUser(credential);
            }
            task.complete(ok);
        });
        return task;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
