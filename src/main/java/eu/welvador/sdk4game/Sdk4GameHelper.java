package eu.welvador.sdk4game;

import android.app.Activity;
import android.content.Intent;

import eu.welvador.sdk4game.impl.Sdk4GameHelperImpl;
import eu.welvador.sdk4game.impl.SignInActivity;

/**
 * Entry point for sdk4game
 */
public final class Sdk4GameHelper {

    /**
     * Request code to pass to startActivityForResult so onActivityResult can tell the sign-in
     * result apart from other results.
     */
    public final static int SIGN_IN_REQUEST_CODE = 7196;

    private Sdk4GameHelperImpl impl;

    /**
     * Constructs and initialize an instance of {@code Sdk4GameHelper} with specified context
     * @param activity coresponding activity
     */
    public Sdk4GameHelper(Activity activity) {
        // The impl holds the activity until onDestroy releases it; after that every call on this
        // helper fails.
        this.impl = new Sdk4GameHelperImpl(activity);
    }

    /**
     * Initializes authorization process
     * To obtain result call {@link Activity#startActivityForResult(Intent, int)} with
     * intent from {@link Activity#onActivityResult(int, int, Intent)} pass execution to
     * {@link #getSignInResult(Intent)}
     * @param appId 4game app id
     * @param authType {@link AuthType}
     */
    public void signIn(int appId, AuthType authType) { impl.signIn(appId, authType, ViewType.Default); }

    /**
     * Initializes authorization process
     * To obtain result call {@link Activity#startActivityForResult(Intent, int)} with
     * intent from {@link Activity#onActivityResult(int, int, Intent)} pass execution to
     * {@link #getSignInResult(Intent)}
     * @param appId 4game app id
     * @param authType {@link AuthType}
     * @param viewType {@link ViewType}
     */
    public void signIn(int appId, AuthType authType, ViewType viewType) { impl.signIn(appId, authType, viewType); }

    /**
     * Clear internal application state related to current signed in user
     */
    public void signOut() { impl.signOut(); }

    /**
     * Gets the result of last authorization process
     * @param data Intent from {@link Activity#onActivityResult(int, int, Intent)}
     * @return {@link SignInResult} or null if authorization was not successful or was not initialized
     */
    public SignInResult getSignInResult(Intent data) {
        if (data == null)
            return null;

        // The cast returns null when the intent has no such extra, so a cancelled or failed
        // sign-in yields null rather than an exception.
        return (SignInResult)data.getSerializableExtra(SignInActivity.SIGN_IN_RESULT_EXTRA);
    }

    /**
     * Gets a human readable description of occurred error
     * Probably should be shown to user..
     * @param data Intent from {@link Activity#onActivityResult(int, int, Intent)}
     * @return A human readable description of error or an empty string
     */
    public String getError(Intent data) {
        if (data == null || !data.hasExtra(SignInActivity.ERROR_DESCRIPTION_EXTRA))
            return "";

        // Only reached when the extra exists, so an empty string is returned for both a null
        // intent and a missing description.
        return data.getStringExtra(SignInActivity.ERROR_DESCRIPTION_EXTRA);
    }

    /**
     * Must be called on activity destryoed event
     */
    public void onDestroy() {
        // Releases the activity reference first; the impl is then dropped, so any later call on
        // this helper throws a NullPointerException.
        impl.onDestroy();
        impl = null;
    }
}
