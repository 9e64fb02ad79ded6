// Plain stand-in for the Baidu location SDK's BDLocationListener (not served by Maven Central):
// receives the results of LocationClient.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
