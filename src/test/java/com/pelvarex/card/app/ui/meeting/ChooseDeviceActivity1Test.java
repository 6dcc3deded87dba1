/*
 * Tests the badge chooser. Each test binds badges and groups on the server through DeviceApi, then
 * starts ChooseDeviceActivity1 through its start method from a plain host activity. The chooser is
 * built from the intent that start recorded. Its list opens with an all-badges row and one row per
 * group with fitting badges. A tap on a group's count opens that group's badges, and the search
 * screen's result is fed back. A popup removes selected badges. Submitting sets the result and
 * leaves the chosen badges in the static sOnActivityData.
 */
package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.ui.device.entity.DeleteParams;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.server.DeviceApi;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChooseDeviceActivity1Test extends AppTestBase {

    /**
     * Reads a row's child text view by id; a child of another kind throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<DeviceCardEntity> cards) {
        List<String> names = new ArrayList<>();
        for (DeviceCardEntity card : cards) names.add(card.name);
        return names;
    }

    @Test
    public void listsFittingBadgesByGroupSelectsByBadgeGroupAllAndSearchAndReturnsThem() {
        UserApi.Account account = SignIn.fresh(server, "tpl");
        DeviceApi devices = server.module(DeviceApi.class);
        // Desk A, B and C are 7.4" badges of the CR family, and all three fit.
        DeviceApi.Card a = devices.bind(account, "Desk A", "C0:74:00:00:00:0A", "BLE_74", "CR");
        DeviceApi.Card b = devices.bind(account, "Desk B", "C0:74:00:00:00:0B", "BLE_74", "CR");
        devices.bind(account, "Desk C", "C0:74:00:00:00:0C", "BLE_74", "CR");
        // Small is the wrong size and Colour is the CM family, so neither fits.
        DeviceApi.Card small = devices.bind(account, "Small", "C0:42:00:00:00:01", "BLE_42", "CR");
        DeviceApi.Card colour = devices.bind(account, "Colour", "C0:74:00:00:00:0D", "BLE_74", "CM");
        // Hall holds two fitting badges, A and B, plus Small.
        devices.group(account, "Hall", Arrays.asList(a.id, b.id, small.id));
        // Others holds only badges that do not fit, so no row shows for it.
        devices.group(account, "Others", Arrays.asList(small.id, colour.id));

        DeviceCardEntity chosen = new DeviceCardEntity();
        // Desk C is preselected by MAC, written with spaces where the bound MAC has colons.
        chosen.mac = "C0 74 00 00 00 0C";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a plain activity so the chooser's intent can be captured and built from.
        ChooseDeviceActivity1.start(host, "BLE_74", Collections.singletonList(chosen), 12342, "BWR");
        ChooseDeviceActivity1 activity = Robolectric.buildActivity(ChooseDeviceActivity1.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = activity.mRecyclerView;
        // Two rows are expected: the all-badges row and Hall.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // all fitting badges (7.4", BWR type), then Hall with its two fitting ones; "Others" has none
        assertEquals(activity.getString(R.string.all_device), text(rowView(list, 0), R.id.mGroupName));
        // The all-badges row counts the selection, which is 1 here, the preselected Desk C.
        assertEquals(activity.getString(R.string.number_of_equipment_selected, "1"), text(rowView(list, 0), R.id.mTvNum));
        assertEquals("Hall", text(rowView(list, 1), R.id.mGroupName));
        // the count is the group's own size, as the server gives it
        assertEquals(activity.getString(R.string.number_of_equipment, "3"), text(rowView(list, 1), R.id.mTvNum));

        // the whole Hall group, then all and none
        click(rowView(list, 1).findViewById(R.id.mCheckImg));
        // Checking Hall adds A and B to the preselected C, giving 3; Small is not added.
        assertEquals(activity.getString(R.string.selected) + 3 + activity.getString(R.string.devices), activity.mTvChooseNum.getText().toString());
        // With all three fitting badges selected, the check-all button clears the selection to 0.
        click(activity.findViewById(R.id.mBtnCheck));
        assertEquals(activity.getString(R.string.selected) + 0 + activity.getString(R.string.devices), activity.mTvChooseNum.getText().toString());

        // Hall's badges, one by one
        click(rowView(list, 1).findViewById(R.id.mTvNum));
        // Opening Hall lists its two fitting badges; Small is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hall", activity.mTvChild.getText().toString());
        assertEquals("Desk A", text(rowView(list, 0), R.id.mTvDeviceName));
        // The MAC is shown with spaces in place of colons.
        assertEquals("MAC: C0 74 00 00 00 0A", text(rowView(list, 0), R.id.mTvMacAddress));
        // Tapping the row selects Desk A, giving 1.
        click(rowView(list, 0));
        assertEquals(activity.getString(R.string.selected) + 1 + activity.getString(R.string.devices), activity.mTvChooseNum.getText().toString());
        // Returns from Hall's badges to the group list.
        click(activity.mTvGroup);

        // search: Desk C by part of its MAC
        click(activity.createActionBar().findViewById(R.id.ivRight));
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // The search screen is started for result with request code 1000.
        assertEquals(1000, search.requestCode);
        ChooseDeviceSearchActivity searching = Robolectric.buildActivity(ChooseDeviceSearchActivity.class, search.intent).setup().get();
        // The search screen starts with four badges listed before any text is typed.
        waitUntil(() -> searching.mRecyclerView.getAdapter().getItemCount() == 4);
        ((EditText) searching.findViewById(R.id.mEtSearch)).setText("00:0c");
        // Lower-case text in colon form still finds Desk C alone, so the match ignores case.
        assertEquals(1, searching.mRecyclerView.getAdapter().getItemCount());
        click(rowView(searching.mRecyclerView, 0));
        searching.findViewById(R.id.mBtnSubmit).performClick();
        // Hands the search screen's result back to the chooser, as the system would.
        shadowOf(activity).receiveResult(search.intent, shadowOf(searching).getResultCode(), shadowOf(searching).getResultIntent());
        // Desk A and Desk C are now selected, giving 2.
        assertEquals(activity.getString(R.string.selected) + 2 + activity.getString(R.string.devices), activity.mTvChooseNum.getText().toString());

        // the selected list: take Desk A out again
        click(activity.mTvChooseNum);
        // The selected list opens in a popup window, found through the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's own list, separate from the chooser's.
        RecyclerView selected = popup.getContentView().findViewById(R.id.mRecyclerView);
        assertEquals("Desk A", text(rowView(selected, 0), R.id.mTvDeviceName));
        click(rowView(selected, 0).findViewById(R.id.mTvDelete));
        // Deleting Desk A leaves one selected badge.
        assertEquals(1, selected.getAdapter().getItemCount());

        click(activity.findViewById(R.id.mBtnSubmit));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // sOnActivityData holds the submitted badges, here Desk C alone.
        assertEquals(Collections.singletonList("Desk C"), names(ChooseDeviceActivity1.sOnActivityData));
    }

    @Test
    public void aBadgeThatTwoTypesFitIsListedOnceAndWithoutGroupsAllAreShown() {
        // One 4.2" badge and no groups, so only the all-badges row shows.
        UserApi.Account account = SignIn.fresh(server, "tpl");
        // 4.2" BWR and BWRY types both name the CR family
        server.module(DeviceApi.class).bind(account, "Desk", "C0:42:00:00:00:0E", "BLE_42", "CR");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing preselected; the selection starts empty.
        ChooseDeviceActivity1.start(host, "BLE_42", new ArrayList<>(), 12342, "BWR");
        ChooseDeviceActivity1 activity = Robolectric.buildActivity(ChooseDeviceActivity1.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = activity.mRecyclerView;
        // One row, and its count below is 1: the badge that two types fit is not counted twice.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(activity.getString(R.string.number_of_equipment, "1"), text(rowView(list, 0), R.id.mTvNum));
        // Selects everything, then submits.
        click(activity.findViewById(R.id.mBtnCheck));
        click(activity.findViewById(R.id.mBtnSubmit));
        assertEquals(Collections.singletonList("Desk"), names(ChooseDeviceActivity1.sOnActivityData));

        // started without a colour name: every colour fits
        ChooseDeviceActivity1.start(host, "BLE_42", new ArrayList<>(), 12342);
        ChooseDeviceActivity1 anyColour = Robolectric.buildActivity(ChooseDeviceActivity1.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The same single row is listed when no colour is given.
        waitUntil(() -> anyColour.mRecyclerView.getAdapter() != null && anyColour.mRecyclerView.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theLoadingEndsWhenAGroupIsGoneAndNoBadgeIsLeft() {
        UserApi.Account account = SignIn.fresh(server, "tpl");
        DeviceApi devices = server.module(DeviceApi.class);
        DeviceApi.Card a = devices.bind(account, "Desk A", "C0:74:00:00:00:0A", "BLE_74", "CR");
        DeviceApi.Card b = devices.bind(account, "Desk B", "C0:74:00:00:00:0B", "BLE_74", "CR");
        // Hall holds A and Side holds B.
        devices.group(account, "Hall", Collections.singletonList(a.id));
        DeviceApi.Group side = devices.group(account, "Side", Collections.singletonList(b.id));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseDeviceActivity1.start(host, "BLE_74", new ArrayList<>(), 12342, "BWR");
        ChooseDeviceActivity1 activity = Robolectric.buildActivity(ChooseDeviceActivity1.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The loading dialog is showing, so the group loads are still running when the deletions
        // below happen.
        waitUntil(() -> activity.mUIController.isShowing());
        // while Hall's badges load, elsewhere Side is deleted and both badges are unbound
        DeviceServiceProvider provider = new DeviceServiceProvider(CommonApplication.getOkHttpClient());
        // Side is deleted and both badges unbound on the server while the chooser is still
        // loading.
        provider.deleteGroup(side.id).blockingFirst();
        DeleteParams unbind = new DeleteParams();
        unbind.card_ids = Arrays.asList(a.id, b.id);
        provider.deleteCard(unbind).blockingFirst();
        // The loading dialog closes and an adapter is set even though a group vanished and no
        // badge is left.
        waitUntil(() -> !activity.mUIController.isShowing() && activity.mRecyclerView.getAdapter() != null);
    }
}
