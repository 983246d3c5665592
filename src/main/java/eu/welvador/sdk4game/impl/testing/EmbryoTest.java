/*
 * Instrumentation test that starts the sign-in activity, then calls doEmbryoSignIn a hundred times
 * with this class as both the request executor and the result listener. Requests run synchronously
 * on the test thread, and any reported failure is rethrown so the test fails.
 */
package eu.welvador.sdk4game.impl.testing;

import android.app.Activity;
import android.content.Intent;
import android.test.InstrumentationTestCase;

import eu.welvador.sdk4game.SignInResult;
import eu.welvador.sdk4game.impl.Sdk4GameHelperImpl;
import eu.welvador.sdk4game.impl.WebViewState;
import eu.welvador.sdk4game.impl.requests.base.ApiRequest;
import eu.welvador.sdk4game.impl.requests.base.RequestExecutor;
import eu.welvador.sdk4game.impl.requests.base.RequestResultListener;

import java.util.EnumSet;

public class EmbryoTest extends InstrumentationTestCase implements RequestExecutor, RequestResultListener<SignInResult> {
    public void test() throws ClassNotFoundException {
        // The activity class is looked up by name, so a missing class fails the test with
        // ClassNotFoundException.
        Activity activity = getInstrumentation().startActivitySync(new Intent(getInstrumentation().getContext(), Class.forName("eu.welvador.sdk4game.impl.SignInActivity")));
        Sdk4GameHelperImpl sdk4GameHelper = new Sdk4GameHelperImpl(activity);
        for (int i = 0; i < 100; i++)
            sdk4GameHelper.doEmbryoSignIn(this, this, i);
    }

    @Override
    public <T> void executeRequest(ApiRequest<T> request, RequestResultListener<T> resultListener) {
        try {
            // Unlike RequestTask, this runs on the calling thread and passes even a null result to
            // onSuccess.
            resultListener.onSuccess(request.execute());
        } catch (Exception ex) {
            resultListener.onFailure(ex, EnumSet.noneOf(WebViewState.class));
        }
    }

    @Override
    public void onSuccess(SignInResult response) {
    }

    @Override
    public void onFailure(Exception ex, EnumSet<WebViewState> state) {
        throw new RuntimeException(ex);
    }
}
