// Stand-in for Baidu's LocationClientOption (obfuscated): a(boolean) = setOpenGps, b(String) = setAddrType,
// a(String) = setCoorType, a(int) = setScanSpan. The values are only stored.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String addrType;
    String coorType;
    int scanSpan;

    public void a(boolean openGps) {
        this.openGps = openGps;
    }

    public void b(String addrType) {
        this.addrType = addrType;
    }

    public void a(String coorType) {
        this.coorType = coorType;
    }

    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
