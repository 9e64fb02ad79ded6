/*
 * Collects device, SIM, network and app identifiers, each read through a system service or Build.
 * Each public method handles its own lookup failures, so a missing service, a refused permission
 * or an absent SIM gives "" or 0 rather than an exception. getMcc and getMnc split the same SIM
 * operator string read by simOperator, and orEmpty turns every null result into "".
 */
package com.example.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息。取不到（无权限、无 SIM 卡、无网络）时返回 "" 或 0，不抛异常
 */
public class DeviceUtil {

    public static String getImsi(Context context) {
        try {
            // A null TelephonyManager or a refused permission throws here and lands in the catch,
            // giving "".
            return orEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 移动国家码，取自 SIM 卡运营商代码的前 3 位
     */
    public static String getMcc(Context context) {
        // Example: operator "12345" gives MCC "123"; a string shorter than 3 characters gives "".
        String operator = simOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * 移动网络码，取自 SIM 卡运营商代码第 3 位之后
     */
    public static String getMnc(Context context) {
        String operator = simOperator(context);
        // Needs more than 3 characters: "12345" gives "45", while exactly "123" gives "" because
        // nothing follows the MCC.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public static int getSysVerCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 当前移动网络的接入点名称，Wi-Fi 或无网络时为 ""
     */
    public static String getApn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager makes this line throw; the catch logs it and the method
            // falls through to "".
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return orEmpty(info.getExtraInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPhoneModel() {
        return orEmpty(Build.MODEL);
    }

    public static boolean isPackageExists(Context context, String packageName) {
        try {
            // Called only for its exception: a package that is not installed throws
            // NameNotFoundException, which the catch turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    private static String simOperator(Context context) {
        try {
            return orEmpty(telephony(context).getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
