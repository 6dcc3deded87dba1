/*
 * Keeps published installers in a list for the update check and in a map by file name for
 * downloads. Publish adds to both and withdraw removes from both. The signed-in check picks the
 * highest versionCode, keeping the earlier release on a tie, and links to the file route, which
 * answers 404 for unknown names.
 */
package com.pelvarex.stub.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the backend's app releases: the published installers of each app package, and the
 * update check GET update/app/android[?packageName=] that answers the newest release (data null
 * when there is none). Seeded with the release that the app's own build is (2.1.0, code 21).
 */
public class AppUpdateApi implements StubServer.Module {
    public static final class Release {
        public final String packageName;
        public final int versionCode;
        public final String versionName;
        public final String content;
        final byte[] apk;

        Release(String packageName, int versionCode, String versionName, String content, byte[] apk) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.content = content;
            this.apk = apk;
        }

        String fileName() {
            return packageName + "-" + versionName + ".apk";
        }
    }

    private final List<Release> releases = new CopyOnWriteArrayList<>();
    private final Map<String, Release> files = new ConcurrentHashMap<>();

    public AppUpdateApi() {
        publish("com.jdf.uss.maxub", 21, "2.1.0", "First release", new byte[]{'P', 'K', 3, 4});
    }

    /** Publishes an installer; its file is served at file/app/&lt;package&gt;-&lt;versionName&gt;.apk. */
    public Release publish(String packageName, int versionCode, String versionName, String content, byte[] apk) {
        Release r = new Release(packageName, versionCode, versionName, content, apk);
        releases.add(r);
        files.put(r.fileName(), r);
        return r;
    }

    /** Takes a release back, with its file. */
    public void withdraw(Release release) {
        releases.remove(release);
        files.remove(release.fileName(), release);
    }

    @Override
    public void register(StubServer s) {
        s.route("GET", "update/app/android", req -> {
            if (req.account() == null) return UserApi.notSignedIn();
            String pkg = req.query.get("packageName");
            Release newest = null;
            for (Release r : releases) {
                if ((pkg == null || pkg.equals(r.packageName)) && (newest == null || r.versionCode > newest.versionCode)) {
                    newest = r;
                }
            }
            if (newest == null) return StubServer.Envelope.ok(null);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("versionCode", newest.versionCode);
            data.put("versionName", newest.versionName);
            data.put("content", newest.content);
            data.put("url", req.server.getBaseUrl() + "file/app/" + newest.fileName());
            return StubServer.Envelope.ok(data);
        });
        s.route("GET", "file/app/{name}", req -> {
            Release r = files.get(req.path("name"));
            if (r == null) return new StubServer.Raw(404, "text/plain", new byte[0]);
            return new StubServer.Raw(200, "application/vnd.android.package-archive", r.apk);
        });
    }
}
