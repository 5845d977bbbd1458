// Stand-in for Baidu's BDLocationListener (obfuscated): a(BDLocation) = onReceiveLocation,
// b(BDLocation) = onReceivePoi.
package com.baidu.location;

public interface BDLocationListener {

    void a(BDLocation location);

    void b(BDLocation location);
}
