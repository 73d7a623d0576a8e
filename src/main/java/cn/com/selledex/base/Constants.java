package cn.com.selledex.base;

/**
 * Client values and the preference keys of the location fields. JfpalApplication and every
 * RemoteRequest set them again; CITY_CODE is "province|city|district|street".
 */
public class Constants {
    public static String CLIENTTYPE = "02";
    public static String CLIENTVERSION = GlobalVariable.CLIENTVERSION;
    public static String SET_LAT = "lat";
    public static String SET_LON = "lon";
    public static String SET_CITY_NAME = "city_name";
    public static String CITY_NAME = "";
    public static String SET_CITY_CODE = "city_code";
    public static String CITY_CODE = "|||";
}
