package com.pelvarex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.pelvarex.stub.server.StubServer.normalMac;

/**
 * Stand-in for the cloud refresh (the server hands the cards to the access points near the
 * badges): POST meeting/cards/ap {"meeting_cards_content":[{side, backgroundPath, blocks,
 * cardMac, screenType, meetingCardId}]}. Each entry names one of the account's meeting cards
 * (by id and by its badge's MAC) and becomes a job kept per account, in order; a request with a
 * bad entry is refused whole.
 */
public class CloudRefreshApi implements StubServer.Module {
    private final Map<String, List<JsonObject>> jobs = new ConcurrentHashMap<>();

    /** The cloud refresh jobs an account has posted, oldest first. */
    public List<JsonObject> jobs(UserApi.Account account) {
        List<JsonObject> mine = jobs.get(account.userId);
        if (mine == null) return new ArrayList<>();
        synchronized (mine) {
            return new ArrayList<>(mine);
        }
    }

    /** A field as text, "" when it is missing. */
    private static String text(JsonObject o, String key) {
        String s = StubServer.str(o, key);
        return s == null ? "" : s;
    }

    @Override
    public void register(StubServer s) {
        s.route("POST", "meeting/cards/ap", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray list = req.json().getAsJsonArray("meeting_cards_content");
            if (list == null || list.size() == 0) {
                return StubServer.Envelope.fail("没有要刷新的桌牌", "no cards to refresh");
            }
            List<JsonObject> accepted = new ArrayList<>();
            for (JsonElement e : list) {
                JsonObject job = e.getAsJsonObject();
                if (!text(job, "side").matches("AB|A|B")) {
                    return StubServer.Envelope.fail("刷新面无效", "unknown side: " + text(job, "side"));
                }
                if (text(job, "meetingCardId").isEmpty() || text(job, "cardMac").isEmpty()) {
                    return StubServer.Envelope.fail("缺少会议卡片或MAC", "a card has no id or MAC");
                }
                MeetingApi.Card card = req.server.module(MeetingApi.class).card(a, text(job, "meetingCardId"));
                if (card == null) return StubServer.Envelope.fail("会议卡片不存在", "No such meeting card");
                if (!normalMac(card.cardMac).equals(normalMac(text(job, "cardMac")))) {
                    return StubServer.Envelope.fail("MAC与会议卡片不符", "the MAC is not the meeting card's");
                }
                try {
                    if (!JsonParser.parseString(text(job, "blocks")).isJsonArray()) throw new IllegalStateException();
                } catch (RuntimeException bad) {
                    return StubServer.Envelope.fail("模板内容无效", "blocks is not a list");
                }
                JsonObject kept = job.deepCopy();
                kept.addProperty("time", System.currentTimeMillis());
                accepted.add(kept);
            }
            List<JsonObject> mine = jobs.computeIfAbsent(a.userId, k -> new ArrayList<>());
            synchronized (mine) {
                mine.addAll(accepted);
            }
            return StubServer.Envelope.ok(accepted.size());
        });
    }
}
