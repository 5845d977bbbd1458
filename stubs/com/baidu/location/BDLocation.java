// Stand-in for Baidu's BDLocation: the position and its locType (61 = GPS fix, 62 = failed fix, whose
// coordinates are both Double.MIN_VALUE).
package com.baidu.location;

public class BDLocation {

    static final int TYPE_GPS = 61;
    static final int TYPE_FAILED = 62;

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
