/*
 * Asks for a sign-in code for one account by POSTing to that account's issue-sign-in-code URL with
 * a bearer token, and reads back the code, its account id and its lifetime.
 */
package eu.welvador.sdk4game.impl.requests.sdk4game;

import android.content.Context;

import com.google.api.client.http.HttpContent;
import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.base.PostApiRequest;

public final class GetSignInCodeRequest extends PostApiRequest<GetSignInCodeRequest.Response> {
    private final long accountId;

    private final String accessToken;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    protected String getUrl() {
        return baseUrl + "/accounts/" + accountId + "/issue-sign-in-code";
    }

    @Override
    protected HttpContent getContent() {
        // Supplies no body content; the account is identified by the URL path and the caller by
        // the bearer header.
        return null;
    }

    /**
     * The argument order differs from the account requests: the token comes before the id.
     */
    public GetSignInCodeRequest(Context context, String accessToken, long accountId) {
        super(context, Response.class);
        this.accessToken = accessToken;
        this.accountId = accountId;
    }

    public static class Response {
        @Key
        private long accountId;
        @Key
        private String signInCode;
        @Key
        private int expiresIn;

        public long getAccountId() {
            return accountId;
        }

        public String getSignInCode() {
            return signInCode;
        }

        public int getExpiresIn() {
            return expiresIn;
        }
    }
}
