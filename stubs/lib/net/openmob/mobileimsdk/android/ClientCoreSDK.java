/*
 * Replacement for MobileIMSDK 2.x (Android client, not served by Maven Central): the client core.
 * init() opens a UDP socket to ConfigEntity.serverIP:serverUDPPort, a sender thread (Android
 * forbids network on the main thread) and a receiver thread. The wire format is this
 * replacement's own, one JSON object per datagram, spoken by the replacement IM relay in
 * stubs/server:
 *   client -> server: {t:"login",u,p} {t:"data",to,fp,c,qos} {t:"ack",fp,to} {t:"logout"}
 *   server -> client: {t:"loginResp",code,id} {t:"data",from,fp,c,qos} {t:"ack",fp} {t:"lost",fp}
 *                     {t:"err",code,msg,fp}
 * Everything received reaches the registered events on the main thread.
 */
package net.openmob.mobileimsdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike MobileIMSDK, this stub sends no heartbeat and never logs in again by itself. connected
 * turns false only through release or a failed receive, and after that the app must log in again.
 */
public class ClientCoreSDK {
    private static final String TAG = ClientCoreSDK.class.getSimpleName();

    public static boolean DEBUG = true;

    private static ClientCoreSDK instance = null;

    private volatile boolean initialed = false;
    private volatile boolean connected = false;
    private volatile int currentUserId = -1;

    private DatagramSocket socket;
    private ExecutorService sender;
    private Handler mainHandler;
    /** Messages sent with QoS and not yet reported delivered or lost, by fingerprint. */
    private final Map<String, Protocal> qosPending = new ConcurrentHashMap<>();

    private ChatBaseEvent chatBaseEvent;
    private ChatTransDataEvent chatTransDataEvent;
    private MessageQoSEvent messageQoSEvent;

    public static synchronized ClientCoreSDK getInstance() {
        if (instance == null)
            instance = new ClientCoreSDK();
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialed)
            return;
        final DatagramSocket s;
        try {
            s = new DatagramSocket();
        } catch (SocketException e) {
            Log.w(TAG, "UDP socket could not be opened", e);
            return;
        }
        socket = s;
        mainHandler = new Handler(Looper.getMainLooper());
        sender = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "MobileIMSDK-sender");
            t.setDaemon(true);
            return t;
        });
        Thread receiver = new Thread(() -> receiveLoop(s), "MobileIMSDK-receiver");
        receiver.setDaemon(true);
        receiver.start();
        initialed = true;
    }

    /** Closes the socket after whatever is still queued has been sent. */
    public synchronized void release() {
        if (!initialed)
            return;
        initialed = false;
        connected = false;
        currentUserId = -1;
        qosPending.clear();
        final DatagramSocket s = socket;
        socket = null;
        sender.execute(s::close);
        sender.shutdown();
        sender = null;
    }

    public boolean isInitialed() {
        return initialed;
    }

    /** True from a successful login until logout, release or loss of the link. */
    public boolean isConnectedToServer() {
        return connected;
    }

    public void setChatBaseEvent(ChatBaseEvent chatBaseEvent) {
        this.chatBaseEvent = chatBaseEvent;
    }

    public ChatBaseEvent getChatBaseEvent() {
        return chatBaseEvent;
    }

    public void setChatTransDataEvent(ChatTransDataEvent chatTransDataEvent) {
        this.chatTransDataEvent = chatTransDataEvent;
    }

    public ChatTransDataEvent getChatTransDataEvent() {
        return chatTransDataEvent;
    }

    public void setMessageQoSEvent(MessageQoSEvent messageQoSEvent) {
        this.messageQoSEvent = messageQoSEvent;
    }

    public MessageQoSEvent getMessageQoSEvent() {
        return messageQoSEvent;
    }

    /** The user id of the logged-in account, -1 when not logged in. */
    public int getCurrentUserId() {
        return currentUserId;
    }

    /** Queues one datagram for the server (used by LocalUDPDataSender); false when not initialised. */
    public synchronized boolean send(JSONObject message, final Protocal qos) {
        if (!initialed)
            return false;
        // In this stub a QoS message is sent once and stays pending only until an ack, a lost or
        // err reply, or a failed send; with no reply it waits until release. MobileIMSDK resends
        // unacknowledged QoS messages several times before reporting them lost.
        if (qos != null)
            qosPending.put(qos.getFp(), qos);
        final DatagramSocket s = socket;
        final byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
        sender.execute(() -> {
            try {
                InetAddress server = InetAddress.getByName(ConfigEntity.serverIP);
                s.send(new DatagramPacket(bytes, bytes.length, server, ConfigEntity.serverUDPPort));
            } catch (IOException e) {
                Log.w(TAG, "send failed", e);
                if (qos != null)
                    reportLost(qos.getFp());
            }
        });
        return true;
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buf = new byte[65507];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                if (!s.isClosed()) {
                    Log.w(TAG, "link lost", e);
                    s.close();
                    if (socket == s) {
                        connected = false;
                        post(() -> {
                            if (chatBaseEvent != null)
                                chatBaseEvent.onLinkCloseMessage(-1);
                        });
                    }
                }
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (DEBUG)
                Log.d(TAG, "received " + text);
            try {
                handle(new JSONObject(text));
            } catch (JSONException e) {
                Log.w(TAG, "bad datagram: " + text, e);
            }
        }
    }

    private void handle(JSONObject m) throws JSONException {
        switch (m.getString("t")) {
            case "loginResp": {
                final int code = m.getInt("code");
                final int id = m.optInt("id", -1);
                if (code == 0) {
                    currentUserId = id;
                    connected = true;
                }
                post(() -> {
                    if (chatBaseEvent != null)
                        chatBaseEvent.onLoginMessage(id, code);
                });
                break;
            }
            case "data": {
                final int from = m.getInt("from");
                final String fp = m.getString("fp");
                final String content = m.getString("c");
                // In this stub a repeated QoS message is acked and passed to onTransBuffer again
                // each time it arrives. MobileIMSDK filters repeats by fingerprint before the app
                // sees them.
                if (m.optBoolean("qos")) {
                    JSONObject ack = new JSONObject();
                    ack.put("t", "ack");
                    ack.put("fp", fp);
                    ack.put("to", from);
                    send(ack, null);
                }
                post(() -> {
                    if (chatTransDataEvent != null)
                        chatTransDataEvent.onTransBuffer(fp, from, content);
                });
                break;
            }
            case "ack": {
                final String fp = m.getString("fp");
                if (qosPending.remove(fp) != null) {
                    post(() -> {
                        if (messageQoSEvent != null)
                            messageQoSEvent.messagesBeReceived(fp);
                    });
                }
                break;
            }
            case "lost":
                reportLost(m.getString("fp"));
                break;
            case "err": {
                final int code = m.getInt("code");
                final String msg = m.optString("msg");
                post(() -> {
                    if (chatTransDataEvent != null)
                        chatTransDataEvent.onErrorResponse(code, msg);
                });
                reportLost(m.optString("fp"));
                break;
            }
            default:
                Log.w(TAG, "unknown datagram type: " + m);
        }
    }

    private void reportLost(String fp) {
        Protocal p = qosPending.remove(fp);
        if (p == null)
            return;
        final ArrayList<Protocal> lost = new ArrayList<>();
        lost.add(p);
        post(() -> {
            if (messageQoSEvent != null)
                messageQoSEvent.messagesLost(lost);
        });
    }

    private void post(Runnable r) {
        Handler h = mainHandler;
        if (h != null)
            h.post(r);
    }
}
