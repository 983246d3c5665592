/*
 * Creates an account for a user by POSTing the app id as form data to the user's accounts URL with
 * the user's bearer token, and reads back the new account id.
 */
package eu.welvador.sdk4game.impl.requests.sdk4game;

import android.content.Context;

import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.base.UrlEncodedPostApiRequest;

import java.util.Map;

public final class CreateAccountIdRequest extends UrlEncodedPostApiRequest<CreateAccountIdRequest.Response> {

    private final long userId;
    private final String accessToken;
    private final int appId;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    protected String getUrl() {
        // For example, userId 42 gives baseUrl + "/users/42/accounts", the same path that
        // GetAccountIdRequest reads with GET.
        return baseUrl + "/users/" + userId + "/accounts";
    }

    public CreateAccountIdRequest(Context context, int appId, long userId, String accessToken) {
        super(context, Response.class);
        this.appId = appId;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    protected void setupUrlEncodedParameters(Map<String, Object> urlEncodedParameters) {
        urlEncodedParameters.put("appId", appId);
    }

    public static class Response {
        @Key
        private long accountId;

        public long getAccountId() {
            return accountId;
        }
    }
}
