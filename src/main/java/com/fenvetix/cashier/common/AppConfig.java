package com.fenvetix.cashier.common;

import com.fenvetix.cashier.bean.MerchantInfo;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings and session of the cashier SDK. baseUrl, the cashier server, is the "lkl.url" entry of
 * conf.properties on the class path (empty when there is none) and may be set at run time.
 */
public class AppConfig {
    public static String baseUrl = readBaseUrl();
    public static Environment2 environment = Environment2.PRODUCT;
    public static boolean debug = false;
    public static boolean isDebug = false;
    public static boolean debugEnabled = false;

    /** The session the server opened for the trade (ValidateActivity). */
    public static UserSession userSession = new UserSession();
    public static UserSession user;

    public static int mode;
    public static String merchantId;
    public static String lpMerchantCode;
    public static String termId;
    public static int merchantStatus;
    public static boolean isUserInfoEditable = true;
    public static MerchantInfo merchantInfo = new MerchantInfo();

    public static class UserSession {
        public static String userId;
        public static String loginName;
        public static String deviceId;
        public static String sessionId;

        public String userToken;
        public String mobile;
        public String termId;
        public String terminalId;
        public String imgOpenFlag;
    }

    private static String readBaseUrl() {
        Properties properties = new Properties();
        try {
            InputStream in = AppConfig.class.getClassLoader().getResourceAsStream("conf.properties");
            if (in != null) {
                properties.load(in);
                in.close();
            }
        } catch (Exception e) {
            // no settings file: no server
        }
        return properties.getProperty("lkl.url", "");
    }
}
