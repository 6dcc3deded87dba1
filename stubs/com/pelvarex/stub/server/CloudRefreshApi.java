package com.pelvarex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud refresh (the server hands the cards to the access points near the
 * badges): POST meeting/cards/ap {"meeting_cards_content":[{side, backgroundPath, blocks,
 * cardMac, screenType, meetingCardId}]}. Each entry becomes a job kept per account, in order;
 * a request with a bad entry is refused whole.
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

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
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
