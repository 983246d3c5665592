/*
 * Base for a synchronous JSON-over-HTTP call. A subclass supplies the URL and builds the
 * method-specific request, and execute() runs it and parses the body into the response type given
 * to the constructor. execute() calls the hooks in a fixed order: setupHeaders, getUrl,
 * setupUrlParameters, then buildRequest. Subclasses that override setupHeaders or
 * setupUrlParameters should call super so the bearer header and inherited parameters are kept.
 */
package eu.welvador.sdk4game.impl.requests.base;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

public abstract class ApiRequest<T> {
    private final Class<T> responseResultType;
    protected final String baseUrl;
    /**
     * Shared by every request instance; each execute() call makes a fresh request factory from it.
     */
    private static final HttpTransport DefaultHttpTransport = new NetHttpTransport();
    private static final JsonFactory DefaultJsonFactory = new JacksonFactory();

    /**
     * Returning null means no Authorization header is added; subclasses that hold a token override
     * this.
     */
    public String getAccessToken() {
        return null;
    }

    protected ApiRequest(Context context, Class<T> responseResultType) {
        this.responseResultType = responseResultType;
        baseUrl = ApiProperties.getBaseUrl(context);
    }

    protected abstract String getUrl();

    protected abstract HttpRequest buildRequest(HttpRequestFactory requestFactory, GenericUrl url) throws Exception;

    public T execute() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        setupHeaders(headers);
        GenericUrl url = new GenericUrl(getUrl());
        setupUrlParameters(url);
        HttpRequestFactory requestFactory = DefaultHttpTransport.createRequestFactory();
        // The headers prepared by setupHeaders are attached only after buildRequest returns,
        // together with the JSON parser that parseAs needs.
        HttpRequest request = buildRequest(requestFactory, url).setHeaders(headers).
                setParser(DefaultJsonFactory.createJsonObjectParser());
        Log.d("Making request: ", String.valueOf(request.getUrl()));
        // Blocks the calling thread; with the library's defaults a non-success status makes this
        // throw rather than return.
        HttpResponse response = request.execute();
        return response.parseAs(responseResultType);
    }

    protected void setupHeaders(HttpHeaders headers) {
        String accessToken = getAccessToken();
        if (accessToken != null)
            headers.setAuthorization("Bearer " + accessToken);
    }

    protected void setupUrlParameters(GenericUrl url) {
    }
}
