package com.pelvarex.stub.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.pelvarex.stub.server.StubServer.newId;
import static com.pelvarex.stub.server.StubServer.nextTime;
import static com.pelvarex.stub.server.StubServer.num;
import static com.pelvarex.stub.server.StubServer.page;
import static com.pelvarex.stub.server.StubServer.str;

/**
 * Templates of the backend stand-in: the template types (seed), each account's templates
 * (list with filters, save, update, delete), uploads of backgrounds and pictures (kept and served
 * back under "file/"), the font list and the font files.
 */
public class TemplateApi implements StubServer.Module {

    /** A stored template, as the app's template list reads it. */
    public static final class Template {
        public String id;
        public String userId;
        public String name;
        public String screenType;
        public String colorName;
        public int width;
        public int height;
        public String path;
        /** The block list, kept as the JSON text the app sent. */
        public String blocks;
        public long createTime;
        public String common = "0";
    }

    /** Templates per account (user id), newest last. */
    private final Map<String, List<Template>> templates = new ConcurrentHashMap<>();
    /** Uploaded files by their path under "file/". */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public List<Template> templatesOf(String userId) {
        return templates.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Seeds a template for an account as a save would. */
    public Template create(String userId, String name, String screenType, String colorName, String path, String blocks) {
        TemplateSeed.Type type = TemplateSeed.type(screenType, colorName);
        Template t = new Template();
        t.id = newId();
        t.userId = userId;
        t.name = name;
        t.screenType = screenType;
        t.colorName = colorName;
        t.width = type != null ? type.width : 0;
        t.height = type != null ? type.height : 0;
        t.path = path == null ? "" : path;
        t.blocks = blocks == null ? "[]" : blocks;
        t.createTime = nextTime();
        List<Template> list = templatesOf(userId);
        synchronized (list) {
            list.add(t);
        }
        return t;
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    private Template find(String userId, String id) {
        List<Template> list = templatesOf(userId);
        synchronized (list) {
            for (Template t : list) {
                if (t.id.equals(id)) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public void register(StubServer s) {
        s.route("GET", "template/type", req -> {
            if (req.account() == null) return UserApi.notSignedIn();
            return StubServer.Envelope.ok(TemplateSeed.types());
        });

        s.route("GET", "template/v2", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            String id = req.query.get("template_id");
            String screenType = req.query.get("screen_type");
            String colorName = req.query.get("colorName");
            List<Template> found = new ArrayList<>();
            List<Template> list = templatesOf(a.userId);
            synchronized (list) {
                for (Template t : list) {
                    if (!empty(id) && !t.id.equals(id)) continue;
                    if (!empty(screenType) && !screenType.equals(t.screenType)) continue;
                    if (!empty(colorName) && !colorName.equals(t.colorName)) continue;
                    found.add(t);
                }
            }
            if (!empty(id) && found.isEmpty()) {
                // a lookup by id (a meeting's template) of a template that is gone
                return StubServer.Envelope.fail("模板不存在", "No such template");
            }
            found.sort(Comparator.comparingLong((Template t) -> t.createTime).reversed());
            return StubServer.Envelope.ok(page(found, req));
        });

        s.route("POST", "template", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            String name = str(body, "name");
            String screenType = str(body, "screenType");
            if (empty(name) || empty(screenType)) {
                return StubServer.Envelope.fail("模板名称和尺寸不能为空", "The name and the size are required");
            }
            Template t = create(a.userId, name, screenType, str(body, "colorName"), str(body, "path"), str(body, "blocks"));
            t.width = num(str(body, "width"), t.width);
            t.height = num(str(body, "height"), t.height);
            return StubServer.Envelope.ok(t.id);
        });

        s.route("PUT", "template", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            JsonObject body = req.json();
            Template t = find(a.userId, str(body, "id"));
            if (t == null) {
                return StubServer.Envelope.fail("模板不存在", "No such template");
            }
            synchronized (t) {
                if (!empty(str(body, "name"))) t.name = str(body, "name");
                if (!empty(str(body, "screenType"))) t.screenType = str(body, "screenType");
                t.width = num(str(body, "width"), t.width);
                t.height = num(str(body, "height"), t.height);
                if (body.has("path")) t.path = empty(str(body, "path")) ? "" : str(body, "path");
                if (body.has("blocks")) t.blocks = empty(str(body, "blocks")) ? "[]" : str(body, "blocks");
            }
            return StubServer.Envelope.ok(null);
        });

        s.route("DELETE", "template", req -> {
            UserApi.Account a = req.account();
            if (a == null) return UserApi.notSignedIn();
            Template t = find(a.userId, req.query.get("template_id"));
            if (t == null) {
                return StubServer.Envelope.fail("模板不存在", "No such template");
            }
            List<Template> list = templatesOf(a.userId);
            synchronized (list) {
                list.remove(t);
            }
            return StubServer.Envelope.ok(null);
        });

        s.route("POST", "upload/template", req -> upload(req, "template"));
        s.route("POST", "upload/template/bean", req -> upload(req, "bean"));
        s.route("GET", "file/template/{name}", req -> served("template/" + req.path("name")));
        s.route("GET", "file/bean/{name}", req -> served("bean/" + req.path("name")));

        s.route("GET", "fonts", req -> {
            if (req.account() == null) return UserApi.notSignedIn();
            List<String> names = TemplateSeed.fontNames(req.query.get("type"));
            // The app reads the list both at the top level and under data.
            Map<String, Object> fonts = new LinkedHashMap<>();
            fonts.put("fontList", names);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 200);
            answer.put("message", "成功");
            answer.put("enMsg", "success");
            answer.put("fontList", names);
            answer.put("data", fonts);
            return answer;
        });

        s.route("GET", "file/fonts/zh/{name}", req -> {
            File source = TemplateSeed.fontFile(req.path("name"));
            if (source == null || !source.isFile()) {
                return new StubServer.Raw(404, "text/plain", "no such font".getBytes());
            }
            return new StubServer.Raw(200, "font/ttf", Files.readAllBytes(source.toPath()));
        });
    }

    private Object upload(StubServer.Request req, String folder) {
        if (req.account() == null) return UserApi.notSignedIn();
        List<StubServer.Part> parts = req.parts().get("file");
        if (parts == null || parts.isEmpty() || parts.get(0).bytes.length == 0) {
            return StubServer.Envelope.fail("请选择文件", "No file was sent");
        }
        StubServer.Part part = parts.get(0);
        String name = part.fileName == null ? "file" : part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = folder + "/" + newId() + "_" + name;
        files.put(path, part.bytes);
        return StubServer.Envelope.ok(path);
    }

    private Object served(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            return new StubServer.Raw(404, "text/plain", "no such file".getBytes());
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new StubServer.Raw(200, type, bytes);
    }
}
