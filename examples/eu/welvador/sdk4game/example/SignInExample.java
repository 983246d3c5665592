/*
 * Shows the sign-in round trip from a game's side: onCreate asks Sdk4GameHelper to sign in, which
 * starts the sign-in activity for a result, and onActivityResult reads that result back through
 * the same helper, so the helper has to live from onCreate to onDestroy.
 */
package eu.welvador.sdk4game.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import eu.welvador.sdk4game.AuthType;
import eu.welvador.sdk4game.Sdk4GameHelper;
import eu.welvador.sdk4game.SignInResult;
import eu.welvador.sdk4game.ViewType;

/**
 * The sign-in SDK's example: a game's Activity that signs the player in when it starts and prints
 * the result that comes back.
 */
public class SignInExample extends Activity {
    static final int APP_ID = 42;

    private Sdk4GameHelper sdk4GameHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk4GameHelper = new Sdk4GameHelper(this);
        sdk4GameHelper.signIn(APP_ID, AuthType.Any, ViewType.TryWithoutUI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes belong to other activities the game starts.
        if (requestCode != Sdk4GameHelper.SIGN_IN_REQUEST_CODE)
            return;

        SignInResult result = sdk4GameHelper.getSignInResult(data);
        // A null result means no sign-in; the error then comes from the same intent.
        if (result != null)
            System.out.println("Signed in to app " + APP_ID + ": embryo " + result.isEmbryo()
                    + ", account " + result.getAccountId() + ", sign-in code " + result.getSignInCode());
        else
            System.out.println("Not signed in: " + sdk4GameHelper.getError(data));
    }

    @Override
    protected void onDestroy() {
        sdk4GameHelper.onDestroy();
        super.onDestroy();
    }
}
