package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Stand-in for the FCM SDK and push service: the service base the app's push handler extends.
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}
    public void onNewToken(String token) {}

    @Override public IBinder onBind(Intent intent) { return null; }
}
