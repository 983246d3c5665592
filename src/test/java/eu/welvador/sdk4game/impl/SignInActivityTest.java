/*
 * Drives the sign-in flow end to end under Robolectric: the game Activity's Sdk4GameHelper records
 * a started SignInActivity, and the test builds that activity from the recorded intent.
 * SignInApiServer answers its HTTP requests at a local address stored in the default preferences.
 * Requests finish on their own threads and report on the main looper, so waitFor alternates idling
 * the looper with real sleeps until a condition holds. Pages are the web views stacked in
 * webViewsContainer, and the page's own JavaScript calls are made by invoking NativeBridge methods
 * reflectively. Token state lives in the same preferences through Sdk4GameInnerProperties, and
 * storeToken seeds it with a chosen age.
 */
package eu.welvador.sdk4game.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.welvador.sdk4game.AuthType;
import eu.welvador.sdk4game.R;
import eu.welvador.sdk4game.Sdk4GameHelper;
import eu.welvador.sdk4game.SignInResult;
import eu.welvador.sdk4game.ViewType;
import eu.welvador.sdk4game.impl.requests.base.ApiProperties;
import eu.welvador.sdk4game.impl.requests.facebook.MeRequest;
import eu.welvador.sdk4game.stub.SignInApiServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private static final int APP_ID = 42;
    private SignInApiServer server;
    private Activity game;
    private Sdk4GameHelper helper;

    @Before
    public void setUp() throws Exception {
        server = new SignInApiServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Both addresses are stored before any request is built; MeRequest reads the Graph address
        // in its constructor, so a later change would miss it.
        prefs().edit()
                .putString(ApiProperties.BASE_API_URL_KEY, server.getUrl())
                .putString(MeRequest.GRAPH_URL_KEY, server.getUrl())
                .commit();
        helper = new Sdk4GameHelper(game);
    }

    @After
    public void tearDown() {
        // IS_4GAME_APP is static and one test sets it, so it is reset for the tests after.
        SignInActivity.IS_4GAME_APP = false;
        server.stop();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(game);
    }

    /** The game's sign-in, then Android's part: the activity the helper asked for is started. */
    private SignInActivity signIn(AuthType authType, ViewType viewType) {
        helper.signIn(APP_ID, authType, viewType);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The helper must use its public request code, which the game's onActivityResult filters
        // on.
        assertEquals(Sdk4GameHelper.SIGN_IN_REQUEST_CODE, started.requestCode);
        // setup runs the activity's lifecycle, so its first page load or request has begun before
        // the caller looks.
        return Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
    }

    /** Runs the main looper, while the requests run on their threads, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper 10 ms and sleeping 10 ms, about 5 s of real
        // time; advancing the clock also runs delayed posts such as the 600 ms JavaScript call.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private SignInResult signedIn(SignInActivity activity) throws InterruptedException {
        // Finishing marks that the result code and intent are set.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SignInResult result = helper.getSignInResult(shadowOf(activity).getResultIntent());
        // The server must map the returned sign-in code to the returned account; the cast makes
        // both sides Long so they compare as objects.
        assertEquals((Long) result.getAccountId(), server.getAccountIdForSignInCode(result.getSignInCode()));
        return result;
    }

    private String cancelled(SignInActivity activity) {
        // There is no waiting here: callers use this only after a back press or close, which
        // finish the activity at once.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        return helper.getError(shadowOf(activity).getResultIntent());
    }

    private static int pages(SignInActivity activity) {
        // Zero means sign-in went through with no page shown.
        return ((FrameLayout) activity.findViewById(R.id.webViewsContainer)).getChildCount();
    }

    /** The top web view. */
    private static ShadowWebView page(SignInActivity activity) {
        FrameLayout container = activity.findViewById(R.id.webViewsContainer);
        // New pages are appended, so the last child is the one on top.
        return shadowOf((WebView) container.getChildAt(container.getChildCount() - 1));
    }

    /** The page's JavaScript call of NativeBridge.method. */
    private static void bridge(SignInActivity activity, String method, Object... args) throws Exception {
        Object bridge = page(activity).getJavascriptInterface("NativeBridge");
        // Matches by name only, taking the first public method found, so the arguments must fit
        // its parameters; setAccessible lets the call through when the bridge's class is not
        // public.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        // An unknown name fails the test rather than passing silently.
        throw new NoSuchMethodException(method);
    }

    /** The JavaScript that the activity hands the top page after its 600 ms delay. */
    private static String pageCalled(SignInActivity activity) {
        // Advances 600 ms so the delayed JavaScript load has run, then reads it as the page's last
        // loaded URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return page(activity).getLastLoadedUrl();
    }

    private void storeToken(long userId, String token, long ageSeconds, boolean isEmbryo) {
        Sdk4GameInnerProperties.setAccessTokenInfo(game, userId, token, SignInApiServer.TOKEN_LIFETIME, isEmbryo);
        // Overwrites the creation time just stored, backdating it by ageSeconds; an age of 60
        // makes the token a minute old.
        prefs().edit().putLong("4GAME_ACCESS_TOKEN_CREATION_TIME", System.currentTimeMillis() - ageSeconds * 1000).commit();
    }

    @Test
    public void deviceSignInRegistersTheDeviceAndReturnsItsAccount() throws Exception {
        SignInActivity activity = signIn(AuthType.Any, ViewType.TryWithoutUI);

        // With no stored token, TryWithoutUI registers the device and returns an embryo account.
        assertTrue(signedIn(activity).isEmbryo());
        // The server keys the device by "Android-" and the vendor identifier.
        Long userId = server.getEmbryoUserId("Android-" + Sdk4GameInnerProperties.getIdentifierForVendor(activity));
        assertNotNull(userId);
        assertEquals(userId, Sdk4GameInnerProperties.getUserId(activity));
        assertNotNull(Sdk4GameInnerProperties.getAccessToken(activity));
        // The device sign-in never showed a page.
        assertEquals(0, pages(activity));
    }

    @Test
    public void webSignInStoresThePagesTokenAndReturnsTheAccount() throws Exception {
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        // Default with no stored token shows the page at once; its URL carries the app id 42, the
        // device id, a country and context newUser.
        String url = page(activity).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://embedded.4game.com/apps/42?platform=Android&deviceId="
                + Sdk4GameInnerProperties.getIdentifierForVendor(activity) + "&country="));
        assertTrue(url, url.endsWith("&context=newUser"));

        long userId = server.createUser();
        String token = server.issueToken(userId);
        // The page's call passes the user id, the token and the lifetime in seconds, all as
        // strings.
        bridge(activity, "signedIn", Long.toString(userId), token, "3600");

        assertFalse(signedIn(activity).isEmbryo());
        // The activity and the game share the default preferences, so the page's token is read
        // back through the game.
        assertEquals(token, Sdk4GameInnerProperties.getAccessToken(game));
        assertEquals((Long) userId, Sdk4GameInnerProperties.getUserId(game));
    }

    @Test
    public void registeredOnlyShowsThePageEvenWithAStoredEmbryoToken() throws Exception {
        SignInActivity fresh = signIn(AuthType.Registered, ViewType.TryWithoutUI);
        // With no token at all the context lists two reasons, comma-joined: newUser,noEmbryo.
        assertTrue(page(fresh).getLastLoadedUrl().endsWith("&context=newUser,noEmbryo"));

        long userId = server.createUser();
        storeToken(userId, server.issueToken(userId), 60, true);
        SignInActivity embryo = signIn(AuthType.Registered, ViewType.TryWithoutUI);
        // An embryo token does not count under Registered, so only noEmbryo remains.
        assertTrue(page(embryo).getLastLoadedUrl().endsWith("&context=noEmbryo"));
        // Registered never tries the device sign-in, so the server saw no request.
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void returningUserSignsInWithNoPageAndPastHalfItsLifetimeRenewsTheToken() throws Exception {
        long userId = server.createUser();
        String token = server.issueToken(userId);
        // Sixty seconds old is under half the lifetime, so the stored token is used as it is.
        storeToken(userId, token, 60, false);
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        assertFalse(signedIn(activity).isEmbryo());
        assertEquals(0, pages(activity));
        assertFalse(server.getRequests().contains("POST /me/issue-token"));
        assertEquals(token, Sdk4GameInnerProperties.getAccessToken(game));

        // 2000 seconds old is past half the lifetime, as the renewal asserted below requires, so
        // sign-in asks for a new token.
        storeToken(userId, token, 2000, false);
        signedIn(signIn(AuthType.Any, ViewType.Default));
        assertTrue(server.getRequests().contains("POST /me/issue-token"));
        assertNotEquals(token, Sdk4GameInnerProperties.getAccessToken(game));
        // The renewed token counts its age from now.
        assertFalse(Sdk4GameInnerProperties.isAccessTokenNeedsToBeRefreshed(game));
    }

    @Test
    public void expiredTokenShowsThePageWithAccessTokenExpired() throws Exception {
        long userId = server.createUser();
        // Older than its lifetime by 60 s, so the token is expired and the page opens with that
        // reason.
        storeToken(userId, server.issueToken(userId), SignInApiServer.TOKEN_LIFETIME + 60, false);

        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        assertTrue(page(activity).getLastLoadedUrl().endsWith("&context=accessTokenExpired"));
    }

    @Test
    public void signOutClearsTheTokenSoTheNextSignInIsANewUsers() throws Exception {
        long userId = server.createUser();
        storeToken(userId, server.issueToken(userId), 60, false);

        // signOut clears the stored token and user id, so nothing marks the player as returning.
        helper.signOut();
        assertNull(Sdk4GameInnerProperties.getAccessToken(game));
        assertNull(Sdk4GameInnerProperties.getUserId(game));
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        assertTrue(page(activity).getLastLoadedUrl().endsWith("&context=newUser"));
    }

    @Test
    public void serverErrorShowsItsPageAndLeavingItCancelsWithTheServersText() throws Exception {
        // failNext makes the next request on that path answer with the given status and text; a
        // 503 shows an error page loaded as data rather than a URL.
        server.failNext("POST /me/issue-token", 503, "Down for maintenance");
        SignInActivity activity = signIn(AuthType.Any, ViewType.TryWithoutUI);
        waitFor(() -> pages(activity) > 0);
        assertTrue(page(activity).getLastLoadData().data.contains("Server error"));

        activity.onBackPressed();
        // Leaving the error page cancels, and the server's text becomes the error.
        assertEquals("Down for maintenance", cancelled(activity));
    }

    @Test
    public void refusedEmbryoAndFailedRegistrationShowThePageWithTheirContext() throws Exception {
        // A 403 on the device's token request shows the page with noEmbryo.
        server.failNext("POST /me/issue-token", 403, "");
        SignInActivity refused = signIn(AuthType.Any, ViewType.TryWithoutUI);
        waitFor(() -> pages(refused) > 0);
        assertTrue(page(refused).getLastLoadedUrl().endsWith("&context=noEmbryo"));

        // A 403 on the device's registration shows it with embryoRegistrationFailed.
        server.failNext("POST /auth/sign-up", 403, "");
        SignInActivity unregistered = signIn(AuthType.Any, ViewType.TryWithoutUI);
        waitFor(() -> pages(unregistered) > 0);
        assertTrue(page(unregistered).getLastLoadedUrl().endsWith("&context=embryoRegistrationFailed"));
    }

    @Test
    public void noNetworkShowsItsPageAndSignInGoesOnWhenTheNetworkComesBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the activity shows its offline page under its fixed title and
        // sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SignInActivity activity = signIn(AuthType.Any, ViewType.TryWithoutUI);
        assertTrue(page(activity).getLastLoadData().data.contains("No internet connection"));
        assertEquals("4game", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(server.getRequests().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting the change lets the waiting sign-in go on by
        // itself.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(signedIn(activity).isEmbryo());
    }

    @Test
    public void accountAppsTokenIsStoredAndSignsInWithNoPage() throws Exception {
        long userId = server.createUser();
        String token = server.issueToken(userId);
        Account account = new Account("player", SignInActivity.ACCOUNT_TYPE);
        shadowOf(AccountManager.get(game)).addAccount(account);
        // The account's token uses AuthToken's serialized form, which the activity reads, stores
        // and signs in with.
        AccountManager.get(game).setAuthToken(account, SignInActivity.ACCOUNT_TYPE,
                new AuthToken(token, System.currentTimeMillis(), SignInApiServer.TOKEN_LIFETIME, userId).serialize());

        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        assertFalse(signedIn(activity).isEmbryo());
        assertEquals(0, pages(activity));
        assertEquals(token, Sdk4GameInnerProperties.getAccessToken(game));
        assertEquals((Long) userId, Sdk4GameInnerProperties.getUserId(game));
    }

    @Test
    public void inTheAccountAppsModeThePagesTokenIsReturnedSerialized() throws Exception {
        // In this mode the activity returns the page's token as an AuthToken string under
        // KEY_AUTHTOKEN, its lifetime taken from the page's "3600".
        SignInActivity.IS_4GAME_APP = true;
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        long userId = server.createUser();
        String token = server.issueToken(userId);
        bridge(activity, "signedIn", Long.toString(userId), token, "3600");

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AuthToken returned = AuthToken.deserialize(shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN));
        assertEquals(token, returned.getAccessToken());
        assertEquals((Long) userId, returned.getUserId());
        assertEquals((Integer) 3600, returned.getLifetime());
    }

    @Test
    public void vkAppAndFacebookNativeLoginsAreHandedToThePagesCallback() throws Exception {
        Intent vkAuth = new Intent("com.vkontakte.android.action.SDK_AUTH").setPackage("com.vkontakte.android");
        ResolveInfo vkApp = new ResolveInfo();
        vkApp.activityInfo = new ActivityInfo();
        vkApp.activityInfo.packageName = "com.vkontakte.android";
        vkApp.activityInfo.name = "com.vkontakte.android.AuthActivity";
        // Makes the VK auth intent resolvable; without it tryNativeLogin starts nothing, as the
        // 404 test shows.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(vkAuth, vkApp);
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);

        // The arguments are the provider, the app id and the name of the page's callback.
        bridge(activity, "nativeSignIn", "vk", "5001", "onLogin");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 61992 is VkontakteLogin.VK_REQUEST_CODE, and the app id string was parsed to an int.
        assertEquals(61992, started.requestCode);
        assertEquals(5001, started.intent.getIntExtra("client_id", 0));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", 77));
        // The callback receives provider, token and user id as quoted strings; VK gives no email,
        // so it is null.
        assertEquals("javascript:onLogin({\n    'provider': 'vk',\n    'token': 'vk-token',\n"
                + "    'userId': '77',\n    'email': null\n})", pageCalled(activity));

        server.addFacebookUser("fb-token", "1001", "player@example.com");
        // 64206 is the Facebook native login's request code; the token is then checked against
        // Graph /me on another thread, hence the wait.
        activity.onActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.platform.extra.ACCESS_TOKEN", "fb-token"));
        waitFor(() -> page(activity).getLastLoadedUrl().contains("'provider': 'fb'"));
        assertEquals("javascript:onLogin({\n    'provider': 'fb',\n    'token': 'fb-token',\n"
                + "    'userId': '1001',\n    'email': 'player@example.com'\n})", page(activity).getLastLoadedUrl());
    }

    @Test
    public void pageOpensStacksClosesAndNavigatesWebViews() throws Exception {
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        bridge(activity, "openWebView", "https://embedded.4game.com/terms");
        // openWebView stacks a second page over the first.
        assertEquals(2, pages(activity));
        assertEquals("https://embedded.4game.com/terms", page(activity).getLastLoadedUrl());
        // The close button shows while more than one page is stacked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeBtn).getVisibility());
        bridge(activity, "updateNavigationBar");
        // updateNavigationBar sets the title to the top page's URL.
        assertEquals("https://embedded.4game.com/terms", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        page(activity).pushEntryToHistory("https://embedded.4game.com/terms");
        page(activity).pushEntryToHistory("https://embedded.4game.com/terms/2");
        activity.onBackPressed();
        assertEquals(2, pages(activity));
        // With history, back goes back inside the top page instead of closing it.
        assertEquals(1, page(activity).getGoBackInvocations());
        activity.findViewById(R.id.forwardBtn).performClick();
        assertEquals(1, page(activity).getGoForwardInvocations());
        bridge(activity, "postMessageToWebView", "refresh", "{\"a\":1}");
        // The message name is quoted and the data passed raw, after the same 600 ms delay.
        assertEquals("javascript:receiveMessageFromWebView(\"refresh\", {\"a\":1})", pageCalled(activity));

        bridge(activity, "closeWebView");
        assertEquals(1, pages(activity));
        // closeWebView pops the top page; with one left the close button hides.
        assertEquals(View.GONE, activity.findViewById(R.id.closeBtn).getVisibility());
        bridge(activity, "openWebView", "https://embedded.4game.com/terms");
        activity.onBackPressed();
        // Back on a stacked page with no history closes that page, and the activity stays open.
        assertEquals(1, pages(activity));
        assertFalse(activity.isFinishing());

        bridge(activity, "openBrowser", "https://4game.com/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // openBrowser hands the URL to an outside app through ACTION_VIEW.
        assertEquals("https://4game.com/help", browser.getDataString());

        bridge(activity, "openWebView", "https://outside.example/");
        // A page opened on another host gets no NativeBridge.
        assertNull(page(activity).getJavascriptInterface("NativeBridge"));
        // Child 1 is the top page, the same view page() reads.
        WebView outside = (WebView) ((FrameLayout) activity.findViewById(R.id.webViewsContainer)).getChildAt(1);
        page(activity).getWebViewClient().shouldOverrideUrlLoading(outside, "https://embedded.4game.com/signed-in");
        // Navigating that page to the embedded host adds the bridge.
        assertNotNull(page(activity).getJavascriptInterface("NativeBridge"));
    }

    @Test
    public void afterOnDestroyTheHelpersCallsFail() {
        helper.onDestroy();
        // After onDestroy the helper's signIn and signOut throw NullPointerException, and the
        // implementation's signIn throws RuntimeException, so onDestroy has to come last.
        assertThrows(NullPointerException.class, () -> helper.signIn(APP_ID, AuthType.Any));
        assertThrows(NullPointerException.class, () -> helper.signOut());

        Sdk4GameHelperImpl impl = new Sdk4GameHelperImpl(game);
        impl.onDestroy();
        assertThrows(RuntimeException.class, () -> impl.signIn(APP_ID, AuthType.Any, ViewType.Default));
    }

    @Test
    public void tokenExpiresAfterItsLifetimeAndNeedsRenewalPastHalfOfIt() {
        // Age just under half the lifetime gives neither renewal nor expiry; just over half gives
        // renewal but not expiry; past the lifetime the token is expired.
        storeToken(1, "token", SignInApiServer.TOKEN_LIFETIME / 2 - 100, false);
        assertFalse(Sdk4GameInnerProperties.isAccessTokenNeedsToBeRefreshed(game));
        assertFalse(Sdk4GameInnerProperties.isAccessTokenExpired(game));

        storeToken(1, "token", SignInApiServer.TOKEN_LIFETIME / 2 + 100, false);
        assertTrue(Sdk4GameInnerProperties.isAccessTokenNeedsToBeRefreshed(game));
        assertFalse(Sdk4GameInnerProperties.isAccessTokenExpired(game));

        storeToken(1, "token", SignInApiServer.TOKEN_LIFETIME + 100, false);
        assertTrue(Sdk4GameInnerProperties.isAccessTokenExpired(game));
    }

    @Test
    public void rejectedTokenAndFailedAccountCreationShowThePageWithTheirContext() throws Exception {
        // User 99's token is unknown to the server; its rejection shows the page with an empty
        // context.
        storeToken(99, "revoked", 60, false);
        SignInActivity revoked = signIn(AuthType.Any, ViewType.Default);
        waitFor(() -> pages(revoked) > 0);
        assertTrue(page(revoked).getLastLoadedUrl().endsWith("&context="));

        long userId = server.createUser();
        // Account creation fails after the page signs in, so the page comes back with
        // signInCodeFailed; signOut comes first so Default shows the page.
        server.failNext("POST /users/" + userId + "/accounts", 403, "");
        helper.signOut();
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        bridge(activity, "signedIn", Long.toString(userId), server.issueToken(userId), "3600");
        waitFor(() -> page(activity).getLastLoadedUrl().endsWith("&context=signInCodeFailed"));
    }

    @Test
    public void serverErrorWithNoTextCancelsWithAnEmptyError() throws Exception {
        // A 500 with an empty body cancels with an empty error string.
        server.failNext("POST /me/issue-token", 500, "");
        SignInActivity activity = signIn(AuthType.Any, ViewType.TryWithoutUI);
        waitFor(() -> pages(activity) > 0);

        activity.onBackPressed();
        assertEquals("", cancelled(activity));
    }

    @Test
    public void backOrCloseOnTheOnlyPageCancels() throws Exception {
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        // Back on the only page with no history cancels with an empty error.
        activity.onBackPressed();
        assertEquals("", cancelled(activity));

        SignInActivity closed = signIn(AuthType.Any, ViewType.Default);
        // closeWebView on the only page cancels the same way.
        bridge(closed, "closeWebView");
        assertEquals("", cancelled(closed));
    }

    @Test
    public void socialSignInFailuresCallThePageBackWith404() throws Exception {
        SignInActivity activity = signIn(AuthType.Any, ViewType.Default);
        bridge(activity, "nativeSignIn", "vk", "5001", "onLogin");
        // No VK app resolves here, so nothing starts and the callback gets error 404.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("javascript:onLogin({'error': '404', 'provider': 'vk'})", pageCalled(activity));

        bridge(activity, "nativeSignIn", "fb", "5001", "onLogin");
        assertEquals("javascript:onLogin({'error': '404', 'provider': 'fb'})", pageCalled(activity));

        // A VK result with no access token is also answered with 404.
        activity.onActivityResult(61992, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:onLogin({'error': '404', 'provider': 'vk'})", pageCalled(activity));

        // UserCanceled triggers no callback: the last call is still VK's.
        activity.onActivityResult(64206, Activity.RESULT_CANCELED,
                new Intent().putExtra("com.facebook.platform.status.ERROR_TYPE", "UserCanceled"));
        assertEquals("javascript:onLogin({'error': '404', 'provider': 'vk'})", pageCalled(activity));

        // ServiceDisabled is answered with 404 for fb.
        activity.onActivityResult(64206, Activity.RESULT_CANCELED,
                new Intent().putExtra("com.facebook.platform.status.ERROR_TYPE", "ServiceDisabled"));
        assertEquals("javascript:onLogin({'error': '404', 'provider': 'fb'})", pageCalled(activity));
    }
}
