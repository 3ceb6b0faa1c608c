package com.google.firebase.messaging;

import android.os.Bundle;

// Stand-in for the FCM SDK and push service: one received message and its data.
public class RemoteMessage {
    public final Bundle data;

    public RemoteMessage(Bundle data) { this.data = data; }
}
