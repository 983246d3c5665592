/*
 * Adapts the API request base to the Graph API. The address is fixed at construction, and the
 * Facebook token from native login takes the place of the account token. The answer is mapped onto
 * Response by @Key field names.
 */
package eu.welvador.sdk4game.impl.requests.facebook;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.base.GetApiRequest;
import eu.welvador.sdk4game.impl.socialnetworks.FacebookAccessToken;

/**
 * Asks the Graph API's /me for the user's id and email, authorised by the Facebook token. The
 * Graph address is the default unless one is stored under GRAPH_URL_KEY.
 */
public final class MeRequest extends GetApiRequest<MeRequest.Response> {
    private static final String GRAPH_URL_DEFAULT = "https://graph.facebook.com";
    public static final String GRAPH_URL_KEY = "4GAME_FACEBOOK_GRAPH_URL";

    private final String graphUrl;
    private final FacebookAccessToken accessToken;

    public MeRequest(Context context, FacebookAccessToken accessToken) {
        super(context, Response.class);
        // Read once here, so storing a new address later does not move a request already built;
        // the tests store the local server's address.
        this.graphUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(GRAPH_URL_KEY, GRAPH_URL_DEFAULT);
        this.accessToken = accessToken;
    }

    @Override
    public String getAccessToken() {
        return accessToken.getToken();
    }

    @Override
    protected String getUrl() {
        return graphUrl + "/me";
    }

    @Override
    protected void setupUrlParameters(GenericUrl url) {
        // The base call keeps the base class's parameters; fields limits the answer to the two
        // keys Response maps.
        super.setupUrlParameters(url);
        url.set("fields", "id,email");
    }

    /**
     * Filled by google-http-client from JSON keys matching the field names; a key missing from the
     * answer leaves its field null.
     */
    public static class Response {
        @Key
        private String id;
        @Key
        private String email;

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }
    }
}
