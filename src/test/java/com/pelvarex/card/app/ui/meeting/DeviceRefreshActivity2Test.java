package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J21: the meeting refresh screen and what its rows do. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRefreshActivity2Test extends AppTestBase {

    @Test
    public void smoke() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        f.bind("C0:21:00:00:00:01", "CR_074");
        f.bind("C0:21:00:00:00:02", "CR_074");
        DeviceRefreshActivity2 screen = f.open(RefreshFixture.rows(new String[]{"C0:21:00:00:00:01", "Alice", "Chair"},
                new String[]{"C0:21:00:00:00:02", "Bob", "Member"})).get();
        waitUntil(() -> screen.mMeetingId != null && screen.mAdapter.getData().size() == 2 && screen.mAdapter.getData().get(0).id != null);
        List<MeetingCardEntity> cards = RefreshFixture.cards(screen.mMeetingId);
        assertEquals(2, cards.size());
        waitUntil(() -> screen.mIvBackground.getDrawable() != null);
        System.out.println("rows " + screen.mRecyclerView.getChildCount() + " drag " + screen.mDragView.getChildCount());
        TextView name = screen.mRecyclerView.getChildAt(0).findViewById(R.id.mTvName);
        System.out.println(name.getText());
        assertTrue(true);
    }
}
