/*
 * Exchanges an existing access token for a new long-lived one. It POSTs tokenType to the same
 * /me/issue-token URL as EmbryoAuthRequest, but authorises with the current token as a bearer
 * instead of the device header, and parses the same three fields.
 */
package eu.welvador.sdk4game.impl.requests.sdk4game;

import android.content.Context;

import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.base.UrlEncodedPostApiRequest;

import java.util.Map;

public final class RenewTokenRequest extends UrlEncodedPostApiRequest<RenewTokenRequest.Response> {

    private final String accessToken;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    protected String getUrl() {
        return baseUrl + "/me/issue-token";
    }

    public RenewTokenRequest(Context context, String accessToken) {
        super(context, Response.class);
        this.accessToken = accessToken;
    }

    @Override
    protected void setupUrlEncodedParameters(Map<String, Object> urlEncodedParameters) {
        urlEncodedParameters.put("tokenType", "long_lived");
    }

    /**
     * Its fields match EmbryoAuthRequest.Response, but as a distinct class it is a separate key in
     * MockService's type dispatch.
     */
    public static class Response {
        @Key
        private long userId;
        @Key
        private String accessToken;
        @Key
        private int expiresIn;

        public long getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public int getExpiresIn() {
            return expiresIn;
        }
    }
}
