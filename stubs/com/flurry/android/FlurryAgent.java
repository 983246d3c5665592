/*
 * Stand-in for the Flurry analytics SDK, which no registry serves: it sends nothing and only
 * records the sessions and events it is given, for a run to read.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** The API keys of the sessions started. */
    public static final List<String> sessions = new ArrayList<>();
    /** Each event as "name {param=value}". */
    public static final List<String> events = new ArrayList<>();

    public static void onStartSession(Context context, String apiKey) {
        sessions.add(apiKey);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        events.add(event + " " + parameters);
    }
}
