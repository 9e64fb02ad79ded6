// Plain stand-in for socialsharesdk's PlatformConfig (sign-in service, not served by Maven
// Central): takes the app ids and debug flag; nothing uses them, as no sign-in service is reached.
package com.twowater.socialsharesdk;

public class PlatformConfig {

    public static boolean DEBUG = false;

    public static void setWeixin(String appId) {
    }

    public static void setQQ(String appId) {
    }
}
