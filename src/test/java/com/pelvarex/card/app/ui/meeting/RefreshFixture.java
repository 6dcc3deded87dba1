package com.pelvarex.card.app.ui.meeting;

import static com.pelvarex.card.app.AppTestBase.idle;
import static com.pelvarex.card.app.AppTestBase.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The refresh screen opened as the meeting wizard's last step opens it (a new meeting, one row
 * per badge), on the fixture's account and template, and what a user does on it.
 */
final class RefreshFixture extends MeetingFixture {
    static final String A = "C0:21:00:00:00:01", B = "C0:21:00:00:00:02", C = "C0:21:00:00:00:03";

    ActivityController<DeviceRefreshActivity2> controller;
    DeviceRefreshActivity2 screen;

    RefreshFixture(StubServer server) throws Exception {
        super(server, "refresh");
    }

    @Override
    Activity screen() {
        return screen;
    }

    /** Binds a 7.4" badge (MAC "AA:BB:…", advertised as CR_074) to the account. */
    void bind(String mac) {
        bind(mac, "CR_074");
    }

    /** Bound badges as the app reads them, in the order given: {MAC, name text, title text}. */
    static List<DeviceCardEntity> rows(String[]... texts) {
        List<DeviceCardEntity> rows = new ArrayList<>();
        for (String[] t : texts) {
            for (DeviceCardEntity card : badges(t[0])) {
                card.stringBlocks = new Gson().toJson(new String[]{"", t[1], t[2]});
                rows.add(card);
            }
        }
        return rows;
    }

    /**
     * Binds badges A and B (and the others given), opens the screen on a new meeting of A (Alice,
     * Chair) and B (Bob, Member) as the wizard's last step does, and waits for the rows that the
     * stand-in keeps and the drawn preview.
     */
    DeviceRefreshActivity2 open(String... alsoBound) {
        for (String mac : alsoBound) bind(mac);
        return openMeeting(null);
    }

    /** The same for a meeting that the stand-in already has (null: a new one). */
    DeviceRefreshActivity2 openMeeting(String meetingId) {
        bind(A);
        bind(B);
        Activity wizard = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceRefreshActivity2.start(wizard, "Board meeting", 0, template, template.screenType,
                rows(new String[]{A, "Alice", "Chair"}, new String[]{B, "Bob", "Member"}), meetingId, true);
        controller = Robolectric.buildActivity(DeviceRefreshActivity2.class, shadowOf(wizard).getNextStartedActivity()).setup();
        screen = controller.get();
        waitUntil(() -> screen.mMeetingId != null && rowsFromServer(2) && screen.mIvBackground.getDrawable() != null);
        return screen;
    }

    /** The rows are the n cards that the stand-in keeps for the meeting. */
    boolean rowsFromServer(int n) {
        return screen.mAdapter.getData().size() == n && screen.mAdapter.getData().stream().allMatch(d -> d.id != null)
                && cards().size() == n;
    }

    /** The meeting's cards on the stand-in, as the app reads them. */
    List<MeetingCardEntity> cards() {
        return meetings().getMeetingCards(screen.mMeetingId).blockingFirst().data;
    }

    MeetingCardEntity card(String mac) {
        for (MeetingCardEntity c : cards()) if (c.cardMac.replace(' ', ':').equals(mac)) return c;
        return null;
    }

    /** A row as shown, or null while it is not (being rebound). */
    View row(int position) {
        screen.mRecyclerView.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = screen.mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A row's refresh result as shown, "" when hidden, or null while the row is not shown. */
    String result(int position) {
        View row = row(position);
        if (row == null) return null;
        TextView result = row.findViewById(com.pelvarex.card.app.R.id.textRefreshResult);
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : "";
    }
}
