package eu.welvador.sdk4game.impl;

/**
 * Why the sign-in page is shown; each value travels in the page's context parameter.
 */
public enum WebViewState {
    NewUser("newUser"),
    AccessTokenExpired("accessTokenExpired"),
    NoEmbryo("noEmbryo"),
    EmbryoRegistrationFailed("embryoRegistrationFailed"),
    SignInCodeFailed("signInCodeFailed");

    /**
     * Several states are joined with commas, as in context=newUser,noEmbryo.
     */
    private final String parameterName;

    WebViewState(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return parameterName;
    }
}
