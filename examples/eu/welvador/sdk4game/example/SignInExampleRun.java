/*
 * Stores the API address in the default preferences before anything signs in, so the sign-in
 * activity's requests reach the local server. Because those requests complete on other threads,
 * the run then polls until that activity finishes. The example is destroyed before the server
 * stops, which releases its helper through onDestroy.
 */
package eu.welvador.sdk4game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import eu.welvador.sdk4game.impl.SignInActivity;
import eu.welvador.sdk4game.impl.requests.base.ApiProperties;
import eu.welvador.sdk4game.stub.SignInApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs SignInExample under Robolectric against the sign-in API stand-in, doing Android's part:
 * starts the activity the example asks for and hands its result back.
 * {@code mvn -B test -Dtest=SignInExampleRun}
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExampleRun {
    @Test
    public void run() throws Exception {
        SignInApiServer server = new SignInApiServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiProperties.BASE_API_URL_KEY, server.getUrl()).commit();

        ActivityController<SignInExample> game = Robolectric.buildActivity(SignInExample.class).setup();
        // setup ran onCreate, whose sign-in was recorded as a started activity rather than run, so
        // the test builds it from the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, asked.intent).setup().get();
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s, for the requests to answer
        // and the activity to set its result and finish.
        for (int i = 0; i < 1000 && !signIn.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(game.get()).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        game.destroy();
        server.stop();
    }
}
