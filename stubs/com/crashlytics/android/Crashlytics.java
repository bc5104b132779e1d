// Stand-in for Crashlytics (Fabric; not served by a registry): records what it is given, so a run can read it.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public final class Crashlytics {
    public static final List<Throwable> exceptions = new ArrayList<>();
    public static final List<String> messages = new ArrayList<>();
    public static String userIdentifier, userName, userEmail;

    private Crashlytics() {}

    /**
     * Kept in memory only; the real library reports it to Crashlytics.
     */
    public static void logException(Throwable throwable) { exceptions.add(throwable); }
    public static void log(String message) { messages.add(message); }
    public static void setUserIdentifier(String id) { userIdentifier = id; }
    public static void setUserName(String name) { userName = name; }
    public static void setUserEmail(String email) { userEmail = email; }
}
