package com.google.firebase.messaging;

import tasks.OperationImpl;

// A request that waits on its operation.
public class PendingRequest {
    public final OperationImpl operation = new OperationImpl();
}
