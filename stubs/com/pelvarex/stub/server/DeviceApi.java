package com.pelvarex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.pelvarex.stub.server.StubServer.newId;
import static com.pelvarex.stub.server.StubServer.nextTime;
import static com.pelvarex.stub.server.StubServer.normalMac;
import static com.pelvarex.stub.server.StubServer.page;
import static com.pelvarex.stub.server.StubServer.str;

/**
 * Stand-in for the backend's device calls: the cards (badges) bound to each account and the
 * account's card groups.
 * <ul>
 * <li>GET user/cards?card_id&amp;mac&amp;current&amp;size: the account's cards (filters optional,
 * current is 1-based);</li>
 * <li>POST user/cards {"cards":[{name, mac, battery, version, status, screenType, fwType}]}: binds
 * them; a MAC already bound (to this or another account) is refused; answers the cards added;</li>
 * <li>DELETE user/cards {"card_ids":[…]}: unbinds them (and takes them out of every group);</li>
 * <li>what the badges report (PUT user/cards, answered by {@link BadgeStatusApi}) updates the
 * bound card through {@link #report};</li>
 * <li>GET user/cards/group: [{id, name, qyt}]; POST user/cards/group {"name","card_ids"} (at most
 * {@link #MAX_GROUPS} groups); PUT user/cards/group {"id","name","card_ids"}; DELETE
 * user/cards/group?group_id;</li>
 * <li>GET user/cards/group/cards?group_id&amp;current&amp;size; DELETE user/cards/group/cards
 * {"card_ids":[…],"location_id":"<group id>"}.</li>
 * </ul>
 */
public class DeviceApi implements StubServer.Module {
    private static final int MAX_GROUPS = 50;

    /** A bound card as the app reads it (DeviceCardEntity). */
    public static final class Card {
        public String id;
        public String userId;
        public String name;
        public String mac;
        public String battery;
        public String version;
        public String status;
        public String screenType;
        public String fwType;
        public long createTime;
        public Long updateTime;
    }

    public static final class Group {
        public String id;
        public String name;
        public int qyt;
        final transient Set<String> cardIds = new LinkedHashSet<>();
    }

    private static final class Store {
        final Map<String, Card> cards = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
    }

    private final Map<String, Store> stores = new ConcurrentHashMap<>();

    private Store store(UserApi.Account a) {
        return stores.computeIfAbsent(a.userId, k -> new Store());
    }

    /** Binds a card to an account as the bind call would; used to seed a run. */
    public synchronized Card bind(UserApi.Account a, String name, String mac, String screenType, String fwType) {
        Card c = new Card();
        c.id = newId();
        c.userId = a.userId;
        c.name = name;
        c.mac = mac;
        c.battery = "--";
        c.version = "--";
        c.status = "offline";
        c.screenType = screenType;
        c.fwType = fwType;
        c.createTime = nextTime();
        store(a).cards.put(c.id, c);
        return c;
    }

    /** Makes a group of an account as the group call would; used to seed a run. */
    public synchronized Group group(UserApi.Account a, String name, List<String> cardIds) {
        Group g = new Group();
        g.id = newId();
        g.name = name;
        g.cardIds.addAll(cardIds);
        store(a).groups.put(g.id, g);
        return g;
    }

    public synchronized List<Card> cardsOf(UserApi.Account a) {
        return new ArrayList<>(store(a).cards.values());
    }

    public synchronized List<Group> groupsOf(UserApi.Account a) {
        List<Group> list = new ArrayList<>(store(a).groups.values());
        for (Group g : list) g.qyt = g.cardIds.size();
        return list;
    }

    /** The ids of a group's cards, in the order they were added. */
    public synchronized List<String> cardIdsOf(Group g) {
        return new ArrayList<>(g.cardIds);
    }

    private Card byMac(String mac) {
        String key = normalMac(mac);
        for (Store s : stores.values()) {
            for (Card c : s.cards.values()) {
                if (normalMac(c.mac).equals(key)) return c;
            }
        }
        return null;
    }

    /** A badge's report (a card as the app sends it) updates the account's card with that MAC. */
    public synchronized void report(UserApi.Account a, JsonObject sent) {
        String key = normalMac(str(sent, "mac"));
        for (Card c : store(a).cards.values()) {
            if (!normalMac(c.mac).equals(key)) continue;
            String name = str(sent, "name");
            if (name != null && !name.isEmpty()) c.name = name;
            if (str(sent, "battery") != null) c.battery = str(sent, "battery");
            if (str(sent, "version") != null) c.version = str(sent, "version");
            if (str(sent, "status") != null) c.status = str(sent, "status");
            if (str(sent, "screenType") != null) c.screenType = str(sent, "screenType");
            if (str(sent, "fwType") != null) c.fwType = str(sent, "fwType");
            c.updateTime = System.currentTimeMillis();
        }
    }

    private static List<String> ids(JsonObject body, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = body == null ? null : body.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) list.add(x.getAsString());
        }
        return list;
    }

    @Override
    public void register(StubServer s) {
        s.route("GET", "user/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("card_id");
            String mac = req.query.get("mac");
            List<Card> result = new ArrayList<>();
            synchronized (this) {
                for (Card c : store(a).cards.values()) {
                    if (id != null && !id.isEmpty() && !id.equals(c.id)) continue;
                    if (mac != null && !mac.isEmpty() && !normalMac(mac).equals(normalMac(c.mac))) continue;
                    result.add(c);
                }
            }
            return StubServer.Envelope.ok(page(result, req));
        });
        s.route("POST", "user/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray list = req.json().getAsJsonArray("cards");
            if (list == null || list.size() == 0) return StubServer.Envelope.fail("缺少cards", "cards is missing");
            List<Card> added = new ArrayList<>();
            synchronized (this) {
                Set<String> macs = new LinkedHashSet<>();
                for (JsonElement e : list) {
                    String mac = str(e.getAsJsonObject(), "mac");
                    if (normalMac(mac).length() != 12) return StubServer.Envelope.fail("MAC无效: " + mac, "bad MAC: " + mac);
                    if (byMac(mac) != null || !macs.add(normalMac(mac))) {
                        return StubServer.Envelope.fail("设备已被绑定: " + mac, "already bound: " + mac);
                    }
                }
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    Card c = bind(a, str(o, "name"), str(o, "mac"), str(o, "screenType"), str(o, "fwType"));
                    if (str(o, "battery") != null) c.battery = str(o, "battery");
                    if (str(o, "version") != null) c.version = str(o, "version");
                    if (str(o, "status") != null) c.status = str(o, "status");
                    added.add(c);
                }
            }
            return StubServer.Envelope.ok(added);
        });
        s.route("DELETE", "user/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            List<String> ids = ids(req.json(), "card_ids");
            if (ids.isEmpty()) return StubServer.Envelope.fail("请选择设备", "no card chosen");
            synchronized (this) {
                Store st = store(a);
                for (String id : ids) {
                    if (!st.cards.containsKey(id)) return StubServer.Envelope.fail("设备不存在", "no such card: " + id);
                }
                for (String id : ids) {
                    st.cards.remove(id);
                    for (Group g : st.groups.values()) g.cardIds.remove(id);
                }
            }
            return StubServer.Envelope.ok(null);
        });
        s.route("GET", "user/cards/group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            return StubServer.Envelope.ok(groupsOf(a));
        });
        s.route("POST", "user/cards/group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            String name = str(body, "name");
            if (name == null || name.trim().isEmpty()) return StubServer.Envelope.fail("分组名称不能为空", "the group needs a name");
            synchronized (this) {
                Store st = store(a);
                if (st.groups.size() >= MAX_GROUPS) return StubServer.Envelope.fail("分组数量已达上限", "too many groups");
                List<String> ids = ids(body, "card_ids");
                if (!st.cards.keySet().containsAll(ids)) return StubServer.Envelope.fail("设备不存在", "no such card");
                Group g = group(a, name, ids);
                g.qyt = g.cardIds.size();
                return StubServer.Envelope.ok(g);
            }
        });
        s.route("PUT", "user/cards/group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            String name = str(body, "name");
            if (name == null || name.trim().isEmpty()) return StubServer.Envelope.fail("分组名称不能为空", "the group needs a name");
            synchronized (this) {
                Store st = store(a);
                Group g = st.groups.get(str(body, "id"));
                if (g == null) return StubServer.Envelope.fail("分组不存在", "no such group");
                List<String> ids = ids(body, "card_ids");
                if (!st.cards.keySet().containsAll(ids)) return StubServer.Envelope.fail("设备不存在", "no such card");
                g.name = name;
                g.cardIds.clear();
                g.cardIds.addAll(ids);
            }
            return StubServer.Envelope.ok(null);
        });
        s.route("DELETE", "user/cards/group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            synchronized (this) {
                if (store(a).groups.remove(req.query.get("group_id")) == null) {
                    return StubServer.Envelope.fail("分组不存在", "no such group");
                }
            }
            return StubServer.Envelope.ok(null);
        });
        s.route("GET", "user/cards/group/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            List<Card> result = new ArrayList<>();
            synchronized (this) {
                Store st = store(a);
                Group g = st.groups.get(req.query.get("group_id"));
                if (g == null) return StubServer.Envelope.fail("分组不存在", "no such group");
                for (String id : g.cardIds) result.add(st.cards.get(id));
            }
            return StubServer.Envelope.ok(page(result, req));
        });
        s.route("DELETE", "user/cards/group/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            List<String> ids = ids(body, "card_ids");
            if (ids.isEmpty()) return StubServer.Envelope.fail("请选择设备", "no card chosen");
            synchronized (this) {
                Group g = store(a).groups.get(str(body, "location_id"));
                if (g == null) return StubServer.Envelope.fail("分组不存在", "no such group");
                g.cardIds.removeAll(ids);
            }
            return StubServer.Envelope.ok(null);
        });
    }
}
