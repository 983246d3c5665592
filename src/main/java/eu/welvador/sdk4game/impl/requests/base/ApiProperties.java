package eu.welvador.sdk4game.impl.requests.base;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The API address: the default unless one is stored under BASE_API_URL_KEY.
 */
public final class ApiProperties {
    private static final String BASE_API_URL_DEFAULT = "https://api.4game.com";
    public static final String BASE_API_URL_KEY = "4GAME_BASE_API_URL";

    public static String getBaseUrl(Context context) {
        // Read on every call, so an address stored later applies from the next request on.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_API_URL_KEY, BASE_API_URL_DEFAULT);
    }
}
