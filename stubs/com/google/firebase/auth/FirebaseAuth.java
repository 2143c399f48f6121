/*
 * Stand-in for Firebase Auth, a sign-in service that can't be had here. Anonymous sign-in makes a
 * new user with its own uid and answers with a completed play-services Task.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInAnonymously() {
        final FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        currentUser = user;
        return Tasks.forResult((AuthResult) () -> user);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
