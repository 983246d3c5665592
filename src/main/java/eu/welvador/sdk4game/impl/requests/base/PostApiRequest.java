/*
 * Builds ApiRequest's HTTP request as a POST of the URL ApiRequest passes in, with the body taken
 * from the subclass's getContent.
 */
package eu.welvador.sdk4game.impl.requests.base;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;

public abstract class PostApiRequest<T> extends ApiRequest<T> {
    protected PostApiRequest(Context context, Class<T> responseResultType) {
        super(context, responseResultType);
    }

    /**
     * Called each time a request is built, so it returns the full body every time.
     */
    protected abstract HttpContent getContent();

    @Override
    protected HttpRequest buildRequest(HttpRequestFactory requestFactory, GenericUrl url) throws Exception {
        return requestFactory.buildPostRequest(url, getContent());
    }
}
