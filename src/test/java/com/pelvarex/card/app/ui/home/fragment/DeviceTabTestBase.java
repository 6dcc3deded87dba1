/*
 * Helpers for tests of the home screen's tabs, all driving a HomeActivity held in the home field.
 * openHome builds the activity through setup. view, tap, rows and names then read from that
 * activity, so home must be set before any of them runs. rows and names read the device list's
 * adapter data. waitForNames polls those names through settle until they match. pull fires a
 * SwipeRefreshLayout's refresh listener directly, as a pull gesture would.
 */
package com.pelvarex.card.app.ui.home.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.home.adapter.FragmentDeviceAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device tab in the home screen, as the user sees and taps it. */
public abstract class DeviceTabTestBase extends AppTestBase {
    /**
     * Set by openHome or by a subclass; view() dereferences it, so every lookup fails until it is
     * set.
     */
    protected HomeActivity home;

    protected View view(int id) {
        return home.findViewById(id);
    }

    /** A tap as the user makes it; ButterKnife's debouncer needs the looper run between taps. */
    protected void tap(int id) {
        // Clicks the view found by id in home; a missing id gives null here and throws.
        view(id).performClick();
        idle();
    }

    /**
     * Takes the adapter of the device list and reads its data; if no adapter is set yet, the cast
     * passes null and getData throws.
     */
    protected List<DeviceCardEntity> rows() {
        return ((FragmentDeviceAdapter) ((RecyclerView) view(R.id.fragment_device_listView)).getAdapter()).getData();
    }

    protected List<String> names() {
        List<String> names = new ArrayList<>();
        for (DeviceCardEntity row : rows()) names.add(row.name);
        return names;
    }

    protected void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The comparison is ordered, so the same names in another order keep the wait going.
     */
    protected void waitForNames(String... expected) {
        settle(() -> names().equals(Arrays.asList(expected)));
    }

    protected View row(int list, int position) {
        return rowView((RecyclerView) view(list), position);
    }

    protected static void pull(SwipeRefreshLayout layout) {
        try {
            // The listener sits in the library's private field "mListener", so it is read by
            // reflection rather than by faking a drag.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Checked first so that a pull on a disabled layout, which the user could not make,
            // fails the test instead of refreshing.
            assertTrue(layout.isEnabled());
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as the field being absent, becomes a test failure instead
            // of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Casts to TextView, so passing any other kind of view throws ClassCastException.
     */
    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

}
