/*
 * Keeps the SDK's persistent state in the default shared preferences. That state is a device
 * identifier, an optional override of the web view base URL, and a token record of user id, token,
 * lifetime, creation time and embryo flag. setAccessTokenInfo writes the whole record in one
 * commit and clearAccessTokenInfo removes it, while the getters and the two time checks read it
 * back; the time checks need the record to exist. getWebViewUrl assembles the embedded page
 * address from these values and the current locale.
 */
package eu.welvador.sdk4game.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class Sdk4GameInnerProperties {

    private static final String BASE_WEB_VIEW_URL_DEFAULT = "https://embedded.4game.com";
    private static final String WEB_VIEW_URL_FORMAT = "/apps/{appId}?platform=Android&deviceId={identifierForVendor}&country={country}&context={context}";

    private static final String IDENTIFIER_FOR_VENDOR_KEY = "4GAME_IDENTIFIER_FOR_VENDOR";
    private static final String BASE_WEB_VIEW_URL_KEY = "4GAME_BASE_WEB_VIEW_URL";
    private static final String ACCESS_TOKEN_KEY = "4GAME_ACCESS_TOKEN";
    private static final String ACCESS_TOKEN_LIFETIME_KEY = "4GAME_ACCESS_TOKEN_LIFETIME";
    private static final String ACCESS_TOKEN_CREATION_TIME_KEY = "4GAME_ACCESS_TOKEN_CREATION_TIME";
    private static final String USER_ID_KEY = "4GAME_USER_ID";
    private static final String IS_EMBRYO_KEY = "4GAME_IS_EMBRYO";

    public static String getIdentifierForVendor(Context context) {
        // Prefers the system ANDROID_ID. Only when that is null or empty is a random UUID
        // generated once and committed, so later calls return the same stored value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            // Fall back to a random id stored in preferences

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            if ((id = pref.getString(IDENTIFIER_FOR_VENDOR_KEY, null)) == null) {
                id = UUID.randomUUID().toString();

                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(IDENTIFIER_FOR_VENDOR_KEY, id)
                        .commit();
            }
        }

        return id;
    }

    /**
     * Fills the placeholders of WEB_VIEW_URL_FORMAT and prefixes the base URL. States are joined
     * by commas in the enum's declaration order, which is how an EnumSet iterates, and an empty
     * set leaves context= with nothing after it. For example, appId 12 with one state gives
     * /apps/12?platform=Android&deviceId=...&context= followed by that state's parameter name. The
     * country is empty for a locale that has none.
     */
    static String getWebViewUrl(Context context, long appId, String identifierForVendor, EnumSet<WebViewState> webViewContext) {
        List<String> contextsStrings = new ArrayList<String>(webViewContext.size());
        for(WebViewState cnt : webViewContext) { contextsStrings.add(cnt.getParameterName()); }

        return Sdk4GameInnerProperties.getBaseWebViewUrl(context) + WEB_VIEW_URL_FORMAT
                        .replace("{appId}", Long.toString(appId))
                        .replace("{identifierForVendor}", identifierForVendor)
                        .replace("{country}", Locale.getDefault().getCountry())
                        .replace("{context}", TextUtils.join(",", contextsStrings));
    }

    static String getAccessToken(final Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getString(ACCESS_TOKEN_KEY, null); }

    /**
     * Returns null rather than 0 when no lifetime is stored, so absence can be told apart from
     * zero; the creation time, user id and embryo getters follow the same pattern.
     */
    static Integer getAccessTokenLifetime(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(ACCESS_TOKEN_LIFETIME_KEY) ?
                PreferenceManager.getDefaultSharedPreferences(context).getInt(ACCESS_TOKEN_LIFETIME_KEY, 0) : null;
    }

    static Long getAccessTokenCreationTime(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(ACCESS_TOKEN_CREATION_TIME_KEY) ?
                PreferenceManager.getDefaultSharedPreferences(context).getLong(ACCESS_TOKEN_CREATION_TIME_KEY, 0) : null;
    }

    static String getBaseWebViewUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_WEB_VIEW_URL_KEY, BASE_WEB_VIEW_URL_DEFAULT);
    }

    static boolean isAccessTokenExpired(Context context) {
        long currentUnixTimeSeconds = new Date().getTime() / 1000;
        // The creation time is stored in milliseconds, while the lifetime is added as seconds.
        // Example: a creation time of 1,000,000,000 ms gives 1,000,000 s, plus a lifetime of 3600
        // is 1,003,600, and any later current second counts as expired.
        long accessTokenExpirationUnixTimeSeconds = Sdk4GameInnerProperties.getAccessTokenCreationTime(context) / 1000 + Sdk4GameInnerProperties.getAccessTokenLifetime(context);

        return currentUnixTimeSeconds > accessTokenExpirationUnixTimeSeconds;
    }

    static boolean isAccessTokenNeedsToBeRefreshed(Context context) {
        // Give it a half of lifetime
        long elapsedSeconds = (new Date().getTime() - Sdk4GameInnerProperties.getAccessTokenCreationTime(context)) / 1000;

        // Refresh is due once more than half the lifetime has passed. With a lifetime of 3600,
        // 1801 elapsed seconds exceed 1800.0 and return true, while 1800 does not.
        return elapsedSeconds > Sdk4GameInnerProperties.getAccessTokenLifetime(context) / 2.0f;
    }

    static Long getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(USER_ID_KEY) ?
                PreferenceManager.getDefaultSharedPreferences(context).getLong(USER_ID_KEY, 0) : null;
    }

    static Boolean isEmbryo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(IS_EMBRYO_KEY) ?
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_EMBRYO_KEY, false) : null;
    }

    /**
     * The creation time comes from the device clock at this call, not from the server, and commit
     * writes all five values synchronously.
     */
    static void setAccessTokenInfo(Context context, Long userId, String accessToken, int accessTokenLifeTime, boolean isEmbryo) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(USER_ID_KEY, userId)
                .putString(ACCESS_TOKEN_KEY, accessToken)
                .putInt(ACCESS_TOKEN_LIFETIME_KEY, accessTokenLifeTime)
                .putLong(ACCESS_TOKEN_CREATION_TIME_KEY, new Date().getTime())
                .putBoolean(IS_EMBRYO_KEY, isEmbryo)
                .commit();
    }

    static void clearAccessTokenInfo(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(USER_ID_KEY)
                .remove(ACCESS_TOKEN_KEY)
                .remove(ACCESS_TOKEN_LIFETIME_KEY)
                .remove(ACCESS_TOKEN_CREATION_TIME_KEY)
                .remove(IS_EMBRYO_KEY)
                .commit();
    }
}
