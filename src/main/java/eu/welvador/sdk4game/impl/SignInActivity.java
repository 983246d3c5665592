/*
 * Runs a sign-in screen that ends with either a sign-in result or a cancel. The caller's app id,
 * auth type and view type arrive as intent extras. Each time the network becomes available,
 * tryLogin picks one route: reuse a stored access token, ask AccountManager for a token, do an
 * embryo sign-in, or load the sign-in web page. Pages run in a stack of WebViews and call back
 * through NativeBridge, which moves work to the UI thread. Results go back through setResult, as a
 * SignInResult, as a serialized AuthToken when IS_4GAME_APP is set, or as a cancel that may carry
 * an error description.
 */
package eu.welvador.sdk4game.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.util.IOUtils;

import eu.welvador.sdk4game.AuthType;
import eu.welvador.sdk4game.R;
import eu.welvador.sdk4game.Sdk4GameHelper;
import eu.welvador.sdk4game.SignInResult;
import eu.welvador.sdk4game.ViewType;
import eu.welvador.sdk4game.impl.requests.base.ApiRequest;
import eu.welvador.sdk4game.impl.requests.base.RequestExecutor;
import eu.welvador.sdk4game.impl.requests.base.RequestResultListener;
import eu.welvador.sdk4game.impl.requests.base.RequestTask;
import eu.welvador.sdk4game.impl.requests.facebook.MeRequest;
import eu.welvador.sdk4game.impl.socialnetworks.FacebookAccessToken;
import eu.welvador.sdk4game.impl.socialnetworks.VkontakteLogin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * Implements RequestExecutor so that API requests started from here show the blocking spinner
 * while they run.
 */
public class SignInActivity extends Activity implements RequestExecutor {
    /**
     * Used both as the account type and as the auth token type in tryNativeLogin.
     */
    static final String ACCOUNT_TYPE = "eu.welvador.forgame.account";
    private static final String AUTH_TYPE_EXTRA = "AUTH_TYPE_EXTRA";
    private static final String APP_ID_EXTRA = "APP_ID_EXTRA";
    private static final String VIEW_TYPE_EXTRA = "VIEW_TYPE_EXTRA";
    private static final String SOCIAL_NETWORK_LOGIN_CALLBACK_EXTRA =
            "SOCIAL_NETWORK_LOGIN_CALLBACK_EXTRA";
    /**
     * Delay in milliseconds between a loading state change and showing or hiding the spinner
     * itself.
     */
    private static final int TIME_BEFORE_UPDATE_PROGRESS = 50;
    /**
     * Delay in milliseconds before script results are injected into the top WebView.
     */
    private static final int TIME_BEFORE_NATIVE_SIGN_IN = 600;
    private static final String USER_AGENT_SUFFIX = "4game-mobile-sdk/1.0";
    public static final String SIGN_IN_RESULT_EXTRA = "SIGN_IN_RESULT_EXTRA";
    public static final String ERROR_DESCRIPTION_EXTRA = "ERROR_DESCRIPTION_EXTRA";

    /**
     * When true, the AccountManager route is skipped, and a usable token is returned as a
     * serialized AuthToken under KEY_AUTHTOKEN instead of a SignInResult.
     */
    static boolean IS_4GAME_APP = false;

    /**
     * The caller receives RESULT_OK with SIGN_IN_RESULT_EXTRA, or RESULT_CANCELED, possibly with
     * ERROR_DESCRIPTION_EXTRA, under Sdk4GameHelper.SIGN_IN_REQUEST_CODE.
     */
    public static void start(Activity activity, int appId, AuthType authType, ViewType viewType) {
        activity.startActivityForResult(startIntent(activity, appId, authType, viewType), Sdk4GameHelper.SIGN_IN_REQUEST_CODE);
    }

    public static Intent startIntent(Context context, int appId, AuthType authType, ViewType viewType) {
        return new Intent(context, SignInActivity.class)
                .putExtra(APP_ID_EXTRA, appId)
                .putExtra(AUTH_TYPE_EXTRA, authType)
                .putExtra(VIEW_TYPE_EXTRA, viewType);
    }

    /**
     * One bridge instance is shared by every WebView, so calls from any page act on the same
     * activity state.
     */
    private final NativeBridge nativeBridge = new NativeBridge();

    private boolean noNativeLogin;
    private AuthType authType;
    private ViewType viewType;
    private int appId;
    private Sdk4GameHelperImpl sdk4GameHelperImpl;
    private FrameLayout webViewsContainer;
    private View spinner;
    private View spinnerContainer;
    /**
     * Created on the thread that builds the activity, so delayed spinner updates run on the UI
     * thread.
     */
    private final Handler postHandler = new Handler();
    /**
     * Reads isLoading when it runs, not when it is posted. If loading starts and ends within 50
     * ms, both posted runs leave the spinner invisible.
     */
    private final Runnable updateProgressBarState = new Runnable() {
        @Override
        public void run() {
            spinner.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so connectivity changes are only handled
     * while the activity is in the foreground.
     */
    private final BroadcastReceiver networkStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkStatus();
        }
    };
    private boolean isLoading = false;
    /**
     * The top WebView is the visible one and receives all loads and injected scripts; views below
     * it are kept but made invisible.
     */
    private final Stack<WebView> webViews = new Stack<>();
    /**
     * Set by resetWebView and consumed in onPageFinished, so the page that finishes loading
     * becomes the first history entry.
     */
    private boolean clearWebHistoryAfterLoad = false;
    /**
     * Null means no check has been made yet, so the first updateNetworkStatus always acts.
     */
    private Boolean lastConnectedState = null;
    /**
     * Holds the body of a 5xx server response for finishAsCancel; each connected tryLogin clears
     * it.
     */
    private String error;
    /**
     * True while a bundled error page is shown; the action bar is hidden in that state.
     */
    private boolean isError = false;
    /**
     * JavaScript function name given by the page through nativeSignIn. It is kept in the instance
     * state so it survives recreation of the activity.
     */
    private String socialNetworkLoginCallback;
    private boolean allowOnlyPortraitMode = false;

    /**
     * Returns false when there is no active network, as well as when the active network is not
     * connected.
     */
    private static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /**
     * Rebuilds an AuthToken from the stored token, creation time, lifetime and user id, returns it
     * serialized under KEY_AUTHTOKEN with RESULT_OK, and closes the screen.
     */
    private void completeAuthFor4GameApp() {
        setResult(Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_AUTHTOKEN,
                        new AuthToken(
                                Sdk4GameInnerProperties.getAccessToken(SignInActivity.this),
                                Sdk4GameInnerProperties.getAccessTokenCreationTime(SignInActivity.this),
                                Sdk4GameInnerProperties.getAccessTokenLifetime(SignInActivity.this),
                                Sdk4GameInnerProperties.getUserId(SignInActivity.this)).serialize()
                )
        );
        SignInActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdk4game_activity_signin);

        // A missing app id becomes -1.
        appId = getIntent().getIntExtra(APP_ID_EXTRA, -1);
        authType = (AuthType) getIntent().getSerializableExtra(AUTH_TYPE_EXTRA);
        viewType = (ViewType) getIntent().getSerializableExtra(VIEW_TYPE_EXTRA);
        sdk4GameHelperImpl = new Sdk4GameHelperImpl(this);

        spinnerContainer = findViewById(R.id.spinnerContainer);
        // protects from pressing on WebView below spinner
        spinnerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        spinner = findViewById(R.id.sdk4game_spinner);
        webViewsContainer = findViewById(R.id.webViewsContainer);

        findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.forwardBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes forward in the top WebView's own history.
                webViews.peek().goForward();
            }
        });

        ((TextView)findViewById(R.id.title)).setTypeface(Typeface.create("Roboto", Typeface.NORMAL));

        findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });

        // disabling landscape view for small screens
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The check below uses physical size in inches. For example, 720x1280 px at 320 dpi gives
        // 2.25 by 4 inches; the smaller value, 2.25, is under 3, so the screen is locked to
        // portrait. A zero dpi avoids the division and also forces portrait.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.ydpi == 0 || displayMetrics.xdpi == 0 ||
                Math.min(displayMetrics.heightPixels / displayMetrics.ydpi,
                        displayMetrics.widthPixels / displayMetrics.xdpi) < 3) {
            allowOnlyPortraitMode = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds a WebView that carries the bridge, the user agent suffix and a client that drives the
     * spinner, the error page and the handling of navigation.
     */
    private WebView createWebView() {
        WebView webView = new WebView(this);
        webView.clearHistory();
        webView.addJavascriptInterface(nativeBridge, "NativeBridge");
        // Console messages are handed to the default handling unchanged.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Makes sure onPageFinished ends the loading state only for a load whose start was
            // seen. It is cleared after an error, so the finish event of the failed load is
            // ignored.
            private boolean pageStarted = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onActionStarted();
                pageStarted = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageStarted) {
                    onActionEnded();
                    // History is cleared only after the new page has finished, so Back cannot
                    // return to the content that was shown before the reset.
                    if (clearWebHistoryAfterLoad) {
                        webView.clearHistory();
                        clearWebHistoryAfterLoad = false;
                    }
                    pageStarted = false;
                    // Refreshes the buttons and the title, since canGoBack and the page title
                    // change once a load completes.
                    updateNavigationBar();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load failure replaces the content with the bundled no-connection page.
                showWebViewError(R.raw.sdk4game_no_internet_connection);
                pageStarted = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation goes through loadUrlWithHeaders, so the bridge and the language
                // header are set again for each URL. Returning true stops the WebView from loading
                // the URL itself.
                loadUrlWithHeaders(view, url);
                return true;
            }
        });

        WebSettings webViewSettings = webView.getSettings();
        // Appends the SDK marker to the platform user agent, keeping the original string in front.
        webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + " " + USER_AGENT_SUFFIX);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setUseWideViewPort(false);
        webViewSettings.setLoadWithOverviewMode(false);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        return webView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume lastConnectedState is null, so this call starts tryLogin or shows
        // the no-connection page.
        updateNavigationBar();
        updateNetworkStatus();
        registerReceiver(networkStatusChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the results of the two native social logins started on behalf of the page. On
        // failure, both fall back to web login through the page callback.
        switch (requestCode) {
            case 64206: // Facebook native login
                if (resultCode == RESULT_OK) {
                    // A successful Facebook login fetches the profile with MeRequest, then passes
                    // the token, id and email to the page callback. If the profile request fails,
                    // web login is used instead.
                    final FacebookAccessToken accessToken = FacebookAccessToken.createFromNativeLogin(data.getExtras());
                    executeRequest(new MeRequest(this, accessToken), new RequestResultListener<MeRequest.Response>() {
                        @Override
                        public void onSuccess(MeRequest.Response response) {
                            socialNetworkSignIn("fb", accessToken.getToken(),
                                    response.getId(), response.getEmail());
                        }

                        @Override
                        public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) {
                            webSocialNetworkLogin("fb");
                        }
                    });
                } else {
                    // No error type, or a cancel or permission-denied type, counts as a user
                    // cancel and leaves the page as it is.
                    String errorType = null;
                    if (data.getExtras() != null) {
                    errorType = data.getExtras().getString("com.facebook.platform.status.ERROR_TYPE");
                    }
                    if (errorType == null || errorType.equals("UserCanceled") ||
                            errorType.equals("PermissionDenied")) {
                        // it's canceling, do nothing
                    } else {
                        Log.e("Sdk4Game error", "Facebook login error: " +
                            data.getExtras().getString("com.facebook.platform.status.ERROR_DESCRIPTION"));
                        webSocialNetworkLogin("fb");
                    }
                }
                break;
            case VkontakteLogin.VK_REQUEST_CODE: // VK native login
                if (resultCode == RESULT_OK) {
                    String accessToken = data.getStringExtra("access_token");
                    // A missing user id reads as -1. That value, like a missing token, sends the
                    // flow to web login.
                    int userId = data.getIntExtra("user_id", -1);
                    if (accessToken == null || userId == -1) {
                        webSocialNetworkLogin("vk");
                    } else {
                        socialNetworkSignIn("vk", accessToken, Integer.toString(userId), null);
                        break;
                    }
                } else {
                    webSocialNetworkLogin("vk");
                }
                break;
            default:
                // Any other request code ends the activity with an exception.
                throw new RuntimeException("Unknown requestCode: " + requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        if (!webViews.isEmpty() && webViews.peek().canGoBack()) {
            webViews.peek().goBack();
        } else if (webViews.size() > 1) {
            closeWebView();
        } else {
            finishAsCancel();
        }
    }

    /**
     * The back button shows when WebViews are stacked or the top page has history. Forward needs a
     * stacked view and forward history. Close needs a stacked view. The title falls back to
     * "4game" when the page has none.
     */
    private void updateNavigationBar() {
        if (!webViews.isEmpty()) {
            findViewById(R.id.backBtn).setVisibility(webViews.size() > 1 || !webViews.isEmpty() && webViews.peek().canGoBack() ? View.VISIBLE : View.GONE);
            findViewById(R.id.forwardBtn).setVisibility(webViews.size() > 1 && webViews.peek().canGoForward() ? View.VISIBLE : View.GONE);
            findViewById(R.id.closeBtn).setVisibility(webViews.size() > 1 ? View.VISIBLE : View.GONE);
            final String title = !webViews.isEmpty() ? webViews.peek().getTitle() : "4game";
            TextView tv = findViewById(R.id.title);
            tv.setText(title != null && title.length() > 0 ? title : "4game");
            findViewById(R.id.actionBar).setVisibility(isError ? View.GONE : View.VISIBLE);
            findViewById(R.id.actionBar).requestLayout();
        } else {
            // With no WebView yet, there is nothing to navigate, so the whole action bar is
            // hidden.
            findViewById(R.id.actionBar).setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on a change of state. For example, connected to disconnected shows the
     * no-connection page; disconnected to connected runs tryLogin again with a fresh, empty
     * context.
     */
    private void updateNetworkStatus() {
        final boolean isConnected = isConnectedToInternet(this);
        if (lastConnectedState == null || isConnected != lastConnectedState) {
            lastConnectedState = isConnected;
            if (isConnectedToInternet(this)) {
                tryLogin(false, EnumSet.noneOf(WebViewState.class));
            } else {
                showWebViewError(R.raw.sdk4game_no_internet_connection);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(SOCIAL_NETWORK_LOGIN_CALLBACK_EXTRA)) {
            socialNetworkLoginCallback = savedInstanceState.getString(SOCIAL_NETWORK_LOGIN_CALLBACK_EXTRA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (socialNetworkLoginCallback != null) {
            outState.putString(SOCIAL_NETWORK_LOGIN_CALLBACK_EXTRA, socialNetworkLoginCallback);
        }
    }

    @Override
    protected void onPause() {
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that was never registered throws.
        super.onPause();
        unregisterReceiver(networkStatusChangedReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the helper release its own resources together with the activity.
        sdk4GameHelperImpl.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (allowOnlyPortraitMode)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The spinner container appears at once and swallows taps on the page. The spinner itself
     * appears after TIME_BEFORE_UPDATE_PROGRESS, and only if loading is still going on then.
     */
    private void onActionStarted() {
        isLoading = true;
        spinnerContainer.setVisibility(View.VISIBLE);
        postHandler.postDelayed(updateProgressBarState, TIME_BEFORE_UPDATE_PROGRESS);
    }

    private void onActionEnded() {
        isLoading = false;
        spinnerContainer.setVisibility(View.INVISIBLE);
        postHandler.postDelayed(updateProgressBarState, TIME_BEFORE_UPDATE_PROGRESS);
    }

    /**
     * Only sets a flag; the history is cleared after the next page finishes loading.
     */
    private void resetWebView() {
        clearWebHistoryAfterLoad = true;
    }

    private void loadUrlWithHeaders(WebView webView, String url) {
        // Only the sign-in site's own pages get the native bridge; an outside page loads without it.
        Uri site = Uri.parse(Sdk4GameInnerProperties.getBaseWebViewUrl(this)), page = Uri.parse(url);
        if (site.getScheme().equals(page.getScheme()) && site.getAuthority().equals(page.getAuthority())) {
            webView.addJavascriptInterface(nativeBridge, "NativeBridge");
        } else {
            webView.removeJavascriptInterface("NativeBridge");
        }
        // Sends only the language part of the device locale, for example "en" for English (US).
        Map<String, String> headers = new HashMap<>(3);
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
        webView.loadUrl(url, headers);
    }

    /**
     * Builds the page URL from the app id, the vendor identifier and the context flags, then loads
     * it into the top WebView, creating one if the stack is empty.
     */
    private void showWebView(EnumSet<WebViewState> webViewContext) {
        isError = false;
        resetWebView();
        String url = Sdk4GameInnerProperties.getWebViewUrl(this, appId, Sdk4GameInnerProperties.getIdentifierForVendor(this), webViewContext);
        WebView webView = getWebView(false);
        loadUrlWithHeaders(webView, url);
    }

    /**
     * Reads a bundled HTML resource fully into memory and shows it in the top WebView. The bytes
     * are decoded with the platform default charset.
     */
    private void showWebViewError(int resId) {
        isError = true;
        resetWebView();
        InputStream inputStream = getResources().openRawResource(resId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            IOUtils.copy(inputStream, byteArrayOutputStream);
        } catch (IOException e) {
            // A read failure of the bundled page ends the activity with an unchecked exception.
            throw new RuntimeException();
        }
        WebView webView = getWebView(false);
        webView.loadData(new String(byteArrayOutputStream.toByteArray()), "text/html; charset=\"UTF-8\"", null);
    }

    /**
     * Picks the next sign-in step. isLoginFailed makes it ignore any stored token and not mark the
     * user as new. For example, on a fresh install with authType Any and view type Default and no
     * accounts, the context gets NewUser and the web page opens. A valid stored embryo token with
     * authType Registered opens the page with NoEmbryo added instead. Without a connection it does
     * nothing.
     */
    private void tryLogin(boolean isLoginFailed, EnumSet<WebViewState> webViewContext) {
        if (isConnectedToInternet(this)) {
            error = null;

            final String accessToken = Sdk4GameInnerProperties.getAccessToken(this);
            final Long userId = Sdk4GameInnerProperties.getUserId(this);
            final Boolean isEmbryo = Sdk4GameInnerProperties.isEmbryo(this);
            // A stored token counts only when the token, user id and embryo flag are all present
            // and the token has not expired.
            boolean haveAccessToken = !isLoginFailed && accessToken != null && userId != null && isEmbryo != null &&
                    !Sdk4GameInnerProperties.isAccessTokenExpired(this);

            // Works on a copy, so the caller's set is not changed.
            EnumSet<WebViewState> contextCopy = webViewContext.clone();
            if (userId == null && !isLoginFailed) {
                contextCopy.add(WebViewState.NewUser);
            }
            if (userId != null && accessToken != null &&
                    Sdk4GameInnerProperties.isAccessTokenExpired(this)) {
                contextCopy.add(WebViewState.AccessTokenExpired);
            }

            // Closes every stacked WebView but the bottom one, so the next step always shows on
            // the base page.
            while (webViews.size() > 1) {
                closeWebView();
            }

            // The conditions are checked left to right, so tryNativeLogin runs only when none of
            // the others holds. If it returns true, the AccountManager callback will call tryLogin
            // again later with noNativeLogin set.
            if (noNativeLogin || haveAccessToken || IS_4GAME_APP ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !tryNativeLogin()) {
                // Resets the bypass, so only one tryLogin after an AccountManager result skips
                // native login.
                noNativeLogin = false;

                if (IS_4GAME_APP && haveAccessToken) {
                    completeAuthFor4GameApp();
                } else if (!haveAccessToken || isEmbryo && authType == AuthType.Registered) {
                    switch (authType) {
                        case Any:
                            switch (viewType) {
                                case Default:
                                    showWebView(contextCopy);
                                    break;
                                case TryWithoutUI:
                                    if (isLoginFailed) {
                                        showWebView(contextCopy);
                                    } else {
                                        // A silent first attempt: embryo sign-in runs without
                                        // showing a page. A failure comes back through onError,
                                        // which calls tryLogin with isLoginFailed true, and that
                                        // call opens the page.
                                        sdk4GameHelperImpl.doEmbryoSignIn(SignInActivity.this, requestResultListener, appId);
                                    }
                                    break;
                                default:
                                    throw new RuntimeException("Unknown AuthType: " + authType);
                            }
                            break;
                        case Registered:
                            contextCopy.add(WebViewState.NoEmbryo);
                            showWebView(contextCopy);
                            break;
                        default:
                            throw new RuntimeException("Unknown AuthType: " + authType);
                    }
                } else {
                    // A usable stored token goes to the helper, whose result arrives in
                    // requestResultListener.
                    sdk4GameHelperImpl.onHaveAccessToken(this, requestResultListener, appId,
                            userId, accessToken, isEmbryo);
                }
            }
        }
    }

    /**
     * Asks AccountManager for a token of the first account of the SDK type, passing the app id as
     * an option. It returns true when that request was started, meaning the rest of the flow
     * continues in the callback, and false when no such account exists.
     */
    private boolean tryNativeLogin() {
        AccountManager am = AccountManager.get(this);
        Account[] accts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accts.length > 0) {
            Bundle options = new Bundle();
            options.putInt(APP_ID_EXTRA, appId);
            am.getAuthToken(
                    accts[0],                       // Account retrieved using getAccountsByType()
                    ACCOUNT_TYPE,                   // Auth token type
                    options,                        // Authenticator-specific options
                    this,                           // Your activity
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                if (!future.isCancelled()) {
                                    // With a null handler, AccountManager runs this callback on
                                    // the main thread.
                                    Bundle bundle = future.getResult();
                                    if (bundle != null) {
                                        AuthToken authToken = AuthToken.deserialize(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                                        // Converts the stored creation time from milliseconds to
                                        // seconds and computes the remaining lifetime from now.
                                        // For example, a token created 100 s ago with a 3600 s
                                        // lifetime gives 3500.
                                        int expired = (int)(authToken.getCreationTime() / 1000 -
                                                new Date().getTime() / 1000) + authToken.getLifetime().intValue();
                                        Sdk4GameInnerProperties.setAccessTokenInfo(SignInActivity.this,
                                                authToken.getUserId(), authToken.getAccessToken(), expired, false);
                                    }
                                }
                            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                                e.printStackTrace();
                            }
                            // Runs whether the token was stored or not. The repeated tryLogin then
                            // either uses the new stored token or falls through to the web page.
                            noNativeLogin = true;
                            tryLogin(false, EnumSet.noneOf(WebViewState.class));
                        }
                    },
                    null                            // Handler instance
            );
            return true;
        }
        return false;
    }

    /**
     * Starts the loading state, then after TIME_BEFORE_NATIVE_SIGN_IN calls the page's saved
     * callback in the top WebView with the provider, token and user id. The email is passed as a
     * JavaScript null when it is absent.
     */
    private void socialNetworkSignIn(final String socialNetwork, final String accessToken, final String userId, final String email) {
        onActionStarted();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getWebView(false).loadUrl("javascript:" + socialNetworkLoginCallback + "({\n" +
                        "    'provider': '" + socialNetwork + "',\n" +
                        "    'token': '" + accessToken + "',\n" +
                        "    'userId': '" + userId + "',\n" +
                        "    'email': " + (email != null ? "'" + email + "'" : "null") + "\n" +
                        "})");
            }
        }, TIME_BEFORE_NATIVE_SIGN_IN);
    }

    /**
     * After the same delay, calls the page's saved callback with an error object carrying '404'
     * and the provider name.
     */
    private void webSocialNetworkLogin(final String socialNetwork) {
        onActionStarted();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getWebView(false).loadUrl("javascript:" + socialNetworkLoginCallback + "({'error': '404', 'provider': '" + socialNetwork + "'})");
            }
        }, TIME_BEFORE_NATIVE_SIGN_IN);
    }

    /**
     * Reuses the top WebView unless the stack is empty or a new one is forced. A new view hides
     * the previous top, is pushed and added to fill the container, and the toolbar is refreshed.
     */
    private WebView getWebView(boolean forceCreateNew) {
        WebView webView;
        if (webViews.isEmpty() || forceCreateNew) {
            webView = createWebView();
            if (!webViews.isEmpty()) {
                webViews.peek().setVisibility(View.INVISIBLE);
            }
            webViews.push(webView);
            webViewsContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            updateNavigationBar();
        } else {
            webView = webViews.peek();
        }
        return webView;
    }

    /**
     * Removing the last WebView cancels the whole sign-in. Otherwise the view underneath becomes
     * visible again.
     */
    private void closeWebView() {
        if (!webViews.isEmpty()) {
            WebView webView = webViews.pop();
            webViewsContainer.removeView(webView);
            if (webViews.isEmpty()) {
                finishAsCancel();
            } else {
                webViews.peek().setVisibility(View.VISIBLE);
            }
            updateNavigationBar();
        }
    }

    /**
     * Methods the page's JavaScript can call. They are invoked off the UI thread, so each one that
     * touches views or activity state moves its work to the UI thread with runOnUiThread.
     */
    private class NativeBridge {
        @JavascriptInterface
        public void tryLogin() {
            Log.d("JS-METHOD", "tryLogin()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SignInActivity.this.tryLogin(false, EnumSet.noneOf(WebViewState.class));
                }
            });
        }

        @JavascriptInterface
        public void doEmbryoSignIn() {
            Log.d("JS-METHOD", "doEmbryoSignIn()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk4GameHelperImpl.doEmbryoSignIn(SignInActivity.this, requestResultListener, appId);
                }
            });
        }

        @JavascriptInterface
        public void signedIn(final String userId, final String accessToken, final String accessTokenExpiresIn) {
            Log.d("JS-METHOD", "signedIn(" + userId + " " + accessTokenExpiresIn + ")");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Sdk4GameInnerProperties.setAccessTokenInfo(SignInActivity.this, Long.parseLong(userId), accessToken, Integer.parseInt(accessTokenExpiresIn), false);
                    if (IS_4GAME_APP)
                        completeAuthFor4GameApp();
                    else
                        sdk4GameHelperImpl.onHaveAccessToken(SignInActivity.this, requestResultListener,
                            appId, Long.parseLong(userId), accessToken, false);
                }
            });
        }

        @JavascriptInterface
        public void nativeSignIn(final String socialNetwork, final String appId, final String callback) {
            Log.d("JS-METHOD", "nativeSignIn(" + socialNetwork + " " + appId + " " + callback + ")");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socialNetworkLoginCallback = callback;
                    switch (socialNetwork) {
                        case "fb":
                            webSocialNetworkLogin(socialNetwork);
                            break;
                        case "vk":
                            if (!VkontakteLogin.tryNativeLogin(SignInActivity.this, appId)) {
                                webSocialNetworkLogin(socialNetwork);
                            }
                            break;
                        default:
                            throw new RuntimeException("Unknown social network alias: " + socialNetwork);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openWebView(final String url) {
            Log.d("JS-METHOD", "openWebView(" + url + ")");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrlWithHeaders(getWebView(true), url);
                }
            });
        }

        @JavascriptInterface
        public void openBrowser(final String url) {
            Log.d("JS-METHOD", "openBrowser(" + url + ")");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }

        @JavascriptInterface
        public void updateNavigationBar() {
            Log.d("JS-METHOD", "updateNavigationBar()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SignInActivity.this.updateNavigationBar();
                }
            });
        }

        @JavascriptInterface
        public void closeWebView() {
            Log.d("JS-METHOD", "closeWebView()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SignInActivity.this.closeWebView();
                }
            });
        }

        @JavascriptInterface
        public void postMessageToWebView(final String message, final String data) {
            Log.d("JS-METHOD", "postMessageToWebView(" + message + " " + data + ")");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebView webView = webViews.get(Math.max(0, webViews.size() - 1));
                            webView.loadUrl("javascript:receiveMessageFromWebView(\"" + message + "\", " + data + ")");
                        }
                    });
                }
            }, TIME_BEFORE_NATIVE_SIGN_IN);
        }
    }

    private void finishAsCancel() {
        // The error extra is attached only when a server error was recorded; otherwise the result
        // carries no data.
        setResult(Activity.RESULT_CANCELED, error != null ? new Intent().putExtra(ERROR_DESCRIPTION_EXTRA, error) : null);
        finish();
    }

    /**
     * Shared by embryo sign-in and stored-token sign-in. Success returns the SignInResult and
     * closes the screen; failure goes to onError.
     */
    private final RequestResultListener<SignInResult> requestResultListener = new RequestResultListener<SignInResult>() {
        @Override
        public void onSuccess(SignInResult response) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(SIGN_IN_RESULT_EXTRA, response));
            SignInActivity.this.finish();
        }

        @Override
        public void onFailure(Exception ex, EnumSet<WebViewState> webViewContext) { onError(ex, webViewContext); }
    };

    @Override
    public <T> void executeRequest(ApiRequest<T> request, RequestResultListener<T> resultListener) {
        // Shows the blocking spinner, then hands the request to a RequestTask that reports to the
        // given listener.
        onActionStarted();
        new RequestTask<>(resultListener).execute(request);
    }

    /**
     * A response with status 500 or higher records the body and shows the bundled server error
     * page without retrying; for example, a 503 ends there. Any other failure, such as a 401,
     * calls tryLogin with isLoginFailed set, which ignores the stored token and leads to the web
     * page.
     */
    private void onError(Exception ex, EnumSet<WebViewState> webViewContext) {
        ex.printStackTrace();
        if (ex instanceof HttpResponseException && ((HttpResponseException)ex).getStatusCode() >= 500) {
            String errorDescription = ((HttpResponseException)ex).getContent();
            Log.e("Sdk4Game error", errorDescription);
            error = errorDescription;
            showWebViewError(R.raw.sdk4game_server_error);
        } else {
            tryLogin(true, webViewContext);
        }
    }
}
