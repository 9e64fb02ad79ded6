// Plain stand-in for the Baidu location SDK's BDLocation (not served by Maven Central): one
// location result of LocationClient. The Type* values are the result codes Baidu documents.
package com.baidu.location;

public class BDLocation {

    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (no provider had one, or no location permission). */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    /** A fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String city;
    private final String locationDescribe;

    BDLocation(int locType, double latitude, double longitude, String addrStr, String city,
               String locationDescribe) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.city = city;
        this.locationDescribe = locationDescribe;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
