package eu.welvador.sdk4game.impl.socialnetworks;

import android.os.Bundle;

/**
 * The token the Facebook app hands back from its native login (request code 64206).
 */
public final class FacebookAccessToken {
    private static final String EXTRA_ACCESS_TOKEN = "com.facebook.platform.extra.ACCESS_TOKEN";

    private final String token;

    private FacebookAccessToken(String token) {
        this.token = token;
    }

    public static FacebookAccessToken createFromNativeLogin(Bundle extras) {
        // extras must not be null. A missing key gives a null token.
        return new FacebookAccessToken(extras.getString(EXTRA_ACCESS_TOKEN));
    }

    public String getToken() {
        return token;
    }
}
