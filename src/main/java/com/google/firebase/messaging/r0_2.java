package com.google.firebase.messaging;

import tasks.OperationImpl;

// A request that waits on operation b.
public class r0_2 {
    public final OperationImpl b = new OperationImpl();
}
