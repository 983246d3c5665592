/*
 * Signs up a new user by POSTing an embryo contact built from the device identifier to
 * /auth/sign-up, with no Authorization header, and reads back the new user id.
 */
package eu.welvador.sdk4game.impl.requests.sdk4game;

import android.content.Context;

import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.base.UrlEncodedPostApiRequest;

import java.util.Map;

public final class EmbryoRegisterRequest extends UrlEncodedPostApiRequest<EmbryoRegisterRequest.Response> {

    private final String identifierForVendor;

    @Override
    protected String getUrl() {
        return baseUrl + "/auth/sign-up";
    }

    public EmbryoRegisterRequest(Context context, String identifierForVendor) {
        super(context, Response.class);
        this.identifierForVendor = identifierForVendor;
    }

    @Override
    protected void setupUrlEncodedParameters(Map<String, Object> urlEncodedParameters) {
        urlEncodedParameters.put("contacts.provider", "embryo");
        // Prefixed the same way as the header in EmbryoAuthRequest, so identifier abc becomes
        // "Android-abc" and both calls name the device identically.
        urlEncodedParameters.put("contacts.id", "Android-" + identifierForVendor);
    }

    public static class Response {
        @Key
        private long userId;

        public long getUserId() {
            return userId;
        }
    }
}
