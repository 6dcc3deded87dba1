package com.pelvarex.stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts and sessions: register, log in and out, change the password, unregister; the privacy
 * pages that the web view opens.
 */
public class UserApi implements StubServer.Module {
    public static final class Account {
        public final String userId;
        public final String username;
        public volatile String password;

        Account(String userId, String username, String password) {
            this.userId = userId;
            this.username = username;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();

    public Account account(String username) {
        return accounts.get(username);
    }

    public Account accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Creates an account as registration would; used to seed a run. */
    public Account create(String username, String password) {
        Account a = new Account(UUID.randomUUID().toString(), username, password);
        accounts.put(username, a);
        return a;
    }

    @Override
    public void register(StubServer s) {
        s.route("POST", "user", req -> {
            JsonObject body = req.json();
            String name = body.get("username").getAsString();
            String pwd = body.get("password").getAsString();
            synchronized (accounts) {
                if (accounts.containsKey(name)) {
                    return StubServer.Envelope.fail("用户名已存在", "The user name is taken");
                }
                create(name, pwd);
            }
            return StubServer.Envelope.ok(null);
        });
        s.route("POST", "login", req -> {
            Map<String, String> form = req.form();
            Account a = accounts.get(form.get("username"));
            if (a == null || !a.password.equals(form.get("password"))) {
                return StubServer.Envelope.fail("用户名或密码错误", "Wrong user name or password");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, a);
            JsonObject user = new JsonObject();
            user.addProperty("user_id", a.userId);
            user.addProperty("username", a.username);
            user.addProperty("token", token);
            return StubServer.Envelope.ok(user);
        });
        s.route("POST", "logout", req -> {
            if (req.token != null) tokens.remove(req.token);
            return StubServer.Envelope.ok(null);
        });
        s.route("PUT", "user/password", req -> {
            Account a = req.account();
            if (a == null) return notSignedIn();
            JsonObject body = req.json();
            if (!a.password.equals(body.get("raw_password").getAsString())) {
                return StubServer.Envelope.fail("原密码错误", "The old password is wrong");
            }
            a.password = body.get("new_password").getAsString();
            return StubServer.Envelope.ok(null);
        });
        s.route("POST", "user/unregister", req -> {
            Account a = req.account();
            if (a == null) return notSignedIn();
            if (!a.password.equals(req.json().get("password").getAsString())) {
                return StubServer.Envelope.fail("密码错误", "Wrong password");
            }
            accounts.remove(a.username);
            tokens.values().removeIf(x -> x == a);
            return StubServer.Envelope.ok(null);
        });
        s.route("GET", "file/documents/privacy/{app}/index.html", req -> new StubServer.Raw(200, "text/html; charset=utf-8",
                ("<html><head><title>" + req.path("app") + "</title></head><body>policy</body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    public static StubServer.Envelope notSignedIn() {
        StubServer.Envelope e = StubServer.Envelope.fail("请先登录", "Please log in");
        e.code = 401;
        return e;
    }
}
