/*
 * Adapts the Baidu location callback into two abstract callbacks that subclasses implement. Only
 * GPS and network fixes count as success; every other location type calls onfaileLocation with no
 * arguments.
 */
package com.torsavio.social.controller.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torsavio.social.config.LogUtils;

/**
 * 类描述：    定位
 */
public abstract class MyLocationListener implements BDLocationListener{
    private static final String TAG = MyLocationListener.class.getSimpleName();

    //定位成功了
    public abstract void onSuccessLocation(double latitude, double longitude, String address, String city);

    //定位失败了
    public abstract void onfaileLocation();


    @Override
    public void onReceiveLocation(BDLocation location) {
        // Coordinates are read before the type is checked, but they are passed on only when the
        // fix succeeds.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LogUtils.i(TAG, "百度定位"+location.getLocType());

        //定位成功
        if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
            // 直接通知主类的当前位置更新
            LogUtils.i(TAG, "GPS"+location.getLocationDescribe());
            // The address is the address string joined directly to the location description with
            // no separator; the city is passed on separately.
            onSuccessLocation(latitude, longitude, location.getAddrStr() + location.getLocationDescribe(), location.getCity());
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
            LogUtils.i(TAG, "网络定位"+location.getLocationDescribe());
            // The network branch builds the same arguments as the GPS branch, so a subclass cannot
            // tell which kind of fix it received.
            onSuccessLocation(latitude, longitude, location.getAddrStr() + location.getLocationDescribe(), location.getCity());
        } else if (location.getLocType() == 66) {
            //定位出错
            onfaileLocation();
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            //定位出错
            onfaileLocation();
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            //定位出错
            onfaileLocation();
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            //定位出错
            onfaileLocation();
        } else {
            //定位出错
            onfaileLocation();
        }
    }
}
