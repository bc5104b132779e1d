// Stand-in for Firebase Instance ID (not served by a registry): issues one token per sender and scope
// and forgets it on delete, so a run can read what was issued.
package com.google.firebase.iid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /** The live tokens, keyed by "senderId/scope". */
    public final Map<String, String> tokens = new HashMap<>();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public synchronized String getToken(String senderId, String scope) {
        // A local random UUID; the real one fetches from the network.
        return tokens.computeIfAbsent(senderId + "/" + scope, k -> UUID.randomUUID().toString());
    }

    public synchronized void deleteToken(String senderId, String scope) {
        tokens.remove(senderId + "/" + scope);
    }
}
