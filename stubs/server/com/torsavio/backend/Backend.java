/*
 * Plain stand-in for the app's server (the real one can't be had): the replacement backend.
 * Serves the HTTP API of HttpURL under /mfd/ on port 9901 (Api) and the IM relay on UDP 7901
 * (ImRelay), in this JVM on daemon threads, sharing one Store that starts from the seed file
 * /backend-seed.json. The app's host names reach it through a hosts file given to the JVM
 * (-Djdk.net.hosts.file=hosts).
 */
package com.torsavio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Backend {
    public static final int HTTP_PORT = 9901;
    public static final int IM_PORT = 7901;

    static final Object LOCK = new Object();
    private static Store store;
    private static HttpServer http;
    private static ImRelay relay;

    private Backend() {
    }

    static Store store() {
        synchronized (LOCK) {
            if (store == null)
                store = Store.seed();
            return store;
        }
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() {
        if (http != null)
            return;
        store();
        // Threads inherit the daemon flag of the thread that starts them, so the servers are
        // started from a daemon thread: they never keep the JVM alive.
        final IOException[] failure = new IOException[1];
        Thread starter = new Thread(() -> {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
                server.createContext("/", new Api());
                relay = new ImRelay(IM_PORT);
                server.start();
                http = server;
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (http == null) {
            if (relay != null)
                relay.close();
            relay = null;
            throw new UncheckedIOException("backend could not start", failure[0]);
        }
    }

    public static synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        relay.close();
        http = null;
        relay = null;
    }

    /** Puts the state back to the seed and forgets who is logged in to the IM relay. */
    public static synchronized void reset() {
        synchronized (LOCK) {
            store = Store.seed();
        }
        if (relay != null)
            relay.logoutAll();
    }

    /** A copy of one user's record (id, password, name, sex, age, vip, attest, alumn, video, ...), or null. */
    public static JsonObject user(String id) {
        synchronized (LOCK) {
            Store.User u = store().user(id);
            return u == null ? null : Api.GSON.toJsonTree(u).getAsJsonObject();
        }
    }

    /** Whom a user follows. */
    public static List<String> follows(String id) {
        synchronized (LOCK) {
            List<String> ids = new ArrayList<>();
            for (Store.User u : store().users)
                if (store().follows(id, u.id))
                    ids.add(u.id);
            return ids;
        }
    }

    /** The device reports received by data/add (keys p1..p16 and time). */
    public static List<Map<String, String>> deviceReports() {
        synchronized (LOCK) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> r : store().deviceReports)
                copy.add(new LinkedHashMap<>(r));
            return copy;
        }
    }

    /** The orders made by stm/add/order (orderId, userId, price, time, paid). */
    public static JsonArray orders() {
        synchronized (LOCK) {
            return Api.GSON.toJsonTree(store().orders).getAsJsonArray();
        }
    }

    /** Every message the IM relay passed on (from, to, fp, content, delivered). */
    public static JsonArray imMessages() {
        synchronized (LOCK) {
            return Api.GSON.toJsonTree(store().imLog).getAsJsonArray();
        }
    }

    /** Whether a user is logged in to the IM relay. */
    public static synchronized boolean online(int userId) {
        return relay != null && relay.online(userId);
    }

    /**
     * Sends an IM message from any user (e.g. a notice from the system account 100000) through
     * the relay, as a logged-in client would, with QoS. Returns its fingerprint, or null when the
     * recipient is not logged in.
     */
    public static synchronized String sendIm(int fromUserId, int toUserId, String json) {
        if (relay == null)
            throw new IllegalStateException("backend not started");
        String fp = UUID.randomUUID().toString();
        return relay.relay(fromUserId, toUserId, fp, json, true) ? fp : null;
    }

    /** Makes an account VIP (level 1) or super VIP (2), or not (0), as only a test may. */
    public static void setVip(String id, int level) {
        synchronized (LOCK) {
            Store.User u = store().user(id);
            u.vip = level;
            u.vipTime = level > 0 ? Api.now() : "";
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend: HTTP on port " + HTTP_PORT + " (/mfd/), IM relay on UDP port " + IM_PORT);
        Thread.currentThread().join();
    }
}
