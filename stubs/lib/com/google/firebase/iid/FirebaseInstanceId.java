package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (Google's push servers can't be had here): the push
 * token is a random UUID made on the first getToken() and kept in a static field, so it stays the
 * same for the life of the process (getInstance() is given no Context to store it with).
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // The token is made anew in each process, unlike Firebase, whose token persists across
            // restarts.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
