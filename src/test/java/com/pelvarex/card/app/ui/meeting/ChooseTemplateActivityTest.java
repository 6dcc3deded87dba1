/*
 * Robolectric tests of the template picker that seed templates and bound badges on the test
 * server, open ChooseTemplateActivity, tick rows through their check images, filter by screen size
 * and read back the activity result. The static helpers adapter, bondLoaded and tick are also used
 * by DeviceRefreshActivity2Test when the meeting screen opens the picker. Before ticking, every
 * test waits until both the template list and the bound badges have loaded.
 */
package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.ui.meeting.adapter.ChooseTemplateAdapter;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.template.TemplateTests;
import com.pelvarex.stub.server.DeviceApi;
import com.pelvarex.stub.server.TemplateApi;
import com.pelvarex.stub.server.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class ChooseTemplateActivityTest extends AppTestBase {

    /**
     * Every helper and assertion reads rows through this cast, so the list must be backed by a
     * ChooseTemplateAdapter.
     */
    static ChooseTemplateAdapter adapter(ChooseTemplateActivity activity) {
        return (ChooseTemplateAdapter) activity.mRecyclerView.getAdapter();
    }

    /** The bound badges have arrived (a pick before that is refused). */
    static boolean bondLoaded(ChooseTemplateActivity activity) {
        try {
            // The field is private, so it is read by reflection; if the field is renamed, each
            // caller fails with an AssertionError instead of quietly seeing false.
            java.lang.reflect.Field f = ChooseTemplateActivity.class.getDeclaredField("mAllBondDevices");
            f.setAccessible(true);
            return f.get(activity) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the tick of the row showing this template. */
    static void tick(ChooseTemplateActivity activity, String name) {
        // Pending layout and callbacks run first, so that view holders exist for the adapter
        // positions searched below.
        idle();
        // Rows are matched by name, not position, because the displayed order is not the creation
        // order.
        for (int i = 0; i < adapter(activity).getData().size(); i++) {
            if (adapter(activity).getItem(i).name.equals(name)) {
                // The click goes to the row's mCheckImg, the view a user taps, so the adapter's
                // own click handling decides whether the pick is accepted.
                activity.mRecyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.mCheckImg).performClick();
                return;
            }
        }
        // A name with no row fails the test instead of silently ticking nothing.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsBySizeRefusesATemplateNoBadgeFitsAndReturnsTheChosenOne() throws Exception {
        // Three templates are seeded, but badges are bound only for BLE_42 and BLE_74, which
        // leaves Small's BLE_29 with no matching badge.
        UserApi.Account account = SignIn.fresh(server, "tpl");
        String user = account.userId;
        TemplateApi templates = TemplateTests.templates(server);
        templates.create(user, "Small", "BLE_29", "BWR", "", "[]");
        templates.create(user, "Hall", "BLE_74", "BWR", "", "[]");
        templates.create(user, "Desk", "BLE_42", "BWR", "", "[]");
        server.module(DeviceApi.class).bind(account, "CR_042", "C0:42:00:00:00:01", "BLE_42", "CR");
        server.module(DeviceApi.class).bind(account, "CR_074", "C0:74:00:00:00:01", "BLE_74", "CR");

        // start launches the picker for a result, so a bare host activity is built, the started
        // intent is taken from its shadow, and that intent is used to build the real picker.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseTemplateActivity.start(host, 12341);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(12341, started.requestCode);
        ChooseTemplateActivity activity = Robolectric.buildActivity(ChooseTemplateActivity.class, started.intent).setup().get();
        // The test waits for all three templates and the bound badges; a tick sent before the
        // badges arrive would be refused for a different reason.
        waitUntil(() -> adapter(activity).getData().size() == 3 && bondLoaded(activity));
        // Desk was created last but sits at row 0, so the list is not in creation order.
        assertEquals("Desk", adapter(activity).getItem(0).name);

        // no bound badge is 2.9": refused
        tick(activity, "Small");
        // The refusal shows the select_template_no_devices toast and leaves the adapter at -1, its
        // value for no selection.
        assertEquals(activity.getString(R.string.select_template_no_devices), lastToast());
        assertEquals(-1, adapter(activity).getCurrentSelect());

        // the 4.2" size only
        activity.mTvAllSize.performClick();
        idle();
        // mTvAllSize opens a popup. The 4.2" option is found by its label inside the latest popup
        // window, and picking it narrows the list to one row and relabels the size view.
        TemplateTests.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "4.2\" (400X300)").performClick();
        waitUntil(() -> adapter(activity).getData().size() == 1);
        assertEquals("4.2\" (400X300)", activity.mTvAllSize.getText().toString());
        tick(activity, "Desk");
        // The counter string is formatted with the number of chosen templates, here 1.
        assertEquals(activity.getString(R.string.select_meeting_template, 1), activity.mTvChooseNum.getText().toString());

        activity.findViewById(R.id.mBtnSubmit).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen entity comes back serialized under the template extra, and its type bean
        // reports the size name 4.2.
        TemplateEntity chosen = (TemplateEntity) shadowOf(activity).getResultIntent().getSerializableExtra("template");
        assertEquals("Desk", chosen.name);
        assertEquals("4.2", chosen.templateTypeBean.getSizeName());
    }

    @Test
    public void aFixedSizeKeepsItsSelectionAndAnEmptyChoiceReturnsNothing() {
        UserApi.Account account = SignIn.fresh(server, "tpl");
        String user = account.userId;
        TemplateApi.Template desk = TemplateTests.templates(server).create(user, "Desk", "BLE_42", "BWR", "", "[]");
        TemplateTests.templates(server).create(user, "Hall", "BLE_74", "BWR", "", "[]");
        // a bound badge without a screen type does not hide the others
        server.module(DeviceApi.class).bind(account, "", "C0:00:00:00:00:09", "", "CR");
        // The id and screenType extras below open the picker with Desk preselected and the size
        // locked to BLE_42.
        server.module(DeviceApi.class).bind(account, "CR_042", "C0:42:00:00:00:02", "BLE_42", "CR");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseTemplateActivity.class)
                .putExtra("id", desk.id).putExtra("screenType", "BLE_42");
        ChooseTemplateActivity activity = Robolectric.buildActivity(ChooseTemplateActivity.class, intent).setup().get();
        waitUntil(() -> adapter(activity).getData().size() == 1 && bondLoaded(activity));
        // Only Desk is listed because Hall is another size, and the preselection puts it at
        // position 0.
        assertEquals(0, adapter(activity).getCurrentSelect());
        assertEquals("4.2\" (400X300)", activity.mTvAllSize.getText().toString());
        // tapping the chosen one keeps it (the size is fixed)
        tick(activity, "Desk");
        assertEquals(0, adapter(activity).getCurrentSelect());

        // Without extras nothing is preselected and both templates are listed.
        Intent free = new Intent(RuntimeEnvironment.getApplication(), ChooseTemplateActivity.class);
        ChooseTemplateActivity second = Robolectric.buildActivity(ChooseTemplateActivity.class, free).setup().get();
        waitUntil(() -> adapter(second).getData().size() == 2 && bondLoaded(second));
        tick(second, "Desk");
        // Desk is at position 1 here. One tick selects it and a second tick clears the selection
        // back to -1, unlike the fixed-size case above.
        assertEquals(1, adapter(second).getCurrentSelect());
        tick(second, "Desk");
        assertEquals(-1, adapter(second).getCurrentSelect());
        second.findViewById(R.id.mBtnSubmit).performClick();
        idle();
        // Submitting with nothing chosen cancels and sets no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertNull(shadowOf(second).getResultIntent());
    }
}
