/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase.iid): the answer of
 * FirebaseInstanceId.getInstanceId(), holding this install's token.
 */
package com.google.firebase.iid;

/**
 * Only getToken; the real result also has getId.
 */
public interface InstanceIdResult {
    String getToken();
}
