/*
 * Replacement for MobileIMSDK 2.x (Android client, not served by Maven Central): the send calls.
 * Each call queues a datagram on ClientCoreSDK's sender thread and returns at once; 0 means
 * queued. Results come back through the events (login result, delivery report).
 */
package net.openmob.mobileimsdk.android.core;

import android.content.Context;
import android.util.Log;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LocalUDPDataSender {
    private static final String TAG = LocalUDPDataSender.class.getSimpleName();

    public static final int CODE_OK = 0;
    public static final int CODE_NOT_INITIALED = 1;
    public static final int CODE_NOT_LOGGED_IN = 2;

    private static LocalUDPDataSender instance = null;

    public static synchronized LocalUDPDataSender getInstance(Context context) {
        if (instance == null)
            instance = new LocalUDPDataSender();
        return instance;
    }

    /** Logs in; the result arrives at ChatBaseEvent.onLoginMessage. */
    public int sendLogin(String loginName, String loginPsw) {
        JSONObject m = new JSONObject();
        try {
            m.put("t", "login");
            m.put("u", loginName);
            m.put("p", loginPsw);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ClientCoreSDK.getInstance().send(m, null) ? CODE_OK : CODE_NOT_INITIALED;
    }

    /** Sends data to a user with QoS: its delivery is reported to MessageQoSEvent. */
    public int sendCommonData(String dataContent, int toUserId) {
        return sendCommonData(dataContent, toUserId, true, null);
    }

    public int sendCommonData(String dataContent, int toUserId, boolean QoS, String fingerPrint) {
        ClientCoreSDK core = ClientCoreSDK.getInstance();
        if (!core.isInitialed())
            return CODE_NOT_INITIALED;
        if (!core.isConnectedToServer())
            return CODE_NOT_LOGGED_IN;
        String fp = fingerPrint != null ? fingerPrint : UUID.randomUUID().toString();
        JSONObject m = new JSONObject();
        try {
            m.put("t", "data");
            m.put("to", toUserId);
            m.put("fp", fp);
            m.put("c", dataContent);
            m.put("qos", QoS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Protocal qos = QoS ? new Protocal(core.getCurrentUserId(), toUserId, dataContent, fp) : null;
        return core.send(m, qos) ? CODE_OK : CODE_NOT_INITIALED;
    }

    /** Logs out if logged in, then releases the SDK (as the 2.x client does). */
    public int sendLoginout() {
        ClientCoreSDK core = ClientCoreSDK.getInstance();
        if (core.isConnectedToServer()) {
            try {
                core.send(new JSONObject().put("t", "logout"), null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Log.i(TAG, "logged out");
        core.release();
        return CODE_OK;
    }
}
