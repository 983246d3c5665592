/*
 * Stand-in for the PB user-tracking SDK's app info, which no registry serves: it holds what it is
 * given.
 */
package org.cocos2dx;

import android.app.Activity;

public final class PBAppInfo {
    public final Activity activity;
    public final String appId;
    public final String channelId;

    public PBAppInfo(Activity activity, String appId, String channelId) {
        this.activity = activity;
        this.appId = appId;
        this.channelId = channelId;
    }
}
