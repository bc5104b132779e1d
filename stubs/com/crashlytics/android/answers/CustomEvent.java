// Stand-in for Fabric Answers' CustomEvent (not served by a registry): a name and its attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomEvent {
    public final String name;
    public final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String name) { this.name = name; }

    public CustomEvent putCustomAttribute(String key, String value) { attributes.put(key, value); return this; }
}
