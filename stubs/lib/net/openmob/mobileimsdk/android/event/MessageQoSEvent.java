/*
 * Replacement for MobileIMSDK 2.x (Android client, not served by Maven Central): delivery reports
 * of messages sent with QoS, delivered on the main thread.
 */
package net.openmob.mobileimsdk.android.event;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;

public interface MessageQoSEvent {
    void messagesLost(ArrayList<Protocal> lostMessages);

    void messagesBeReceived(String theFingerPrint);
}
