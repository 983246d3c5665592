package eu.welvador.sdk4game;

/**
 * Which users may sign in: any user, an embryo (device) one included, or registered users only.
 */
public enum AuthType {
    Any,
    /**
     * A stored embryo token does not count for Registered; the sign-in page is shown instead.
     */
    Registered
}
