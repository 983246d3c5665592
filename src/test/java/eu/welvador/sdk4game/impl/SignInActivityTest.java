package eu.welvador.sdk4game.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import eu.welvador.sdk4game.AuthType;
import eu.welvador.sdk4game.Sdk4GameHelper;
import eu.welvador.sdk4game.SignInResult;
import eu.welvador.sdk4game.ViewType;
import eu.welvador.sdk4game.impl.requests.base.ApiProperties;
import eu.welvador.sdk4game.stub.SignInApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private static final int APP_ID = 42;
    private SignInApiServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new SignInApiServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiProperties.BASE_API_URL_KEY, server.getUrl()).commit();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SignInActivity start(AuthType authType, ViewType viewType) {
        return Robolectric.buildActivity(SignInActivity.class,
                SignInActivity.startIntent(game, APP_ID, authType, viewType)).setup().get();
    }

    /** Idles the main looper while the requests run on their threads, until the activity ends. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("activity did not finish", activity.isFinishing());
    }

    @Test
    public void job1_deviceSignInRegistersTheDeviceAndReturnsItsAccount() throws Exception {
        SignInActivity activity = start(AuthType.Any, ViewType.TryWithoutUI);
        awaitFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SignInResult result = new Sdk4GameHelper(game).getSignInResult(shadowOf(activity).getResultIntent());
        assertTrue(result.isEmbryo());
        assertEquals((Long) result.getAccountId(), server.getAccountIdForSignInCode(result.getSignInCode()));
        Long userId = server.getEmbryoUserId("Android-" + Sdk4GameInnerProperties.getIdentifierForVendor(activity));
        assertNotNull(userId);
        assertEquals(userId, Sdk4GameInnerProperties.getUserId(activity));
        assertNotNull(Sdk4GameInnerProperties.getAccessToken(activity));
    }
}
