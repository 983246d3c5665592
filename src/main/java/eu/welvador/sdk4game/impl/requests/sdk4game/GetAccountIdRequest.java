/*
 * Lists a user's accounts with a GET to the user's accounts URL, filtered by an appId query
 * parameter and authorised with the user's bearer token. The body is parsed as a JSON array.
 */
package eu.welvador.sdk4game.impl.requests.sdk4game;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.base.GetApiRequest;

public final class GetAccountIdRequest extends GetApiRequest<GetAccountIdRequest.Response[]> {
    private final long userId;
    private final String accessToken;
    private final int appId;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    protected String getUrl() {
        return baseUrl + "/users/" + userId + "/accounts";
    }

    public GetAccountIdRequest(Context context, int appId, long userId, String accessToken) {
        // The array class is the parse target, so the response must be a JSON array of account
        // objects rather than a single object.
        super(context, Response[].class);
        this.appId = appId;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    protected void setupUrlParameters(GenericUrl url) {
        super.setupUrlParameters(url);
        url.set("appId", appId);
    }

    public static class Response {
        @Key
        private long accountId;
        @Key
        private int appId;

        public long getAccountId() {
            return accountId;
        }

        public int getAppId() {
            return appId;
        }
    }
}
