package com.google.firebase.messaging;

import java.util.UUID;

import tasks.Operation;
import tasks.OperationImpl;

// Stand-in for the FCM SDK and push service: hands out a random push token kept for the process.
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Operation getToken() {
        OperationImpl op = new OperationImpl();
        op.setResult(token);
        return op;
    }
}
