/*
 * Plain stand-in for the app's server (the real one can't be had): the HTTP API under /mfd/.
 * Request bodies and replies are AESUtils-encoded JSON, except the multipart upload request
 * (stm/upLoadFile), whose reply is encoded too. Every reply is computed from the Store; reply
 * field types are the ones the app's callers cast to. Uploaded and seed files are served back by
 * GET /mfd/files/<name>.
 */
package com.torsavio.backend;

import com.example.utils.AESUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api implements HttpHandler {
    static final String BASE = "http://app.example:9901/mfd/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE_SIZE = 4;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (!path.startsWith("/mfd/")) {
                reply(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.substring("/mfd/".length());
            if (route.endsWith("/"))
                route = route.substring(0, route.length() - 1);
            if (route.startsWith("files/")) {
                serveFile(ex, route.substring("files/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            JsonObject result;
            synchronized (Backend.LOCK) {
                Store s = Backend.store();
                if (route.equals("stm/upLoadFile")) {
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    result = upload(s, Multipart.parse(type, body));
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    String json = text.isEmpty() ? "" : AESUtils.decode(text).trim();
                    JsonObject req = json.isEmpty() ? new JsonObject()
                            : new JsonParser().parse(json).getAsJsonObject();
                    result = call(s, route, req);
                }
            }
            if (result == null) {
                reply(ex, 404, "text/plain", ("no such call: " + route).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String encoded = AESUtils.encode(GSON.toJson(result));
            reply(ex, 200, "text/plain;charset=utf-8", encoded.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject call(Store s, String route, JsonObject req) {
        switch (route) {
            case "stm/regist/auto": return registAuto(s);
            case "stm/getUserInfo": return getUserInfo(s, req);
            case "login/type/wechat": return socialLogin(s, "wx:", str(req, "code"), "微信用户");
            case "login/type/qq":
                return socialLogin(s, "qq:", str(req, "access_token").isEmpty() ? "" : str(req, "openid"), "QQ用户");
            case "stm/register": return register(s, req);
            case "user/updateUserPassword": return updatePassword(s, req);
            case "user/updateUserInfo": return updateUserInfo(s, req);
            case "data/add": return deviceAdd(s, req);
            case "app/version": return version(s);
            case "stm/mainList": return mainList(s, req);
            case "user/followOther": return follow(s, req, true);
            case "user/unfollowUser": return follow(s, req, false);
            case "stm/update/sex": return updateSex(s, req);
            case "user/try/state": return tryState(s, req);
            case "stm/applyTryUser": return applyTry(s, req);
            case "stm/getTryUser": return getTryUser(s, req);
            case "stm/try/comment": return tryComment(s);
            case "user/get/object": return matchedContact(s, req);
            case "user/spread": return spread(s, req);
            case "stm/add/order": return addOrder(s, req);
            case "user/getRecentVisitor":
            case "user/v2/getRecentVisitor": return recentVisitors(s, req);
            case "user/getFollower": return getFollower(s, req);
            case "stm/getVideoUser": return getVideoUser(s, req);
            case "stm/getVideoUrl": return getVideoUrl(s, req);
            case "user/updateUserRes": return updateUserRes(s, req);
            case "user/updateVideoAttest": return updateVideoAttest(s, req);
            case "user/isVideoAttest": return isVideoAttest(s, req);
            case "stm/rewardUser": return rewardUser(s, req);
            case "stm/getUserMoney": return getUserMoney(s, req);
            case "stm/withdrawals": return withdraw(s, req);
            case "user/getAds": return getAds(s, req);
            case "user/updateAdsClickState": return clickAd(s, req);
            case "stm/countdown2": return obj("state", 1, "content", String.valueOf(3 - LocalDate.now().toEpochDay() % 3));
            case "stm/vip/user": return vipUsers(s);
            case "user/isPhoneRegistered": return isPhoneRegistered(s, req);
            default: return null;
        }
    }

    // ---- sign-in and registration ----

    private static JsonObject registAuto(Store s) {
        Store.User u = s.newUser(null, null, 0);
        return obj("state", 1, "account", u.id, "password", u.password);
    }

    private static JsonObject socialLogin(Store s, String kind, String key, String namePrefix) {
        if (key.isEmpty())
            return obj("state", 0);
        String id = s.socialLogins.get(kind + key);
        Store.User u = id != null ? s.user(id) : null;
        if (u == null) {
            u = s.newUser(null, null, 0);
            u.name = namePrefix + u.id;
            s.socialLogins.put(kind + key, u.id);
        }
        return obj("state", 1, "id", u.id, "password", u.password);
    }

    /** Body: the app's Account as Gson writes it (account "", password, name, sex, ...). A taken name is refused. */
    private static JsonObject register(Store s, JsonObject req) {
        String password = str(req, "password");
        String name = str(req, "name");
        if (password.isEmpty() || name.isEmpty())
            return obj("state", 0);
        for (Store.User other : s.users)
            if (other.name.equals(name))
                return obj("state", 0);
        Store.User u = s.newUser(password, name, num(req, "sex", 0));
        return obj("state", 1, "id", u.id);
    }

    private static JsonObject updatePassword(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "id"));
        String password = str(req, "password");
        if (u == null || password.isEmpty())
            return obj("state", 0);
        u.password = password;
        return obj("state", 1);
    }

    private static JsonObject updateUserInfo(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "id"));
        if (u == null)
            return obj("state", 0);
        if (req.has("name") && !str(req, "name").isEmpty())
            u.name = str(req, "name");
        if (str(req, "age").matches("\\d{1,3}"))
            u.age = str(req, "age");
        if (req.has("phone"))
            u.phone = str(req, "phone");
        if (req.has("weChat"))
            u.weChat = str(req, "weChat");
        if (req.has("makeFriend"))
            u.makeFriend = str(req, "makeFriend");
        if (req.has("iconUrl") && !str(req, "iconUrl").isEmpty())
            u.iconUrl = str(req, "iconUrl");
        return obj("state", 1);
    }

    private static JsonObject updateSex(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "account"));
        int sex = num(req, "sex", 0);
        if (u == null || (sex != 1 && sex != 2))
            return obj("state", 0);
        u.sex = sex;
        return obj("state", 1);
    }

    private static JsonObject isPhoneRegistered(Store s, JsonObject req) {
        String phone = str(req, "phone");
        int have = 0;
        for (Store.User u : s.users)
            if (!phone.isEmpty() && phone.equals(u.phone))
                have = 1;
        return obj("state", 1, "isHave", have);
    }

    private static JsonObject deviceAdd(Store s, JsonObject req) {
        Map<String, String> report = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : req.entrySet())
            report.put(e.getKey(), str(req, e.getKey()));
        report.put("time", now());
        s.deviceReports.add(report);
        return obj("state", 1);
    }

    private static JsonObject version(Store s) {
        return obj("state", 1, "versionCode", s.version.versionCode, "versionName", s.version.versionName,
                "url", BASE + "files/" + s.version.file);
    }

    // ---- profiles, feed, follows, visits ----

    private static JsonObject getUserInfo(Store s, JsonObject req) {
        String owner = str(req, "ownerId");
        String other = str(req, "otherId");
        Store.User u = s.user(other.isEmpty() ? owner : other);
        if (u == null)
            return obj("state", 0);
        if (!other.isEmpty() && !owner.equals(other) && s.user(owner) != null) {
            Store.Visit v = new Store.Visit();
            v.visitor = owner;
            v.visited = other;
            v.time = System.currentTimeMillis();
            s.visits.add(v);
        }
        JsonArray album = new JsonArray();
        for (Store.Media m : u.alumn)
            album.add(obj("url", m.url, "isVisible", m.isVisible));
        return obj("state", 1, "account", u.id, "name", u.name, "sex", String.valueOf(u.sex), "age", u.age,
                "isVip", isVip(u), "level", u.level, "iconUrl", u.iconUrl, "address", u.address,
                "phone", u.phone, "weChat", u.weChat, "makeFriend", u.makeFriend,
                "isAten", s.follows(owner, u.id) ? 1 : 0, "alumn", album, "video", videos(u));
    }

    private static JsonObject mainList(Store s, JsonObject req) {
        String viewer = str(req, "id");
        int sex = num(req, "sex", 0);
        String location = str(req, "location");
        int page = Math.max(1, num(req, "page", 1));
        List<Store.User> near = new ArrayList<>();
        List<Store.User> far = new ArrayList<>();
        for (Store.User u : s.users) {
            if (u.id.equals(Store.SYSTEM_ID) || u.id.equals(viewer))
                continue;
            if ((sex == 1 && u.sex != 2) || (sex == 2 && u.sex != 1))
                continue;
            boolean same = !location.isEmpty() && !u.address.isEmpty()
                    && (location.contains(u.address) || u.address.contains(location));
            (same ? near : far).add(u);
        }
        near.addAll(far);
        int from = Math.min((page - 1) * PAGE_SIZE, near.size());
        int to = Math.min(from + PAGE_SIZE, near.size());
        JsonArray userData = new JsonArray();
        for (Store.User u : near.subList(from, to))
            userData.add(obj("id", u.id, "name", u.name, "age", u.age, "iconUrl", u.iconUrl, "address", u.address,
                    "isVip", isVip(u), "isAten", s.follows(viewer, u.id) ? 1 : 0, "level", u.level,
                    "sex", String.valueOf(u.sex), "isHaveVideo", u.attest));
        JsonObject reply = obj("state", 1, "islast", to >= near.size() ? 1 : 0, "userData", userData);
        if (page == 1) {
            JsonArray insert = new JsonArray();
            for (Store.Card c : s.activities)
                insert.add(obj("title", c.title, "content", c.content, "time", c.time,
                        "iconUrlInsert", c.iconUrl, "position", c.position));
            reply.add("insertData", insert);
        }
        return reply;
    }

    private static JsonObject follow(Store s, JsonObject req, boolean on) {
        String me = str(req, "id");
        String other = str(req, "otherID");
        if (s.user(me) == null || s.user(other) == null || me.equals(other))
            return obj("state", 0);
        s.follow(me, other, on);
        return obj("state", 1);
    }

    /** type 1: the people id follows; type 2: the people following id. isAtten 1: they follow each other. */
    private static JsonObject getFollower(Store s, JsonObject req) {
        String me = str(req, "id");
        int type = num(req, "type", 0);
        if (s.user(me) == null || (type != 1 && type != 2))
            return obj("state", 0);
        JsonArray data = new JsonArray();
        for (Store.User u : s.users) {
            boolean listed = type == 1 ? s.follows(me, u.id) : s.follows(u.id, me);
            if (listed)
                data.add(obj("account", u.id, "name", u.name, "age", u.age, "isVip", isVip(u), "level", u.level,
                        "sex", String.valueOf(u.sex), "iconUrl", u.iconUrl, "isAtten", s.follows(me, u.id) && s.follows(u.id, me) ? 1 : 0));
        }
        return obj("state", 1, "data", data);
    }

    /** The distinct visitors of account's profile, newest first. */
    private static JsonObject recentVisitors(Store s, JsonObject req) {
        String me = str(req, "account");
        if (s.user(me) == null)
            return obj("state", 0);
        Set<String> seen = new LinkedHashSet<>();
        for (int i = s.visits.size() - 1; i >= 0; i--)
            if (s.visits.get(i).visited.equals(me))
                seen.add(s.visits.get(i).visitor);
        JsonArray data = new JsonArray();
        for (String id : seen) {
            Store.User u = s.user(id);
            data.add(obj("account", u.id, "username", u.name, "age", u.age, "isVip", isVip(u), "lv", u.level,
                    "sex", String.valueOf(u.sex), "icon", u.iconUrl, "address", u.address,
                    "makeFriend", u.makeFriend));
        }
        return obj("state", 1, "count", data.size(), "data", data);
    }

    /** The WeChat of the profile the account viewed last; VIP accounts only. */
    private static JsonObject spread(Store s, JsonObject req) {
        Store.User me = s.user(str(req, "account"));
        if (me == null || me.vip == 0)
            return obj("state", 0);
        String weChat = "";
        for (int i = s.visits.size() - 1; i >= 0; i--) {
            if (s.visits.get(i).visitor.equals(me.id)) {
                weChat = s.user(s.visits.get(i).visited).weChat;
                break;
            }
        }
        return obj("state", 1, "content", weChat);
    }

    // ---- tonight sign-up ----

    private static JsonObject tryState(Store s, JsonObject req) {
        return obj("state", 1, "try", s.trySignUps.contains(str(req, "account")) ? 1 : 0);
    }

    /** 1 signed up (or already was), 0 no places left, 2 unknown user. */
    private static JsonObject applyTry(Store s, JsonObject req) {
        String id = str(req, "id");
        if (s.user(id) == null)
            return obj("state", 2);
        if (!s.trySignUps.contains(id)) {
            if (s.trySignUps.size() >= s.tryPlaces)
                return obj("state", 0);
            s.trySignUps.add(id);
        }
        return obj("state", 1);
    }

    private static JsonObject getTryUser(Store s, JsonObject req) {
        JsonArray boy = new JsonArray();
        JsonArray girl = new JsonArray();
        for (String id : s.trySignUps) {
            Store.User u = s.user(id);
            JsonObject icon = obj("account", Integer.parseInt(u.id), "iconUrl", u.iconUrl);
            if (u.sex == 1)
                boy.add(icon);
            else if (u.sex == 2)
                girl.add(icon);
        }
        return obj("state", 1, "isApply", s.trySignUps.contains(str(req, "id")) ? 1 : 0, "boy", boy, "girl", girl);
    }

    private static JsonObject tryComment(Store s) {
        JsonArray data = new JsonArray();
        for (Store.Dynamic d : s.dynamics) {
            Store.User u = s.user(d.user);
            JsonArray photos = new JsonArray();
            for (String p : d.photos)
                photos.add(p);
            data.add(obj("icon", u.iconUrl, "name", u.name, "content", d.content, "isSuccess", d.isSuccess,
                    "photos", photos));
        }
        return data.size() == 0 ? obj("state", 0) : obj("state", 1, "data", data);
    }

    /** The first signed-up user of the other sex, for a signed-up account. */
    private static JsonObject matchedContact(Store s, JsonObject req) {
        Store.User me = s.user(str(req, "account"));
        if (me == null || !s.trySignUps.contains(me.id))
            return obj("state", 0);
        for (String id : s.trySignUps) {
            Store.User u = s.user(id);
            if (u != me && (me.sex == 0 || (u.sex != 0 && u.sex != me.sex)))
                return obj("state", 1, "account", u.id, "name", u.name, "iconUrl", u.iconUrl, "level", u.level,
                        "friend", u.makeFriend, "isVip", isVip(u), "sex", String.valueOf(u.sex));
        }
        return obj("state", 0);
    }

    // ---- files, albums, videos ----

    /** Multipart: form field type (1 voice, 2 image, 3 video) and file parts, one url per part. */
    private static JsonObject upload(Store s, List<Multipart.Part> parts) {
        List<Multipart.Part> files = new ArrayList<>();
        for (Multipart.Part p : parts)
            if (p.filename != null)
                files.add(p);
        if (files.isEmpty())
            return obj("state", "0");
        for (Multipart.Part f : files)
            if (f.data.length == 0)
                return obj("state", "0");
        JsonObject urls = new JsonObject();
        for (Multipart.Part f : files) {
            String ext = f.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? f.filename.substring(f.filename.lastIndexOf('.')) : "";
            String name = "u" + (s.files.size() + 1) + ext;
            s.files.put(name, f.data);
            urls.addProperty(String.valueOf(urls.size() + 1), BASE + "files/" + name);
        }
        return obj("state", "1", "url", urls);
    }

    /** type 2 adds photos to the album, type 1 videos; isDecode 1 locks them (isVisible 0). */
    private static JsonObject updateUserRes(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "id"));
        int type = num(req, "type", 0);
        if (u == null || (type != 1 && type != 2) || !req.has("url"))
            return obj("state", 0);
        JsonElement url = req.get("url");
        JsonObject urls = url.isJsonObject() ? url.getAsJsonObject() : new JsonParser().parse(url.getAsString()).getAsJsonObject();
        for (int i = 1; urls.has(String.valueOf(i)); i++) {
            Store.Media m = new Store.Media();
            m.url = urls.get(String.valueOf(i)).getAsString();
            m.isVisible = num(req, "isDecode", 0) == 1 ? 0 : 1;
            if (type == 1) {
                m.iconUrl = u.iconUrl;
                u.video.add(m);
            } else {
                u.alumn.add(m);
            }
        }
        if (type == 1)
            return obj("state", 1, "video", videos(u));
        JsonArray album = new JsonArray();
        for (Store.Media m : u.alumn)
            album.add(obj("url", m.url, "isVisible", m.isVisible));
        return obj("state", 1, "alumn", album);
    }

    /** The approval video is checked at once: the account becomes approved. */
    private static JsonObject updateVideoAttest(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "id"));
        if (u == null || str(req, "url").isEmpty())
            return obj("state", 0);
        u.attestVideo = str(req, "url");
        u.attest = 1;
        return obj("state", 1);
    }

    private static JsonObject isVideoAttest(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "id"));
        return u == null ? obj("state", 0) : obj("state", 1, "legalizeVideoState", u.attest);
    }

    /** Users with videos, filtered by sex (0 any), age range "L-R" and approval ("" any). */
    private static JsonObject getVideoUser(Store s, JsonObject req) {
        String me = str(req, "id");
        int sex = num(req, "sex", 0);
        String[] range = str(req, "age").split("-");
        int low = range.length == 2 ? parse(range[0], 0) : 0;
        int high = range.length == 2 ? parse(range[1], 200) : 200;
        String attest = str(req, "isAttest");
        JsonArray data = new JsonArray();
        for (Store.User u : s.users) {
            if (u.video.isEmpty() || u.id.equals(me) || u.id.equals(Store.SYSTEM_ID))
                continue;
            int age = parse(u.age, -1);
            if ((sex != 0 && u.sex != sex) || age < low || age > high
                    || (attest.equals("1") && u.attest != 1) || (attest.equals("0") && u.attest == 1))
                continue;
            data.add(obj("account", u.id, "iconUrl", u.iconUrl));
        }
        return data.size() == 0 ? obj("state", 0) : obj("state", 1, "data", data);
    }

    /** The videos of the other users in turn, one per call. */
    private static JsonObject getVideoUrl(Store s, JsonObject req) {
        String me = str(req, "account");
        List<String> all = new ArrayList<>();
        for (Store.User u : s.users)
            if (!u.id.equals(me))
                for (Store.Media m : u.video)
                    all.add(m.url);
        if (all.isEmpty())
            return obj("state", 0);
        Integer next = s.videoCursor.get(me);
        int i = next != null ? next : 0;
        s.videoCursor.put(me, i + 1);
        return obj("state", 1, "videoUrl", all.get(i % all.size()));
    }

    // ---- money, ads, VIP ----

    private static JsonObject rewardUser(Store s, JsonObject req) {
        String me = str(req, "id");
        if (s.user(me) == null)
            return obj("state", 0);
        JsonArray data = new JsonArray();
        for (Store.Tip t : s.tips)
            if (t.to.equals(me))
                data.add(obj("account", t.from, "name", s.user(t.from).name, "money", String.valueOf(t.money)));
        return obj("state", 1, "data", data);
    }

    private static JsonObject getUserMoney(Store s, JsonObject req) {
        String me = str(req, "id");
        int type = num(req, "type", 0);
        if (s.user(me) == null || (type != 1 && type != 2))
            return obj("state", 0);
        return obj("state", 1, "money", String.valueOf(s.balance(me, type)));
    }

    /** At least 100, a multiple of 100, not more than the balance, and an Alipay account. */
    private static JsonObject withdraw(Store s, JsonObject req) {
        String me = str(req, "id");
        int type = num(req, "type", 0);
        int money = num(req, "money", 0);
        if (s.user(me) == null || (type != 1 && type != 2) || money < 100 || money % 100 != 0
                || money > s.balance(me, type) || str(req, "aliPlay").isEmpty())
            return obj("state", 0);
        Store.Withdrawal w = new Store.Withdrawal();
        w.id = me;
        w.type = type;
        w.money = money;
        w.aliPlay = str(req, "aliPlay");
        w.time = System.currentTimeMillis();
        s.withdrawals.add(w);
        return obj("state", 1, "money", String.valueOf(s.balance(me, type)));
    }

    private static JsonObject getAds(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "id"));
        if (u == null)
            return obj("state", 0);
        Set<Integer> clicked = s.adClicksOn(u.id, LocalDate.now().toString());
        JsonArray data = new JsonArray();
        for (Store.Ad ad : s.ads)
            data.add(obj("adID", ad.adID, "iconUrl", ad.iconUrl, "isClick", clicked.contains(ad.adID) ? 1 : 0));
        return obj("state", 1, "data", data, "canClick", clicked.size() < s.adClickLimit(u) ? 1 : 0);
    }

    /** A click on an ad not clicked today, within the day's number of clicks, earns adReward. */
    private static JsonObject clickAd(Store s, JsonObject req) {
        Store.User u = s.user(str(req, "id"));
        int adID = num(req, "adID", -1);
        boolean known = false;
        for (Store.Ad ad : s.ads)
            known |= ad.adID == adID;
        if (u == null || !known)
            return obj("state", 0);
        Set<Integer> clicked = s.adClicksOn(u.id, LocalDate.now().toString());
        if (clicked.contains(adID) || clicked.size() >= s.adClickLimit(u))
            return obj("state", 0);
        clicked.add(adID);
        Integer earned = s.adEarnings.get(u.id);
        s.adEarnings.put(u.id, (earned != null ? earned : 0) + s.adReward);
        return obj("state", 1, "money", String.valueOf(s.balance(u.id, 2)),
                "canClick", clicked.size() < s.adClickLimit(u) ? "1" : "0");
    }

    /** The VIP members, newest first. */
    private static JsonObject vipUsers(Store s) {
        List<Store.User> vips = new ArrayList<>();
        for (Store.User u : s.users)
            if (u.vip > 0)
                vips.add(u);
        vips.sort((a, b) -> b.vipTime.compareTo(a.vipTime));
        JsonArray data = new JsonArray();
        for (Store.User u : vips)
            data.add(obj("VIPLv", u.vip, "name", u.name, "time", u.vipTime));
        return obj("state", 1, "data", data);
    }

    /** Orders are kept unpaid; nothing here makes an account VIP. */
    private static JsonObject addOrder(Store s, JsonObject req) {
        String user = str(req, "user_id");
        String price = str(req, "price");
        if (s.user(user) == null || !price.matches("\\d+"))
            return obj("state", 0);
        Store.Order o = new Store.Order();
        o.orderId = "ORD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (s.orders.size() + 1);
        o.userId = user;
        o.price = price;
        o.time = System.currentTimeMillis();
        s.orders.add(o);
        return obj("state", 1, "order_id", o.orderId);
    }

    // ---- helpers ----

    private static JsonArray videos(Store.User u) {
        JsonArray videos = new JsonArray();
        for (Store.Media m : u.video)
            videos.add(obj("url", m.url, "iconUrl", m.iconUrl, "isVisible", m.isVisible));
        return videos;
    }

    private static int isVip(Store.User u) {
        return u.vip > 0 ? 1 : 0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A request value as text ("" when missing or null), whether sent as a string or a number. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull())
            return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int fallback) {
        return parse(str(o, key), fallback);
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Builds a reply: numbers stay JSON numbers, strings stay strings. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement)
                o.add(key, (JsonElement) v);
            else if (v instanceof Number)
                o.addProperty(key, (Number) v);
            else if (v instanceof Boolean)
                o.addProperty(key, (Boolean) v);
            else
                o.addProperty(key, v == null ? "" : v.toString());
        }
        return o;
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        if (name.matches("[A-Za-z0-9._-]+")) {
            synchronized (Backend.LOCK) {
                data = Backend.store().files.get(name);
            }
            if (data == null) {
                try (InputStream in = Api.class.getResourceAsStream("/backend-files/" + name)) {
                    if (in != null)
                        data = readAll(in);
                }
            }
        }
        if (data == null) {
            reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        reply(ex, 200, type != null ? type : "application/octet-stream", data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
