/*
 * Robolectric tests of the cloud refresh mode, chosen with mRadioBtn2, in which the selected cards
 * are posted as jobs that the test server keeps per account, after which the screen reloads its
 * list from the server. The tests change server data behind the screen to show that the reload
 * picks up remote edits and that a card deleted remotely makes the whole post fail.
 */
package com.pelvarex.card.app.ui.meeting;

import static com.pelvarex.card.app.ui.meeting.RefreshFixture.A;
import static com.pelvarex.card.app.ui.meeting.RefreshFixture.B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.network.request.MeetingCardDelete;
import com.pelvarex.stub.server.CloudRefreshApi;
import com.tubang.tbcommon.data.TokenCache;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The cloud refresh hands the selected cards to the server, then the list is reloaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRefreshCloudTest extends AppTestBase {

    /**
     * Returns the text of one line in a row, or null while that row is not laid out, so it can be
     * polled.
     */
    private static String line(RefreshFixture f, int row, int line) {
        View shown = f.row(row);
        return shown == null ? null : DeviceRefreshActivity2Test.text(((ViewGroup) shown.findViewById(R.id.mRecyclerView_list)).getChildAt(line), R.id.mTvContent);
    }

    @Test
    public void postsTheSelectedCardsAndReloadsTheList() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        click(screen.findViewById(R.id.mRadioBtn2));
        click(screen.mBtnA);
        assertEquals("请先选择桌牌", lastToast());

        // meanwhile another phone renames Bob on the server
        String body = "{\"meeting_cards\":[{\"id\":\"" + f.card(B).id + "\",\"stringBlocks\":\"[\\\"\\\",\\\"Rob\\\",\\\"Member\\\"]\"}]}";
        // The stringBlocks value is itself a JSON string nested in the body, which is why the
        // escapes are doubled.
        RefreshFixture.meetings().updateMeetingCards(RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst();

        click(screen.mBtnCheck);
        click(screen.mBtnA);
        // Rob appears only after the reload, showing that the list came back from the server.
        waitUntil(() -> screen.mAdapter.getData().size() == 2 && "Name:Rob".equals(line(f, 1, 0)) && !screen.mUIController.isShowing());
        List<JsonObject> jobs = server.module(CloudRefreshApi.class).jobs(f.account);
        assertEquals(2, jobs.size());
        // Jobs arrive in row order, and each holds the side, card id, spaced MAC, screen type,
        // background path and the blocks JSON with the card's texts filled in.
        JsonObject first = jobs.get(0);
        assertEquals("A", first.get("side").getAsString());
        assertEquals(f.card(A).id, first.get("meetingCardId").getAsString());
        assertEquals("C0 21 00 00 00 01", first.get("cardMac").getAsString());
        assertEquals("BLE_74", first.get("screenType").getAsString());
        assertEquals(f.template.path, first.get("backgroundPath").getAsString());
        assertTrue(first.get("blocks").getAsString().contains("\"text\":\"Alice\""));
        assertTrue(first.get("blocks").getAsString().contains("\"text\":\"Chair\""));
        assertTrue(jobs.get(1).get("blocks").getAsString().contains("\"text\":\"Bob\""));
        assertEquals(2, screen.mAdapter.getData().size());
    }

    @Test
    public void aCardGoneFromTheServerIsRefusedAndTheListShowsWhatTheServerKeeps() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        click(screen.findViewById(R.id.mRadioBtn2));
        // B's card is gone from the meeting on the server: the request is refused whole
        MeetingCardDelete gone = new MeetingCardDelete();
        gone.card_ids = Collections.singletonList(f.card(B).id);
        // The delete goes through the app's own API client with the stored token.
        com.pelvarex.card.app.network.ApiController.getService().meetingCardDelete(TokenCache.getToken(), gone).blockingFirst();

        click(screen.mBtnCheck);
        click(screen.mBtnAB);
        waitUntil(() -> screen.mAdapter.getData().size() == 1 && !screen.mUIController.isShowing());
        // The server keeps no job for the refused request, not even for the card that still
        // exists.
        assertTrue(server.module(CloudRefreshApi.class).jobs(f.account).isEmpty());
        // After the reload only the remaining card is listed.
        assertEquals("Name:Alice", line(f, 0, 0));
    }
}
