/*
 * Runs sign-in as a chain of asynchronous requests, each started from the previous one's success
 * callback: embryo authentication (registering an embryo on a 401 and retrying), account lookup or
 * creation, an optional token renewal, and finally the sign-in code request. The code request's
 * result reaches the caller's listener as a SignInResult. Every failure along the chain ends at
 * that same listener's onFailure, sometimes with WebViewState flags naming the stage. The wrapped
 * Activity is the context for all requests and for the token data stored by
 * Sdk4GameInnerProperties. onDestroy clears it, after which signIn throws.
 */
package eu.welvador.sdk4game.impl;

import android.app.Activity;

import com.google.api.client.http.HttpResponseException;

import eu.welvador.sdk4game.AuthType;
import eu.welvador.sdk4game.SignInResult;
import eu.welvador.sdk4game.ViewType;
import eu.welvador.sdk4game.impl.requests.base.RequestExecutor;
import eu.welvador.sdk4game.impl.requests.base.RequestResultListener;
import eu.welvador.sdk4game.impl.requests.sdk4game.CreateAccountIdRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.EmbryoAuthRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.EmbryoRegisterRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.GetAccountIdRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.GetSignInCodeRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.RenewTokenRequest;

import java.util.EnumSet;

public final class Sdk4GameHelperImpl {

    /**
     * Set by the constructor and nulled by onDestroy. checkContext reads it to reject signIn after
     * destruction, but the request chain methods pass it on without that check.
     */
    private Activity activity;

    public Sdk4GameHelperImpl(final Activity activity) { this.activity = activity; }

    /**
     * Only starts SignInActivity with these parameters; no request is issued here.
     */
    public void signIn(final int appId, final AuthType authType, final ViewType viewType) {
        checkContext();
        SignInActivity.start(activity, appId, authType, viewType);
    }

    /**
     * Removes the user id, token, lifetime, creation time and embryo flag from the default shared
     * preferences; the device identifier and the base URL override are kept.
     */
    public void signOut() { Sdk4GameInnerProperties.clearAccessTokenInfo(activity); }

    public void onDestroy() { activity = null; }

    /**
     * Authenticates with the device identifier alone. On success the token is stored with a
     * creation time of now, so later refresh checks measure from this moment, and the chain
     * continues with isEmbryo set to true.
     */
    public void doEmbryoSignIn(final RequestExecutor requestExecutor, final RequestResultListener<SignInResult> resultListener, final int appId) {
        requestExecutor.executeRequest(
                new EmbryoAuthRequest(
                        activity,
                        Sdk4GameInnerProperties.getIdentifierForVendor(activity)
                ),
                new RequestResultListener<EmbryoAuthRequest.Response>() {
                    @Override
                    public void onSuccess(EmbryoAuthRequest.Response response) {
                        // Storing before continuing matters, because onHaveAccountId decides about
                        // renewal from the stored creation time and lifetime.
                        Sdk4GameInnerProperties.setAccessTokenInfo(activity, response.getUserId(), response.getAccessToken(), response.getExpiresIn(), true);
                        onHaveAccessToken(requestExecutor, resultListener, appId, response.getUserId(), response.getAccessToken(), true);
                    }

                    @Override
                    public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) {
                        // Only HTTP status errors are inspected; any other exception is passed on
                        // with the context set it arrived with.
                        if (ex instanceof HttpResponseException) {
                            final HttpResponseException hex = (HttpResponseException)ex;

                            // A 401 means no embryo exists for this identifier, so one is
                            // registered and doEmbryoSignIn restarts from the beginning; a failed
                            // registration reports EmbryoRegistrationFailed. A 403 reports
                            // NoEmbryo, and any other status reports an empty set.
                            if (hex.getStatusCode() == 401) {
                                // Create embryo and try again
                                requestExecutor.executeRequest(
                                        new EmbryoRegisterRequest(
                                                activity,
                                                Sdk4GameInnerProperties.getIdentifierForVendor(activity)
                                        ),
                                        new RequestResultListener<EmbryoRegisterRequest.Response>() {
                                            @Override
                                            public void onSuccess(EmbryoRegisterRequest.Response response) {
                                                doEmbryoSignIn(requestExecutor, resultListener, appId);
                                            }

                                            @Override
                                            public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) {
                                                resultListener.onFailure(ex, EnumSet.of(WebViewState.EmbryoRegistrationFailed));
                                            }
                                        }
                                );
                            }
                            else if (hex.getStatusCode() == 403) {
                                // Embryos are not enabled
                                resultListener.onFailure(ex, EnumSet.of(WebViewState.NoEmbryo));
                            }
                            else resultListener.onFailure(ex, EnumSet.noneOf(WebViewState.class));
                        }
                        else resultListener.onFailure(ex, webViewContext);
                    }
                }
        );
    }

    /*package*/ void onHaveAccessToken(final RequestExecutor requestExecutor, final RequestResultListener<SignInResult> resultListener, final int appId, final long userId, final String accessToken, final boolean isEmbryo) {
        // Looks up this user's accounts for appId. isEmbryo is only carried through to the stored
        // token info and the final SignInResult.
        requestExecutor.executeRequest(
                new GetAccountIdRequest(
                        activity,
                        appId,
                        userId,
                        accessToken
                ),
                new RequestResultListener<GetAccountIdRequest.Response[]>() {
                    @Override
                    public void onSuccess(GetAccountIdRequest.Response[] response) {
                        // An empty array means the user has no account for this app yet, so one is
                        // created. Otherwise the first element's account id is used and any
                        // further elements are ignored.
                        if (response.length <= 0) {
                            // You need an account to be able use the service
                            requestExecutor.executeRequest(
                                    new CreateAccountIdRequest(
                                            activity,
                                            appId,
                                            userId,
                                            accessToken
                                    ),
                                    new RequestResultListener<CreateAccountIdRequest.Response>() {
                                        @Override
                                        public void onSuccess(CreateAccountIdRequest.Response response) {
                                            onHaveAccountId(requestExecutor, resultListener, userId, accessToken, response.getAccountId(), isEmbryo);
                                        }

                                        @Override
                                        public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) {
                                            // The incoming set is cloned before SignInCodeFailed
                                            // is added, so the set the request layer passed in
                                            // stays unchanged.
                                            EnumSet<WebViewState> clone = webViewContext.clone();
                                            clone.add(WebViewState.SignInCodeFailed);

                                            resultListener.onFailure(ex, clone);
                                        }
                                    }
                            );
                        }
                        else onHaveAccountId(requestExecutor, resultListener, userId, accessToken, response[0].getAccountId(), isEmbryo);
                    }

                    @Override
                    public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) {
                        resultListener.onFailure(ex, webViewContext);
                    }
                }
        );
    }

    /**
     * Skips renewal while no more than half of the stored token lifetime has passed. Otherwise it
     * renews the token, stores it with a fresh creation time and requests the code with it. Token
     * info must already be stored through setAccessTokenInfo, because the check unboxes the stored
     * lifetime and creation time.
     */
    private void onHaveAccountId(final RequestExecutor requestExecutor, final RequestResultListener<SignInResult> resultListener, final long userId, final String accessToken, final long accountId, final boolean isEmbryo) {
        if (!Sdk4GameInnerProperties.isAccessTokenNeedsToBeRefreshed(activity)) {
            getSignInCode(requestExecutor, resultListener, userId, accessToken, accountId, isEmbryo);
        }
        else {
            requestExecutor.executeRequest(
                    new RenewTokenRequest(
                            activity,
                            accessToken
                    ),
                    new RequestResultListener<RenewTokenRequest.Response>() {
                        @Override
                        public void onSuccess(RenewTokenRequest.Response response) {
                            Sdk4GameInnerProperties.setAccessTokenInfo(activity, userId, response.getAccessToken(), response.getExpiresIn(), isEmbryo);

                            // The code request uses the renewed token from this response.
                            getSignInCode(requestExecutor, resultListener, userId, response.getAccessToken(), accountId, isEmbryo);
                        }

                        @Override
                        public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) {
                            resultListener.onFailure(ex, webViewContext);
                        }
                    }
            );
        }
    }

    private void getSignInCode(final RequestExecutor requestExecutor, final RequestResultListener<SignInResult> resultListener, final long userId, String accessToken, final long accountId, final boolean isEmbryo) {
        requestExecutor.executeRequest(
                new GetSignInCodeRequest(
                        activity,
                        accessToken,
                        accountId
                ),
                new RequestResultListener<GetSignInCodeRequest.Response>() {
                    @Override
                    public void onSuccess(GetSignInCodeRequest.Response response) {
                        // The account id in the result comes from this response, not from the
                        // accountId that was sent with the request.
                        resultListener.onSuccess(new SignInResult(isEmbryo, response.getAccountId(), response.getSignInCode()));
                    }

                    @Override
                    public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) {
                        resultListener.onFailure(ex, webViewContext);
                    }
                }
        );
    }

    /**
     * Throws a plain RuntimeException once onDestroy has run; the message names this helper's
     * class.
     */
    private void checkContext() {
        if (activity == null)
            throw new RuntimeException("Activity " + this.getClass().getName() + " is destroyed");
    }
}
