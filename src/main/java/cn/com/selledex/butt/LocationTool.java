package cn.com.selledex.butt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.com.selledex.utils.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * The device position sent with every request: the newest last-known fix of the enabled location
 * providers, and its address from the Geocoder. Both location types (SdkWrap.LOCATION_BAIDU and
 * LOCATION_ANDROID) read the system's LocationManager.
 */
public class LocationTool {
    private final Context context;
    private double latitude;
    private double longitude;
    private String curAddr = "";
    private String spileAddress = "|||";

    public LocationTool(Context context) {
        this(context, SdkWrap.LOCATION_ANDROID, true);
    }

    public LocationTool(Context context, int locType, boolean requestPermission) {
        this.context = context;
    }

    /**
     * Reads the position again. Without location permission it returns false, after asking for it
     * when init is set and the context is an Activity; it also returns false when no provider has
     * a fix yet.
     */
    @SuppressLint("MissingPermission")
    public boolean initLocationInfo(boolean init) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (init && context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best == null) {
            return false;
        }
        latitude = best.getLatitude();
        longitude = best.getLongitude();
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                curAddr = text(a.getAddressLine(0));
                spileAddress = text(a.getAdminArea()) + "|" + text(a.getLocality()) + "|" + text(a.getSubLocality())
                        + "|" + text(a.getThoroughfare());
            }
        } catch (Exception e) {
            LogUtil.printError("initLocationInfo: " + e);
        }
        return true;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** the full address line, "" when the Geocoder gave none */
    public String getCurAddr() {
        return curAddr;
    }

    /** "province|city|district|street" */
    public String getSpileAddress() {
        return spileAddress;
    }
}
