/*
 * Requests a long-lived token by POSTing tokenType to /me/issue-token and reads back the user id,
 * the token and its lifetime. The device is identified by a custom Embryo Authorization header
 * rather than a bearer token.
 */
package eu.welvador.sdk4game.impl.requests.sdk4game;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.base.UrlEncodedPostApiRequest;

import java.util.Map;

public final class EmbryoAuthRequest extends UrlEncodedPostApiRequest<EmbryoAuthRequest.Response> {

    private final String identifierForVendor;

    @Override
    protected String getUrl() {
        return baseUrl + "/me/issue-token";
    }

    public EmbryoAuthRequest(Context context, String identifierForVendor) {
        super(context, Response.class);
        this.identifierForVendor = identifierForVendor;
    }

    @Override
    protected void setupHeaders(HttpHeaders headers) {
        // No bearer header is added here, because getAccessToken is not overridden and returns
        // null. The next line then sets the Authorization value; for example, identifier abc gives
        // "Embryo Android-abc".
        super.setupHeaders(headers);
        headers.setAuthorization("Embryo Android-" + identifierForVendor);
    }

    @Override
    protected void setupUrlEncodedParameters(Map<String, Object> urlEncodedParameters) {
        urlEncodedParameters.put("tokenType", "long_lived");
    }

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
