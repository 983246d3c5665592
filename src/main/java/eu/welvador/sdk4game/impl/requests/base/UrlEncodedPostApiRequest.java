/*
 * Turns a POST request into a form-encoded one: subclasses fill a map in
 * setupUrlEncodedParameters, and the matching content type header is added.
 */
package eu.welvador.sdk4game.impl.requests.base;

import android.content.Context;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

public abstract class UrlEncodedPostApiRequest<T> extends PostApiRequest<T> {
    @Override
    protected HttpContent getContent() {
        // A fresh map is built on each getContent call, so parameters do not carry over between
        // executions.
        Map<String, Object> urlEncodedParameters = new HashMap<>();

        setupUrlEncodedParameters(urlEncodedParameters);

        return new UrlEncodedContent(urlEncodedParameters);
    }

    protected abstract void setupUrlEncodedParameters(Map<String, Object> urlEncodedParameters);

    protected UrlEncodedPostApiRequest(Context context, Class<T> responseResultType) {
        super(context, responseResultType);
    }

    @Override
    protected void setupHeaders(HttpHeaders headers) {
        super.setupHeaders(headers);
        // Set after the call to super, so the bearer header from the base class is kept alongside
        // it.
        headers.setContentType("application/x-www-form-urlencoded");
    }
}
