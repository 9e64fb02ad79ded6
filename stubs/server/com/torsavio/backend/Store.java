/*
 * Plain stand-in for the app's server (the real one can't be had): the backend's whole state.
 * A fresh Store is read from the seed file /backend-seed.json (class path, stubs/server-data);
 * the calls then change it. Field names are the seed file's keys.
 */
package com.torsavio.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {
    static final String SYSTEM_ID = "100000";

    static final class User {
        String id;
        String password;
        String name = "";
        int sex;
        String age = "20";
        String address = "";
        int level = 1;
        String iconUrl = "";
        String phone = "";
        String weChat = "";
        String makeFriend = "";
        /** 0 none, 1 VIP, 2 super VIP. */
        int vip;
        String vipTime = "";
        /** Video approval: 0 none, 1 approved, 2 pending, 3 refused. */
        int attest;
        String attestVideo = "";
        List<Media> alumn = new ArrayList<>();
        List<Media> video = new ArrayList<>();
    }

    static final class Media {
        String url;
        String iconUrl;
        int isVisible;
    }

    static final class Visit {
        String visitor;
        String visited;
        long time;
    }

    static final class Tip {
        String from;
        String to;
        int money;
    }

    static final class Withdrawal {
        String id;
        int type;
        int money;
        String aliPlay;
        long time;
    }

    static final class Ad {
        int adID;
        String iconUrl;
    }

    static final class Order {
        String orderId;
        String userId;
        String price;
        long time;
        boolean paid;
    }

    static final class Card {
        String title;
        String content;
        String time;
        String iconUrl;
        int position;
    }

    static final class Dynamic {
        String user;
        String content;
        int isSuccess;
        List<String> photos = new ArrayList<>();
    }

    static final class Version {
        int versionCode;
        String versionName;
        String file;
    }

    static final class ImMessage {
        int from;
        int to;
        String fp;
        String content;
        boolean delivered;
    }

    List<User> users = new ArrayList<>();
    /** follower id -> ids followed. */
    Map<String, Set<String>> follows = new LinkedHashMap<>();
    List<Visit> visits = new ArrayList<>();
    /** "wx:"+code or "qq:"+openid -> user id. */
    Map<String, String> socialLogins = new LinkedHashMap<>();
    List<Tip> tips = new ArrayList<>();
    List<Withdrawal> withdrawals = new ArrayList<>();
    List<Ad> ads = new ArrayList<>();
    int adReward;
    int adClicksPerDay;
    int adClicksPerDayVip;
    /** user id + "|" + day -> ad ids clicked that day. */
    Map<String, Set<Integer>> adClicks = new LinkedHashMap<>();
    Map<String, Integer> adEarnings = new LinkedHashMap<>();
    List<Order> orders = new ArrayList<>();
    int tryPlaces;
    List<String> trySignUps = new ArrayList<>();
    List<Card> activities = new ArrayList<>();
    List<Dynamic> dynamics = new ArrayList<>();
    Version version;
    /** Uploaded files by stored name. */
    Map<String, byte[]> files = new LinkedHashMap<>();
    List<Map<String, String>> deviceReports = new ArrayList<>();
    /** Next video of another user handed to each requester of stm/getVideoUrl. */
    Map<String, Integer> videoCursor = new LinkedHashMap<>();
    List<ImMessage> imLog = new ArrayList<>();

    private final transient Random random = new Random();

    static Store seed() {
        try (InputStream in = Store.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null)
                throw new IllegalStateException("/backend-seed.json is not on the class path");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, Store.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    User user(String id) {
        for (User u : users)
            if (u.id.equals(id))
                return u;
        return null;
    }

    User newUser(String password, String name, int sex) {
        long max = 100000;
        for (User u : users)
            max = Math.max(max, Long.parseLong(u.id));
        User u = new User();
        u.id = String.valueOf(max + 1);
        u.password = password != null ? password : String.format("%08d", random.nextInt(100000000));
        u.name = name != null ? name : "用户" + u.id;
        u.sex = sex;
        users.add(u);
        return u;
    }

    /** IM login: 0 ok, 100 wrong password, 101 unknown user. */
    int imLogin(String id, String password) {
        User u = user(id);
        if (u == null)
            return 101;
        return u.password.equals(password) ? 0 : 100;
    }

    boolean follows(String follower, String followed) {
        Set<String> set = follows.get(follower);
        return set != null && set.contains(followed);
    }

    void follow(String follower, String followed, boolean on) {
        Set<String> set = follows.get(follower);
        if (set == null)
            follows.put(follower, set = new LinkedHashSet<>());
        if (on)
            set.add(followed);
        else
            set.remove(followed);
    }

    /** Balance of one kind of money: 1 tips received, 2 ad earnings; less what was withdrawn. */
    int balance(String id, int type) {
        int sum = 0;
        if (type == 1) {
            for (Tip t : tips)
                if (t.to.equals(id))
                    sum += t.money;
        } else {
            Integer earned = adEarnings.get(id);
            sum = earned != null ? earned : 0;
        }
        for (Withdrawal w : withdrawals)
            if (w.id.equals(id) && w.type == type)
                sum -= w.money;
        return sum;
    }

    Set<Integer> adClicksOn(String id, String day) {
        Set<Integer> set = adClicks.get(id + "|" + day);
        if (set == null)
            adClicks.put(id + "|" + day, set = new LinkedHashSet<>());
        return set;
    }

    int adClickLimit(User u) {
        return u.vip > 0 ? adClicksPerDayVip : adClicksPerDay;
    }
}
