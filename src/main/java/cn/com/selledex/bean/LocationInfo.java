package cn.com.selledex.bean;

/**
 * A position as the SDK keeps it, latitude and longitude as text.
 */
public class LocationInfo {
    public final String latitude;
    public final String longitude;

    public LocationInfo(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
