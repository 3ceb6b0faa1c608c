package com.google.firebase.messaging;

// Holder whose fields each caller reads in its own way: metrics builder (kind 8), store and
// scheduler (default kind), request (sendRequest: c URL, b cookie, d body, e API key).
public class Holder {
    public Object b, c, d, e;
}
