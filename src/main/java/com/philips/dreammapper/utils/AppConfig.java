/*
 * Static application settings. The API key, client ID and client credential strings are each
 * picked once, when the class loads, by whether the current environment stage is production. The
 * remaining public fields are plain mutable values that any code can read or change at runtime.
 */
package com.philips.dreammapper.utils;

public class AppConfig {

    public static String altApiKey;
    public static String altClientId;

    public static final Environment.Stage environment = Environment.currentStage;
    public static boolean isDebug = false;

    public static String buildType = "Prod";
    public static final String apiKey = environment.isProd()
            ? "PROD_API_KEY_PLACEHOLDER"
            : "TEST_API_KEY_PLACEHOLDER";
    public static final String clientId = environment.isProd()
            ? "PROD_CLIENT_ID_PLACEHOLDER"
            : "TEST_CLIENT_ID_PLACEHOLDER";

    public static final String clientSecret = environment.isProd()
            ? "PROD_CLIENT_SECRET_PLACEHOLDER"
            : "TEST_CLIENT_SECRET_PLACEHOLDER";

    public static boolean enabled = false;
    public static int seedA = 346593479;
    public static int seedB = 593479;
    /**
     * Given to the login listener when the server refuses the stored credentials (its ErrorCode 9).
     */
    public static int loginErrorCode = 9;
}
