package com.baidu.location;

// Stand-in for Baidu's BDLocationListener (obfuscated): a(BDLocation) = onReceiveLocation,
// b(BDLocation) = onReceivePoi.
public interface BDLocationListener {

    void a(BDLocation location);

    void b(BDLocation location);
}
