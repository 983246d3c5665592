package eu.welvador.sdk4game.impl;

/**
 * The stored access token as the account app hands it over in a String: creation time, lifetime
 * and user id first, the token last, so the token may hold any character.
 */
public final class AuthToken {
    private static final String SEPARATOR = ";";

    private final String accessToken;
    private final Long creationTime;
    private final Integer lifetime;
    private final Long userId;

    public AuthToken(String accessToken, Long creationTime, Integer lifetime, Long userId) {
        this.accessToken = accessToken;
        this.creationTime = creationTime;
        this.lifetime = lifetime;
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public Integer getLifetime() {
        return lifetime;
    }

    public Long getUserId() {
        return userId;
    }

    public String serialize() {
        // Example: time 1000, lifetime 3600, user 7, token "a;b" gives "1000;3600;7;a;b".
        return creationTime + SEPARATOR + lifetime + SEPARATOR + userId + SEPARATOR + accessToken;
    }

    public static AuthToken deserialize(String serialized) {
        // A limit of 4 keeps every separator inside the token in parts[3]. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and a null field, serialized as "null", throws
        // NumberFormatException.
        String[] parts = serialized.split(SEPARATOR, 4);
        return new AuthToken(parts[3], Long.valueOf(parts[0]), Integer.valueOf(parts[1]), Long.valueOf(parts[2]));
    }
}
