// Stand-in for Fabric Answers (not served by a registry): records the custom events it is given.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public final class Answers {
    private static final Answers INSTANCE = new Answers();
    public final List<CustomEvent> events = new ArrayList<>();

    public static Answers getInstance() { return INSTANCE; }

    /**
     * Kept in memory only; Fabric Answers sends it.
     */
    public void logCustom(CustomEvent event) { events.add(event); }
}
