package com.cocos.analytics.net;

/**
 * The app's id and secret given to CAAgent.init, and the report address.
 */
public class Config {
    /**
     * A run points the uploads at another server with this system property.
     */
    public static final String REPORT_URL_PROPERTY = "cocos.analytics.report_url";

    /**
     * Empty until CAAgent.init sets them; the app id is read when each batch is posted, so a later
     * set applies to the next batch.
     */
    private static String sAppID = "";
    private static String sSignSecret = "";

    public static String getAppID() {
        return sAppID;
    }

    public static void setAppID(String appID) {
        sAppID = appID;
    }

    public static String getSignSecret() {
        return sSignSecret;
    }

    public static void setSignSecret(String signSecret) {
        sSignSecret = signSecret;
    }

    public static String getReportUrl() {
        // The property is read on every call, so setting it takes effect without a restart.
        return System.getProperty(REPORT_URL_PROPERTY, "https://reportlog.cocos.com");
    }
}
