package eu.welvador.sdk4game.impl.requests.base;

import eu.welvador.sdk4game.impl.WebViewState;

import java.util.EnumSet;

/**
 * On failure the context tells the sign-in page why it is shown.
 */
public interface RequestResultListener<T> {
    void onSuccess(T response);

    /**
     * webViewContext may be empty; the page then gets "context=" with no value.
     */
    void onFailure(Exception ex, EnumSet<WebViewState> webViewContext);
}
