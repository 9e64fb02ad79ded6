/*
 * Replacement for MobileIMSDK 2.x (Android client, not served by Maven Central): login results
 * and link loss, delivered on the main thread.
 */
package net.openmob.mobileimsdk.android.event;

public interface ChatBaseEvent {
    /** dwErrorCode 0: logged in as dwUserId; 100: wrong password; 101: unknown user. */
    void onLoginMessage(int dwUserId, int dwErrorCode);

    void onLinkCloseMessage(int dwErrorCode);
}
