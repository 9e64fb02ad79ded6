/*
 * Replacement for MobileIMSDK 2.x (Android client, not served by Maven Central): data from other
 * users and error replies of the server, delivered on the main thread.
 */
package net.openmob.mobileimsdk.android.event;

public interface ChatTransDataEvent {
    void onTransBuffer(String fingerPrintOfProtocal, int dwUserid, String dataContent);

    void onErrorResponse(int errorCode, String errorMsg);
}
