/*
 * Runs one ApiRequest off the main thread through AsyncTask and hands the outcome to a listener on
 * the UI thread.
 */
package eu.welvador.sdk4game.impl.requests.base;

import android.os.AsyncTask;

import eu.welvador.sdk4game.impl.WebViewState;

import java.util.EnumSet;

public class RequestTask<T> extends AsyncTask<ApiRequest<T>, Void, T> {
    private final RequestResultListener<T> resultListener;
    private Exception exception;

    public RequestTask(RequestResultListener<T> resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    @SafeVarargs
    protected final T doInBackground(ApiRequest<T>... requests) {
        T response = null;
        try {
            // Only the first request passed to execute() is run; any extra ones are ignored.
            response = requests[0].execute();
        } catch (Exception ex) {
            exception = ex;
        }
        return response;
    }

    @Override
    protected void onPostExecute(T response) {
        super.onPostExecute(response);
        // A null result counts as failure, which passes the caught exception and an empty state
        // set.
        if (response != null)
            resultListener.onSuccess(response);
        else
            resultListener.onFailure(exception, EnumSet.noneOf(WebViewState.class));
    }
}
