/*
 * Keeps meetings, their badge cards, information groups and group members in memory, with one
 * Store for each account, created on first use from the account's userId. Each route checks
 * sign-in, then reads or changes the account's Store while holding that Store's lock, and answers
 * through StubServer.Envelope. Card reads go through answered, which copies the stored card and
 * lays over it the status and time that BadgeStatusApi last kept for it; the meeting list counts a
 * card as done when that status starts with "ok". New records take ids from newId and times from
 * nextTime.
 */
package com.pelvarex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import static com.pelvarex.stub.server.StubServer.newId;
import static com.pelvarex.stub.server.StubServer.nextTime;
import static com.pelvarex.stub.server.StubServer.normalMac;
import static com.pelvarex.stub.server.StubServer.num;
import static com.pelvarex.stub.server.StubServer.page;
import static com.pelvarex.stub.server.StubServer.str;

/**
 * Stand-in for the backend's meetings and information groups (the app's MeetingServiceProvider
 * and the meeting-card calls of ApiController), kept per account:
 * <ul>
 * <li>GET meeting?meeting_id&amp;size&amp;current (newest first; cards and okCards counted from
 * the meeting's cards), POST meeting {name, templateId, screenType, previewPath,
 * meetingCards:[…]}, PUT meeting {id, name, …} (the fields sent change), DELETE
 * meeting?meeting_id (its cards go too);</li>
 * <li>GET meeting/cards?meeting_id: a meeting's cards, with the status that the badges last
 * reported through BadgeStatusApi (PUT meeting/cards/status); POST meeting/cards
 * {"meeting_cards":[…]} → [{id, cardId, cardMac}]; PUT meeting/cards {"meeting_cards":[{id,
 * stringBlocks}]} (new texts); DELETE meeting/cards {"card_ids":[…]}; POST meeting/cards/sync
 * {"meeting_id", "meeting_cards":[…]}: the meeting's cards become the given ones, matched by
 * MAC (texts updated, new badges added, missing ones removed);</li>
 * <li>GET group?group_id&amp;size&amp;current, POST group {name}, PUT group {id, name, count},
 * DELETE group?group_id (its members go too);</li>
 * <li>GET group/members?group_id, POST group/members {groupId, members:[{content}]} → the new
 * members, PUT group/members {id, groupId, content} (the fields sent change), DELETE
 * group/members {"member_ids":[…]}. A member's content must be a JSON array of texts.</li>
 * </ul>
 * A meeting's template must be one of the account's templates kept by TemplateApi (which also
 * answers GET template/v2 for the app's getUserTemplate).
 */
public class MeetingApi implements StubServer.Module {

    public static final class Meeting {
        public String id;
        public String name;
        public String templateId;
        public String screenType;
        public String previewPath;
        public int cards;
        public int okCards;
        public long createTime;
    }

    public static final class Card {
        public String id;
        public String meetingId;
        public String cardId;
        public String cardName;
        public String cardMac;
        public String stringBlocks;
        public String status;
        public Long updateTime;
    }

    public static final class Group {
        public String id;
        public String name;
        public int count;
        public long createTime;
    }

    public static final class Member {
        public String id;
        public String groupId;
        public String content;
        public long createTime;
    }

    /** One account's records. */
    private static final class Store {
        final List<Meeting> meetings = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        final List<Group> groups = new ArrayList<>();
        final List<Member> members = new ArrayList<>();
    }

    private final Map<String, Store> stores = new ConcurrentHashMap<>();
    private StubServer server;

    private Store store(UserApi.Account a) {
        return stores.computeIfAbsent(a.userId, k -> new Store());
    }

    /** The account's groups, oldest first (for checks in tests). */
    public List<Group> groupsOf(UserApi.Account a) {
        Store s = store(a);
        synchronized (s) {
            return new ArrayList<>(s.groups);
        }
    }

    /** The members of one of the account's groups, in order. */
    public List<Member> membersOf(UserApi.Account a, String groupId) {
        Store s = store(a);
        synchronized (s) {
            List<Member> list = new ArrayList<>();
            for (Member m : s.members) if (m.groupId.equals(groupId)) list.add(m);
            return list;
        }
    }

    /** One of the account's meeting cards by id, as the app reads it, or null. */
    public Card card(UserApi.Account a, String id) {
        Store s = store(a);
        synchronized (s) {
            Card c = find(s.cards, x -> x.id.equals(id));
            return c == null ? null : answered(a, c);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static StubServer.Envelope fail(String zh, String en) {
        return StubServer.Envelope.fail(zh, en);
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    private TemplateApi.Template template(UserApi.Account a, String templateId) {
        List<TemplateApi.Template> list = server.module(TemplateApi.class).templatesOf(a.userId);
        synchronized (list) {
            return find(list, t -> t.id.equals(templateId));
        }
    }

    /** A card as the app reads it: the status and time the badges last reported win. */
    private Card answered(UserApi.Account a, Card c) {
        Card out = new Card();
        out.id = c.id;
        out.meetingId = c.meetingId;
        out.cardId = c.cardId;
        out.cardName = c.cardName;
        out.cardMac = c.cardMac;
        out.stringBlocks = c.stringBlocks;
        out.status = c.status;
        out.updateTime = c.updateTime;
        JsonObject reported = server.module(BadgeStatusApi.class).meetingCard(a, c.id);
        if (reported != null) {
            out.status = str(reported, "status");
            String time = str(reported, "updateTime");
            if (!empty(time)) out.updateTime = Long.parseLong(time);
        }
        return out;
    }

    private Card newCard(String meetingId, JsonObject from) {
        Card c = new Card();
        c.id = newId();
        c.meetingId = meetingId;
        c.cardId = str(from, "cardId");
        c.cardName = str(from, "cardName");
        c.cardMac = str(from, "cardMac");
        c.stringBlocks = str(from, "stringBlocks");
        c.status = str(from, "status");
        return c;
    }

    /** The error of a card list that cannot be added, or null. */
    private static StubServer.Envelope checkCards(JsonArray list) {
        if (list == null) return fail("缺少meeting_cards", "meeting_cards is missing");
        for (JsonElement e : list) {
            if (!e.isJsonObject() || empty(str(e.getAsJsonObject(), "cardMac"))) {
                return fail("会议卡片缺少mac", "a meeting card has no MAC");
            }
        }
        return null;
    }

    /** Null when content is a JSON array of texts; otherwise the error to answer. */
    private static StubServer.Envelope checkContent(String content) {
        try {
            JsonElement e = JsonParser.parseString(content == null ? "" : content);
            if (e.isJsonArray()) {
                boolean any = false;
                for (JsonElement item : e.getAsJsonArray()) {
                    if (!item.isJsonPrimitive()) return badContent();
                    any |= !item.getAsString().trim().isEmpty();
                }
                if (any) return null;
                return fail("成员信息不能为空", "The member has no text");
            }
        } catch (RuntimeException ignored) {
            // not JSON
        }
        return badContent();
    }

    private static StubServer.Envelope badContent() {
        return fail("成员信息格式错误", "content must be a JSON array of texts");
    }

    @Override
    public void register(StubServer s) {
        server = s;
        registerMeetings(s);
        registerCards(s);
        registerGroups(s);
        registerMembers(s);
    }

    private void registerMeetings(StubServer s) {
        s.route("GET", "meeting", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("meeting_id");
            Store st = store(a);
            List<Meeting> found = new ArrayList<>();
            synchronized (st) {
                for (Meeting m : st.meetings) {
                    if (!empty(id) && !m.id.equals(id)) continue;
                    int cards = 0, ok = 0;
                    for (Card c : st.cards) {
                        if (!c.meetingId.equals(m.id)) continue;
                        cards++;
                        String status = answered(a, c).status;
                        if (status != null && status.startsWith("ok")) ok++;
                    }
                    m.cards = cards;
                    m.okCards = ok;
                    found.add(m);
                }
            }
            found.sort(Comparator.comparingLong((Meeting m) -> m.createTime).reversed());
            return StubServer.Envelope.ok(page(found, req));
        });

        s.route("POST", "meeting", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            String name = str(body, "name");
            if (empty(name)) return fail("会议名称不能为空", "The meeting name is required");
            TemplateApi.Template t = template(a, str(body, "templateId"));
            if (t == null) return fail("模板不存在", "No such template");
            JsonArray list = body.has("meetingCards") && body.get("meetingCards").isJsonArray() ? body.getAsJsonArray("meetingCards") : new JsonArray();
            StubServer.Envelope bad = checkCards(list);
            if (bad != null) return bad;
            Meeting m = new Meeting();
            m.id = newId();
            m.name = name;
            m.templateId = t.id;
            m.screenType = empty(str(body, "screenType")) ? t.screenType : str(body, "screenType");
            m.previewPath = str(body, "previewPath");
            m.createTime = nextTime();
            Store st = store(a);
            synchronized (st) {
                st.meetings.add(m);
                for (JsonElement e : list) st.cards.add(newCard(m.id, e.getAsJsonObject()));
                m.cards = list.size();
            }
            return StubServer.Envelope.ok(m);
        });

        s.route("PUT", "meeting", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            Store st = store(a);
            synchronized (st) {
                Meeting m = find(st.meetings, x -> x.id.equals(str(body, "id")));
                if (m == null) return fail("会议不存在", "No such meeting");
                if (body.has("name") && empty(str(body, "name"))) return fail("会议名称不能为空", "The meeting name is required");
                String templateId = str(body, "templateId");
                // a rename sends the meeting's own template again, which may be gone by now
                if (!empty(templateId) && !templateId.equals(m.templateId) && template(a, templateId) == null) {
                    return fail("模板不存在", "No such template");
                }
                if (body.has("name")) m.name = str(body, "name");
                if (!empty(templateId)) m.templateId = templateId;
                if (!empty(str(body, "screenType"))) m.screenType = str(body, "screenType");
                if (body.has("previewPath")) m.previewPath = str(body, "previewPath");
            }
            return StubServer.Envelope.ok(null);
        });

        s.route("DELETE", "meeting", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("meeting_id");
            Store st = store(a);
            synchronized (st) {
                Meeting m = find(st.meetings, x -> x.id.equals(id));
                if (m == null) return fail("会议不存在", "No such meeting");
                st.meetings.remove(m);
                st.cards.removeIf(c -> c.meetingId.equals(id));
            }
            return StubServer.Envelope.ok(null);
        });
    }

    private void registerCards(StubServer s) {
        s.route("GET", "meeting/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("meeting_id");
            Store st = store(a);
            List<Card> out = new ArrayList<>();
            synchronized (st) {
                if (find(st.meetings, m -> m.id.equals(id)) == null) return fail("会议不存在", "No such meeting");
                for (Card c : st.cards) if (c.meetingId.equals(id)) out.add(answered(a, c));
            }
            return StubServer.Envelope.ok(out);
        });

        s.route("POST", "meeting/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray list = req.json().getAsJsonArray("meeting_cards");
            StubServer.Envelope bad = checkCards(list);
            if (bad != null) return bad;
            Store st = store(a);
            List<JsonObject> made = new ArrayList<>();
            synchronized (st) {
                for (JsonElement e : list) {
                    String meetingId = str(e.getAsJsonObject(), "meetingId");
                    if (find(st.meetings, m -> m.id.equals(meetingId)) == null) return fail("会议不存在", "No such meeting");
                }
                for (JsonElement e : list) {
                    JsonObject from = e.getAsJsonObject();
                    Card c = newCard(str(from, "meetingId"), from);
                    st.cards.add(c);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", c.id);
                    answer.addProperty("cardId", c.cardId);
                    answer.addProperty("cardMac", c.cardMac);
                    made.add(answer);
                }
            }
            return StubServer.Envelope.ok(made);
        });

        s.route("PUT", "meeting/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray list = req.json().getAsJsonArray("meeting_cards");
            if (list == null) return fail("缺少meeting_cards", "meeting_cards is missing");
            Store st = store(a);
            synchronized (st) {
                List<Card> targets = new ArrayList<>();
                for (JsonElement e : list) {
                    String id = str(e.getAsJsonObject(), "id");
                    Card c = find(st.cards, x -> x.id.equals(id));
                    if (c == null) return fail("会议卡片不存在", "No such meeting card");
                    targets.add(c);
                }
                for (int i = 0; i < list.size(); i++) {
                    JsonObject from = list.get(i).getAsJsonObject();
                    Card c = targets.get(i);
                    if (from.has("stringBlocks")) c.stringBlocks = str(from, "stringBlocks");
                    if (!empty(str(from, "cardName"))) c.cardName = str(from, "cardName");
                }
            }
            return StubServer.Envelope.ok(null);
        });

        s.route("DELETE", "meeting/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray ids = req.json().getAsJsonArray("card_ids");
            if (ids == null || ids.size() == 0) return fail("请选择会议卡片", "card_ids is empty");
            Set<String> wanted = new HashSet<>();
            for (JsonElement e : ids) wanted.add(e.getAsString());
            Store st = store(a);
            synchronized (st) {
                for (String id : wanted) {
                    if (find(st.cards, c -> c.id.equals(id)) == null) return fail("会议卡片不存在", "No such meeting card");
                }
                st.cards.removeIf(c -> wanted.contains(c.id));
            }
            return StubServer.Envelope.ok(null);
        });

        s.route("POST", "meeting/cards/sync", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            String meetingId = str(body, "meeting_id");
            JsonArray list = body.getAsJsonArray("meeting_cards");
            StubServer.Envelope bad = checkCards(list);
            if (bad != null) return bad;
            Store st = store(a);
            synchronized (st) {
                if (find(st.meetings, m -> m.id.equals(meetingId)) == null) return fail("会议不存在", "No such meeting");
                List<Card> kept = new ArrayList<>();
                for (JsonElement e : list) {
                    JsonObject from = e.getAsJsonObject();
                    Card c = find(st.cards, x -> x.meetingId.equals(meetingId) && normalMac(x.cardMac).equals(normalMac(str(from, "cardMac"))));
                    if (c == null) {
                        c = newCard(meetingId, from);
                        st.cards.add(c);
                    } else if (from.has("stringBlocks")) {
                        c.stringBlocks = str(from, "stringBlocks");
                    }
                    kept.add(c);
                }
                st.cards.removeIf(c -> c.meetingId.equals(meetingId) && !kept.contains(c));
            }
            return StubServer.Envelope.ok(null);
        });
    }

    private void registerGroups(StubServer s) {
        s.route("GET", "group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("group_id");
            Store st = store(a);
            List<Group> found = new ArrayList<>();
            synchronized (st) {
                for (Group g : st.groups) if (empty(id) || g.id.equals(id)) found.add(g);
            }
            return StubServer.Envelope.ok(page(found, req));
        });

        s.route("POST", "group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String name = str(req.json(), "name");
            if (empty(name)) return fail("群组名称不能为空", "The group name is required");
            Group g = new Group();
            g.id = newId();
            g.name = name;
            g.createTime = nextTime();
            Store st = store(a);
            synchronized (st) {
                st.groups.add(g);
            }
            return StubServer.Envelope.ok(g);
        });

        s.route("PUT", "group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            Store st = store(a);
            synchronized (st) {
                Group g = find(st.groups, x -> x.id.equals(str(body, "id")));
                if (g == null) return fail("群组不存在", "No such group");
                if (body.has("name") && empty(str(body, "name"))) return fail("群组名称不能为空", "The group name is required");
                if (body.has("count") && num(str(body, "count"), -1) < 0) return fail("成员数无效", "count must be 0 or more");
                if (body.has("name")) g.name = str(body, "name");
                if (body.has("count")) g.count = num(str(body, "count"), g.count);
            }
            return StubServer.Envelope.ok(null);
        });

        s.route("DELETE", "group", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("group_id");
            Store st = store(a);
            synchronized (st) {
                Group g = find(st.groups, x -> x.id.equals(id));
                if (g == null) return fail("群组不存在", "No such group");
                st.groups.remove(g);
                st.members.removeIf(m -> m.groupId.equals(id));
            }
            return StubServer.Envelope.ok(null);
        });
    }

    private void registerMembers(StubServer s) {
        s.route("GET", "group/members", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("group_id");
            Store st = store(a);
            synchronized (st) {
                if (find(st.groups, g -> g.id.equals(id)) == null) return fail("群组不存在", "No such group");
            }
            return StubServer.Envelope.ok(membersOf(a, id));
        });

        s.route("POST", "group/members", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            String groupId = str(body, "groupId");
            JsonArray list = body.getAsJsonArray("members");
            if (list == null || list.size() == 0) return fail("缺少成员", "members is missing");
            for (JsonElement e : list) {
                StubServer.Envelope bad = checkContent(e.isJsonObject() ? str(e.getAsJsonObject(), "content") : null);
                if (bad != null) return bad;
            }
            Store st = store(a);
            List<Member> made = new ArrayList<>();
            synchronized (st) {
                Group g = find(st.groups, x -> x.id.equals(groupId));
                if (g == null) return fail("群组不存在", "No such group");
                for (JsonElement e : list) {
                    Member m = new Member();
                    m.id = newId();
                    m.groupId = groupId;
                    m.content = str(e.getAsJsonObject(), "content");
                    m.createTime = nextTime();
                    st.members.add(m);
                    made.add(m);
                }
                g.count += made.size();
            }
            return StubServer.Envelope.ok(made);
        });

        s.route("PUT", "group/members", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            Store st = store(a);
            synchronized (st) {
                Member m = find(st.members, x -> x.id.equals(str(body, "id")));
                if (m == null) return fail("成员不存在", "No such member");
                String content = str(body, "content");
                if (body.has("content")) {
                    StubServer.Envelope bad = checkContent(content);
                    if (bad != null) return bad;
                }
                String groupId = str(body, "groupId");
                Group to = empty(groupId) ? null : find(st.groups, x -> x.id.equals(groupId));
                if (!empty(groupId) && to == null) return fail("群组不存在", "No such group");
                if (body.has("content")) m.content = content;
                if (to != null && !to.id.equals(m.groupId)) {
                    Group from = find(st.groups, x -> x.id.equals(m.groupId));
                    if (from != null) from.count = Math.max(0, from.count - 1);
                    to.count++;
                    m.groupId = to.id;
                }
            }
            return StubServer.Envelope.ok(null);
        });

        s.route("DELETE", "group/members", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray ids = req.json().getAsJsonArray("member_ids");
            if (ids == null || ids.size() == 0) return fail("请选择成员", "member_ids is empty");
            Store st = store(a);
            synchronized (st) {
                List<Member> gone = new ArrayList<>();
                for (JsonElement e : ids) {
                    Member m = find(st.members, x -> x.id.equals(e.getAsString()));
                    if (m == null) return fail("成员不存在", "No such member");
                    gone.add(m);
                }
                for (Member m : gone) {
                    Group g = find(st.groups, x -> x.id.equals(m.groupId));
                    if (g != null) g.count = Math.max(0, g.count - 1);
                }
                st.members.removeAll(gone);
            }
            return StubServer.Envelope.ok(null);
        });
    }
}
