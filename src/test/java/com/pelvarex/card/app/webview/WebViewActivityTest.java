/*
 * Robolectric tests of the web page screen, opened through goToWeb as the app opens it. The JS
 * bridge is driven by calling the "android" interface's action with JSON. Answers are read back
 * from the shadow WebView's last evaluated script. The tests cover the session cookie and the
 * bridge for server pages, and their absence for pages of another host. They also cover back-key
 * handling and the photo picker's data URLs.
 */
package com.pelvarex.card.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.stub.server.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;


/** The web page screen and its JS bridge. */
public class WebViewActivityTest extends AppTestBase {

    /** Opens the screen the way the app does, through goToWeb from another screen. */
    private WebViewActivity open(String url, String title) {
        // goToWeb only starts an intent, so a plain host activity captures it and the real screen
        // is built from that intent with the extras goToWeb put in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.goToWeb(host, url, title);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private static WebView webView(WebViewActivity a) {
        // The WebView sits inside mAgentWeb; its shadow records loaded URLs, registered JS
        // interfaces and evaluated scripts.
        return a.mAgentWeb.getWebCreator().getWebView();
    }

    /** Calls window.android.action(json) as the page does. */
    private static void page(WebViewActivity a, String json) {
        ((WebViewActivity.JsInteraction) shadowOf(webView(a)).getJavascriptInterface("android")).action(json);
        // Bridge actions post their UI work and script answers to the main looper, so it is
        // drained before the caller asserts.
        idle();
    }

    private static String lastJs(WebViewActivity a) {
        // Gives null when no script has been evaluated yet, which the other-site test relies on.
        return shadowOf(webView(a)).getLastEvaluatedJavascript();
    }

    @Test
    public void loadsThePageAndAnswersTheBridge() throws Exception {
        UserApi.Account user = SignIn.as(server, "webuser", "secret1");
        String url = server.getBaseUrl() + "file/documents/privacy/x/index.html";
        WebViewActivity a = open(url, "隐私协议");
        assertEquals(url, shadowOf(webView(a)).getLastLoadedUrl());
        // Signing in before opening a server page makes the screen set a usercode cookie holding
        // the user id for that URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("usercode=" + user.userId));
        WebViewClient client = shadowOf(webView(a)).getWebViewClient();
        // The test calls the client's page start and finish by hand, as a loaded page would,
        // before checking the title passed to goToWeb.
        client.onPageStarted(webView(a), url, null);
        client.onPageFinished(webView(a), url);
        TextView title = (TextView) a.createActionBar().findViewById(R.id.textTitle);
        assertEquals("隐私协议", title.getText().toString());

        page(a, "{\"type\":\"getUserInfo\",\"callback\":\"onUser\"}");
        // getUserInfo answers by evaluating the named callback with a JSON object of user_id and
        // username.
        assertEquals("onUser({\"user_id\":\"" + user.userId + "\",\"username\":\"webuser\"})", lastJs(a));

        // navigationConfig with hidden true sets the action bar root to GONE; hidden false shows
        // it again and title.name replaces the title text.
        page(a, "{\"type\":\"navigationConfig\",\"data\":{\"hidden\":true}}");
        assertEquals(View.GONE, a.createActionBar().getRootActionBarLayout().getVisibility());
        page(a, "{\"type\":\"navigationConfig\",\"data\":{\"hidden\":false,\"title\":{\"name\":\"Mine\"}}}");
        assertEquals(View.VISIBLE, a.createActionBar().getRootActionBarLayout().getVisibility());
        assertEquals("Mine", title.getText().toString());

        page(a, "{\"type\":\"toast\",\"data\":{\"message\":\"hello page\"}}");
        assertEquals("hello page", lastToast());

        // A relative url is resolved against the server base URL, so "h5/next.html" starts a new
        // WebViewActivity whose webUrl extra is base URL plus "h5/next.html".
        page(a, "{\"type\":\"gotoNewPage\",\"data\":{\"url\":\"h5/next.html\"}}");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "h5/next.html", next.getStringExtra("webUrl"));

        assertFalse(a.isFinishing());
        page(a, "{\"type\":\"back\"}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageOfAnotherSiteGetsNoCookieAndNoAnswer() throws Exception {
        SignIn.as(server, "webuser2", "secret1");
        WebViewActivity a = open("http://example.com/a.html", null);
        assertNull(CookieManager.getInstance().getCookie("http://example.com/a.html"));
        page(a, "{\"type\":\"toast\",\"data\":{\"message\":\"from elsewhere\"}}");
        page(a, "{\"type\":\"getUserInfo\",\"callback\":\"onUser\"}");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(lastJs(a));
    }

    @Test
    public void onlyBackKeyLeavesThePage() {
        WebViewActivity a = open(server.getBaseUrl() + "h5/a.html", "t");
        // Keys other than back are not taken as leaving; only KEYCODE_BACK finishes the activity
        // here.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    /**
     * Writes a solid-colour PNG of the given size to the cache directory and returns its file Uri,
     * standing in for an image the user picks.
     */
    private static Uri png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoBrowserSendsPickedImagesAsDataUrls() throws Exception {
        WebViewActivity a = open(server.getBaseUrl() + "h5/a.html", "t");
        page(a, "{\"type\":\"photoBrowser\",\"callback\":\"onImgs\",\"data\":{\"allowSelectImage\":true,\"maxSelectCount\":2}}");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Intent result = new Intent();
        // Two picked images arrive as items of one ClipData, the way a multi-select picker returns
        // them.
        ClipData clip = ClipData.newRawUri("", png("big.png", 1440, 2048, Color.RED));
        clip.addItem(new ClipData.Item(png("small.png", 40, 30, Color.BLUE)));
        result.setClipData(clip);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // The images are encoded after the result is delivered, so the test waits until the answer
        // to onImgs has been evaluated.
        waitUntil(() -> lastJs(a) != null && lastJs(a).startsWith("onImgs("));

        // Strips "onImgs(" and the closing parenthesis to leave the JSON argument, an object whose
        // imgSrc array holds one data URL per image.
        String arg = lastJs(a).substring("onImgs(".length(), lastJs(a).length() - 1);
        JsonArray imgs = JsonParser.parseString(arg).getAsJsonObject().getAsJsonArray("imgSrc");
        assertEquals(2, imgs.size());
        // The 1440x2048 image is expected back halved to 720x1024, while the 40x30 one keeps its
        // size.
        int[][] sizes = {{720, 1024}, {40, 30}};
        for (int i = 0; i < 2; i++) {
            String src = imgs.get(i).getAsString();
            assertTrue(src, src.startsWith("data:image/png;base64,"));
            // The base64 text after the first comma of the data URL is the PNG itself, decoded to
            // check its size.
            byte[] bytes = Base64.decode(src.substring(src.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            assertEquals(sizes[i][0], bmp.getWidth());
            assertEquals(sizes[i][1], bmp.getHeight());
        }
    }
}
