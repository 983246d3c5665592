/*
 * Drives MessageHandler as the game engine would under Robolectric: each known message code is
 * posted and the main looper idled, so handleMessage has run before the next line. The static
 * records of FlurryAgent, PBInstance and iGame are then printed. Building the handler already
 * starts the PB and Flurry sessions. shutDown comes after the messages so the PB record ends with
 * the session's end.
 */
package com.veltevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.veltevio.util.MessageHandler;

import org.cocos2dx.PBInstance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.motu.iGame.iGame;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game engine's part for MessageHandler, under Robolectric: posts it each message it knows and
 * prints what reached the stand-ins. {@code mvn -B test -Dtest=GameBridgeExample}
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeExample {
    private MessageHandler handler;

    /**
     * Idling the main looper runs handleMessage now, so the isLogin prints below see its effect.
     */
    private void post(Message message) {
        handler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new MessageHandler(activity);

        Bundle purchase = new Bundle();
        purchase.putString("productName", "Gems x100");
        // The purchase price must be a whole number: it is parsed as an integer and billed as a
        // decimal, so "499" is billed as 499.0, while "4.99" would throw NumberFormatException.
        purchase.putString("price", "499");
        purchase.putString("order", "order-1");
        purchase.putString("productID", "gems_100");
        purchase.putString("ext1", "player-7");
        purchase.putString("ext2", "server-3");
        post(handler.obtainMessage(1, purchase));
        post(handler.obtainMessage(2));
        System.out.println("isLogin after message 2: " + MessageHandler.isLogin());
        post(handler.obtainMessage(5));
        post(handler.obtainMessage(6));
        System.out.println("isLogin after message 6: " + MessageHandler.isLogin());
        post(handler.obtainMessage(7));
        // arg1 is the server and arg2 the role; the offer wall is shown for "3_42".
        post(handler.obtainMessage(8, 3, 42));
        Bundle invite = new Bundle();
        invite.putString("roleId", "42");
        invite.putString("serverId", "3");
        post(handler.obtainMessage(9, invite));
        Bundle paid = new Bundle();
        paid.putString("price", "4.99");
        post(handler.obtainMessage(10, paid));
        // Logged straight to Flurry as "Level up {Level up=7}", with nothing posted to the looper.
        handler.sendFlurryMessage("Level up", "7");
        MessageHandler.shutDown();

        System.out.println("Flurry sessions: " + FlurryAgent.sessions);
        System.out.println("Flurry events: " + FlurryAgent.events);
        System.out.println("PB app " + PBInstance.appInfo.appId + ", channel " + PBInstance.appInfo.channelId + ": " + PBInstance.calls);
        System.out.println("iGame calls: " + iGame.getInstance().calls);
    }
}
