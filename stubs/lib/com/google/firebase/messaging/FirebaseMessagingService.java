/*
 * No push messages ever arrive here, so nothing calls onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's push servers can't be
 * had here): a started Service that binds to nothing; subclasses override onMessageReceived, which
 * is handed each RemoteMessage.
 */
public class FirebaseMessagingService extends Service {

    /** Called with each push message; the base service has nothing to do with it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
