package com.google.firebase.messaging;

// The registration call whose reply bundle TransportTask.then reads.
public class RegistrationCall {}
