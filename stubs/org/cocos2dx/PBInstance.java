/*
 * Stand-in for the PB user-tracking SDK, which no registry serves: it sends nothing and only
 * records the app info and the session calls, for a run to read.
 */
package org.cocos2dx;

import java.util.ArrayList;
import java.util.List;

public final class PBInstance {
    public static PBAppInfo appInfo;
    /** "AppSessionStart" and "AppSessionEnd", in the order they were called. */
    public static final List<String> calls = new ArrayList<>();

    public static void initialized(PBAppInfo info) {
        appInfo = info;
    }

    public static void AppSessionStart() {
        calls.add("AppSessionStart");
    }

    public static void AppSessionEnd() {
        calls.add("AppSessionEnd");
    }
}
