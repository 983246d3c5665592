/*
 * Checks MessageHandler's message codes against the records kept by FlurryAgent, PBInstance and
 * iGame. setUp resets those static records and builds a fresh handler, whose constructor already
 * logs the sessions' start. Each test then posts messages through the main looper and compares
 * iGame's whole call log. Codes 1 and 10 read a price from a Bundle, 8 reads arg1 and arg2, 9
 * reads a Bundle, and the rest are posted bare.
 */
package com.veltevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.PBInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.motu.iGame.iGame;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
    private Activity activity;
    private MessageHandler handler;

    @Before
    public void setUp() {
        // The stand-ins' records are static and outlive a test.
        FlurryAgent.sessions.clear();
        FlurryAgent.events.clear();
        PBInstance.calls.clear();
        iGame.getInstance().calls.clear();
        // The login flag is static too, so each test starts signed out.
        iGame.getInstance().isLogin = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new MessageHandler(activity);
    }

    /** The engine's part: posts the message and lets the main looper deliver it. */
    private List<String> post(Message message) {
        handler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        // The whole log since setUp is returned, not only this message's calls, so a second post's
        // assertion lists both.
        return iGame.getInstance().calls;
    }

    private static Bundle bundle(String... namesAndValues) {
        Bundle bundle = new Bundle();
        // Arguments alternate name and value; an odd count reads past the end and throws.
        for (int i = 0; i < namesAndValues.length; i += 2)
            bundle.putString(namesAndValues[i], namesAndValues[i + 1]);
        return bundle;
    }

    @Test
    public void startStartsTheSessionsAndReportsTheChannelOnTheFirstLaunchOnly() {
        assertSame(activity, PBInstance.appInfo.activity);
        assertEquals("800043", PBInstance.appInfo.channelId);
        assertEquals(Arrays.asList("AppSessionStart"), PBInstance.calls);
        assertEquals(Arrays.asList("YOUR_FLURRY_API_KEY"), FlurryAgent.sessions);
        assertEquals(Arrays.asList("Channel info {Channel info=800043}"), FlurryAgent.events);

        // A second handler starts another Flurry session but does not report the channel again.
        new MessageHandler(activity);
        assertEquals(2, FlurryAgent.sessions.size());
        assertEquals(1, FlurryAgent.events.size());
    }

    @Test
    public void purchaseBillsThePriceAsADecimalAndIsAnsweredUnpaid() {
        Bundle purchase = bundle("productName", "Gems", "price", "499", "order", "o-1", "ext1", "e1", "ext2", "e2");
        // "499" is billed as 499.0 and the billing call reports unpaid.
        assertEquals(Arrays.asList("dobilling(Gems, e1, e2, 499.0) -> unpaid"), post(handler.obtainMessage(1, purchase)));
    }

    @Test
    public void loginAndLogoutSetTheFlagThatIsLoginReads() {
        post(handler.obtainMessage(2));
        assertTrue(MessageHandler.isLogin());
        assertEquals(Arrays.asList("Login()", "Logout()"), post(handler.obtainMessage(6)));
        assertFalse(MessageHandler.isLogin());
    }

    @Test
    public void registrationAndOrderCheck() {
        post(handler.obtainMessage(5));
        assertEquals(Arrays.asList("sendRegistration()", "checkOrder()"), post(handler.obtainMessage(7)));
    }

    @Test
    public void offerWallForServerAndRole() {
        // arg1 3 and arg2 42 are joined as "3_42".
        assertEquals(Arrays.asList("showOfferWall(3_42)"), post(handler.obtainMessage(8, 3, 42)));
    }

    @Test
    public void facebookInviteWithRoleAndServer() {
        assertEquals(Arrays.asList("inviteFB(42, 3)"), post(handler.obtainMessage(9, bundle("roleId", "42", "serverId", "3"))));
    }

    @Test
    public void appsFlyerPurchaseEventWithThePrice() {
        assertEquals(Arrays.asList("setAppsFlyerPurchaseEvent(4.99)"), post(handler.obtainMessage(10, bundle("price", "4.99"))));
    }

    @Test
    public void shutDownEndsThePBSessionAndFlurryMessagesAreLogged() {
        MessageHandler.shutDown();
        assertEquals(Arrays.asList("AppSessionStart", "AppSessionEnd"), PBInstance.calls);

        handler.sendFlurryMessage("Level up", "7");
        // The event is logged as name {name=value}; the last entry is read because start's channel
        // event comes first.
        assertEquals("Level up {Level up=7}", FlurryAgent.events.get(FlurryAgent.events.size() - 1));
    }

    @Test
    public void nonIntegerPurchasePriceFailsAndUnknownMessagesReachNothing() {
        Message purchase = handler.obtainMessage(1, bundle("productName", "Gems", "price", "4.99"));
        // handleMessage is called directly so the NumberFormatException from "4.99" reaches
        // assertThrows instead of the looper.
        assertThrows(NumberFormatException.class, () -> handler.handleMessage(purchase));

        // An unknown code leaves every record as setUp left it.
        assertTrue(post(handler.obtainMessage(99)).isEmpty());
        assertEquals(1, FlurryAgent.events.size());
        assertEquals(Arrays.asList("AppSessionStart"), PBInstance.calls);
    }
}
