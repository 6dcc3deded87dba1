package com.pelvarex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import static com.pelvarex.stub.server.StubServer.normalMac;

/**
 * What the badges report back, and their firmware:
 * <ul>
 * <li>PUT meeting/cards/status {"meeting_cards":[{id, meetingId, status, stringBlocks,
 * updateTime}]}: the refresh result of a meeting's cards (status "ok-ab", "ok-a", "ok-b",
 * "cancel" or "ng-…"), kept per account by meeting card id;</li>
 * <li>PUT user/cards {"cards":[card]}: battery, version, status … read from the badges, kept per
 * account by MAC, and applied to the bound card ({@link DeviceApi#report});</li>
 * <li>GET hardware/update?brand=maxhub&amp;types=CR_074#CE_074: the firmware offered for those
 * types, [{type, version, filename}];</li>
 * <li>GET file/fw/{type}/{file}: a firmware file.</li>
 * </ul>
 * The firmware catalogue is stand-in data: one file per type, made here from its type and version.
 */
public class BadgeStatusApi implements StubServer.Module {
    private static final String BRAND = "maxhub";
    private static final String[][] CATALOGUE = {
            {"CR_074", "126"}, {"CE_074", "126"}, {"CF_074", "126"}, {"CM_074", "131"},
            {"CG_042", "119"}, {"CT_075", "105"}, {"CD_075", "105"},
    };

    private final Map<String, Map<String, JsonObject>> meetingCards = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> cards = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> offers = new LinkedHashMap<>();

    public BadgeStatusApi() {
        for (String[] entry : CATALOGUE) {
            String type = entry[0];
            String version = entry[1];
            String filename = type + "/fw_" + version + ".bin";
            files.put(filename, makeFirmware(type, version));
            JsonObject offer = new JsonObject();
            offer.addProperty("type", type);
            offer.addProperty("version", version);
            offer.addProperty("filename", filename);
            offers.put(type, offer);
        }
    }

    /** A firmware image: a readable header, then 6 KiB that depend on type and version. */
    private static byte[] makeFirmware(String type, String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = ("PELVAREX-FW " + type + " v" + version + "\n").getBytes(StandardCharsets.US_ASCII);
        out.write(header, 0, header.length);
        byte[] body = new byte[6144];
        new Random((type + version).hashCode()).nextBytes(body);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** The refresh result kept for a meeting card, or null. */
    public JsonObject meetingCard(UserApi.Account account, String meetingCardId) {
        Map<String, JsonObject> m = meetingCards.get(account.userId);
        return m == null ? null : m.get(meetingCardId);
    }

    /** The last report for a badge (MAC with colons or spaces), or null. */
    public JsonObject card(UserApi.Account account, String mac) {
        Map<String, JsonObject> m = cards.get(account.userId);
        return m == null ? null : m.get(normalMac(mac));
    }

    /** A firmware file by its name in the catalogue, or null. */
    public byte[] firmwareFile(String filename) {
        return files.get(filename);
    }

    @Override
    public void register(StubServer s) {
        s.route("PUT", "meeting/cards/status", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray list = req.json().getAsJsonArray("meeting_cards");
            if (list == null) return StubServer.Envelope.fail("缺少meeting_cards", "meeting_cards is missing");
            Map<String, JsonObject> mine = meetingCards.computeIfAbsent(a.userId, k -> new ConcurrentHashMap<>());
            for (JsonElement e : list) {
                JsonObject card = e.getAsJsonObject();
                if (!card.has("id") || card.get("id").isJsonNull()) {
                    return StubServer.Envelope.fail("会议卡片缺少id", "a meeting card has no id");
                }
                String status = card.has("status") && !card.get("status").isJsonNull() ? card.get("status").getAsString() : "";
                if (!status.matches("ok-ab|ok-a|ok-b|cancel|ng-.*")) {
                    return StubServer.Envelope.fail("状态无效: " + status, "unknown status: " + status);
                }
            }
            for (JsonElement e : list) {
                JsonObject card = e.getAsJsonObject();
                mine.put(card.get("id").getAsString(), card);
            }
            return StubServer.Envelope.ok(null);
        });
        s.route("PUT", "user/cards", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonArray list = req.json().getAsJsonArray("cards");
            if (list == null) return StubServer.Envelope.fail("缺少cards", "cards is missing");
            for (JsonElement e : list) {
                JsonObject card = e.getAsJsonObject();
                if (!card.has("mac") || card.get("mac").isJsonNull()) {
                    return StubServer.Envelope.fail("设备缺少mac", "a card has no MAC");
                }
            }
            Map<String, JsonObject> mine = cards.computeIfAbsent(a.userId, k -> new ConcurrentHashMap<>());
            for (JsonElement e : list) {
                JsonObject card = e.getAsJsonObject();
                mine.put(normalMac(card.get("mac").getAsString()), card);
                req.server.module(DeviceApi.class).report(a, card);
            }
            return StubServer.Envelope.ok(null);
        });
        s.route("GET", "hardware/update", req -> {
            List<JsonObject> result = new ArrayList<>();
            String types = req.query.get("types");
            if (BRAND.equals(req.query.get("brand")) && types != null) {
                for (String type : new LinkedHashSet<>(List.of(types.split("#")))) {
                    JsonObject offer = offers.get(type.trim());
                    if (offer != null) result.add(offer);
                }
            }
            return StubServer.Envelope.ok(result);
        });
        s.route("GET", "file/fw/{type}/{file}", req -> {
            byte[] bytes = files.get(req.path("type") + "/" + req.path("file"));
            if (bytes == null) return new StubServer.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return new StubServer.Raw(200, "application/octet-stream", bytes);
        });
    }
}
