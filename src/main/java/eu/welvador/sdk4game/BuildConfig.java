package eu.welvador.sdk4game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "eu.welvador.sdk4game";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";
    // Field from default config.
    @Deprecated
    public final static String PACKAGE_NAME = "eu.welvador.sdk4game";
}
