package eu.welvador.sdk4game;

/**
 * Default shows the sign-in page; TryWithoutUI signs the device in first and shows the page only
 * when that fails.
 */
public enum ViewType {
    /**
     * A valid stored token still signs a returning user in with no page.
     */
    Default,
    TryWithoutUI
}
