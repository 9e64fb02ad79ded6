/*
 * Plain stand-in for the app's IM server (the real one can't be had): a UDP relay speaking the
 * wire format of the MobileIMSDK client replacement in stubs/lib (one JSON object per datagram):
 *   from a client: {t:"login",u,p} {t:"data",to,fp,c,qos} {t:"ack",fp,to} {t:"logout"}
 *   to a client:   {t:"loginResp",code,id} {t:"data",from,fp,c,qos} {t:"ack",fp} {t:"lost",fp}
 *                  {t:"err",code,msg,fp}
 * Logins are checked against the backend's users (0 ok, 100 wrong password, 101 unknown user).
 * Data goes to the recipient's logged-in address; the recipient's ack goes back to the sender,
 * and a message with QoS for a recipient who is not logged in is reported lost.
 */
package com.torsavio.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ImRelay {
    static final int ERROR_NOT_LOGGED_IN = 301;

    private final DatagramSocket socket;
    private final Thread thread;
    /** Logged-in user id -> the address its client sends from. */
    private final Map<Integer, SocketAddress> sessions = new ConcurrentHashMap<>();

    ImRelay(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(port));
        thread = new Thread(this::loop, "im-relay");
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the socket and waits for the loop to end: only then is the port free again. */
    void close() {
        socket.close();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void logoutAll() {
        sessions.clear();
    }

    boolean online(int userId) {
        return sessions.containsKey(userId);
    }

    /**
     * Passes data from one user to another, as for a logged-in sender. Returns false when the
     * recipient is not logged in (a QoS sender is then told the message is lost).
     */
    boolean relay(int from, int to, String fp, String content, boolean qos) {
        Store.ImMessage m = new Store.ImMessage();
        m.from = from;
        m.to = to;
        m.fp = fp;
        m.content = content;
        synchronized (Backend.LOCK) {
            Backend.store().imLog.add(m);
        }
        SocketAddress target = sessions.get(to);
        if (target == null) {
            SocketAddress sender = sessions.get(from);
            if (qos && sender != null)
                send(sender, Api.obj("t", "lost", "fp", fp));
            return false;
        }
        send(target, Api.obj("t", "data", "from", from, "fp", fp, "c", content, "qos", qos));
        return true;
    }

    private void loop() {
        byte[] buf = new byte[65507];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                handle(new JsonParser().parse(text).getAsJsonObject(), packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed())
                    System.err.println("im-relay: " + e);
            } catch (RuntimeException e) {
                System.err.println("im-relay: bad datagram: " + e);
            }
        }
    }

    private void handle(JsonObject m, SocketAddress from) {
        switch (Api.str(m, "t")) {
            case "login": {
                String user = Api.str(m, "u");
                int code;
                synchronized (Backend.LOCK) {
                    code = Backend.store().imLogin(user, Api.str(m, "p"));
                }
                int id = code == 0 ? Integer.parseInt(user) : -1;
                if (code == 0) {
                    sessions.values().remove(from);
                    sessions.put(id, from);
                }
                send(from, Api.obj("t", "loginResp", "code", code, "id", id));
                break;
            }
            case "logout":
                sessions.values().remove(from);
                break;
            case "data": {
                Integer sender = senderOf(from);
                String fp = Api.str(m, "fp");
                if (sender == null)
                    send(from, Api.obj("t", "err", "code", ERROR_NOT_LOGGED_IN, "msg", "not logged in", "fp", fp));
                else
                    relay(sender, Api.num(m, "to", -1), fp, Api.str(m, "c"), m.has("qos") && m.get("qos").getAsBoolean());
                break;
            }
            case "ack": {
                String fp = Api.str(m, "fp");
                synchronized (Backend.LOCK) {
                    for (Store.ImMessage im : Backend.store().imLog)
                        if (im.fp.equals(fp))
                            im.delivered = true;
                }
                SocketAddress target = sessions.get(Api.num(m, "to", -1));
                if (target != null)
                    send(target, Api.obj("t", "ack", "fp", fp));
                break;
            }
            default:
                System.err.println("im-relay: unknown datagram " + m);
        }
    }

    private Integer senderOf(SocketAddress address) {
        for (Map.Entry<Integer, SocketAddress> e : sessions.entrySet())
            if (e.getValue().equals(address))
                return e.getKey();
        return null;
    }

    private void send(SocketAddress to, JsonObject m) {
        byte[] bytes = Api.GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            System.err.println("im-relay: send failed: " + e);
        }
    }
}
