/*
 * Replacement for MobileIMSDK 2.x (Android client, not served by Maven Central): where the IM
 * server is. Set by the app before ClientCoreSDK.init.
 */
package net.openmob.mobileimsdk.android.conf;

public class ConfigEntity {
    public static String appKey;
    public static String serverIP;
    public static int serverUDPPort;
}
