/*
 * Tests the size step of a new template. In the template list, New opens a popup of colour kinds,
 * and picking one starts the size screen with the next name number and a colour flag. The size
 * screen lists the sizes for that kind and refuses Next until one is selected. It then opens the
 * editor for the chosen screen type and colour, and finishes on the close event.
 */
package com.pelvarex.card.app.ui.template.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.ui.template.TemplateTests;
import com.pelvarex.card.app.ui.template.adapter.TemplateAddSizeAdapter;
import com.pelvarex.card.app.ui.template.edit.TemplateEditActivity;
import com.pelvarex.card.app.ui.template.list.TemplateListActivity;
import com.pelvarex.card.app.ui.template.list.TemplateListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class TemplateAddSizeActivityTest extends AppTestBase {

    /** From the template list: "New", then the colour kind of the popup. */
    private Intent newFromList(int kindId) {
        // Seeds one template named Template2 for a fresh user, so the list has a row when New is
        // pressed.
        String user = SignIn.fresh(server, "tpl").userId;
        TemplateTests.templates(server).create(user, "Template2", "BLE_42", "BWR", "", "[]");
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // Waits until the seeded row has loaded before pressing New.
        waitUntil(() -> ((TemplateListAdapter) rows.getAdapter()).getData().size() == 1);
        list.createActionBar().getRightTextView().performClick();
        // The kinds popup is a PopupWindow and not a dialog, so it is found through the
        // application shadow, and picking a kind must also dismiss it.
        PopupWindow kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        kinds.getContentView().findViewById(kindId).performClick();
        assertFalse(kinds.isShowing());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(TemplateAddSizeActivity.class.getName(), intent.getComponent().getClassName());
        // With Template2 as the only template, the expected number is 3, and the editor later
        // shows the title Template3.
        assertEquals("3", intent.getStringExtra("nameNumber"));
        return intent;
    }

    /**
     * Flattens the rows into screenType/colorName strings so the listed sizes can be compared in
     * order.
     */
    private static List<String> sizes(TemplateAddSizeAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (TemplateTypeBean bean : adapter.getData()) {
            out.add(bean.getScreenType() + "/" + bean.getColorName());
        }
        return out;
    }

    @Test
    public void threeColourSizeMustBeChosenThenTheEditorOpensForIt() {
        Intent intent = newFromList(R.id.mTvThree);
        assertFalse(intent.getBooleanExtra("isColour", true));
        TemplateAddSizeActivity activity = Robolectric.buildActivity(TemplateAddSizeActivity.class, intent).setup().get();
        // Next is pressed both before and after the sizes load; each time the select-a-size toast
        // shows and nothing is started.
        activity.findViewById(R.id.mTvNext).performClick();
        assertEquals(activity.getString(R.string.str_select_template_size), lastToast());
        waitUntil(() -> activity.mRecyclerView.getAdapter() != null);
        TemplateAddSizeAdapter adapter = (TemplateAddSizeAdapter) activity.mRecyclerView.getAdapter();
        assertEquals(List.of("BLE_29/BWR", "BLE_42/BWR", "BLE_74/BWR"), sizes(adapter));
        activity.findViewById(R.id.mTvNext).performClick();
        assertEquals(activity.getString(R.string.str_select_template_size), lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Lays out the rows so that a view holder exists for position 1, the BLE_42 size.
        idle();
        activity.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, adapter.getSelectPosition());
        activity.findViewById(R.id.mTvNext).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("BLE_42", edit.getStringExtra("screenType"));
        assertEquals("BWR", edit.getStringExtra("colourName"));
        assertEquals("", edit.getStringExtra("templateId"));

        TemplateEditActivity editor = Robolectric.buildActivity(TemplateEditActivity.class, edit).setup().get();
        android.widget.TextView name = editor.findViewById(R.id.mTvStepName);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("Template3", name.getText().toString());
        android.view.ViewGroup.LayoutParams area = editor.findViewById(R.id.mLayoutCenter).getLayoutParams();
        // The editing area keeps the 400 by 300 shape: a width of 800 needs a height of 600,
        // allowing 1 pixel for rounding.
        assertEquals(area.width * 300 / 400, area.height, 1);

        // the saved editor closes this screen
        EventBusBean close = new EventBusBean();
        // Posting only this code is expected to finish the size screen at once, with no looper
        // idling.
        close.code = TemplateAddSizeActivity.CLOSE;
        EventBus.getDefault().post(close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void colourKindListsSevenColourSizesOnly() {
        Intent intent = newFromList(R.id.mTvColour);
        // The colour kind sets isColour to true and lists only the two 7-COLOR sizes.
        assertTrue(intent.getBooleanExtra("isColour", false));
        TemplateAddSizeActivity activity = Robolectric.buildActivity(TemplateAddSizeActivity.class, intent).setup().get();
        waitUntil(() -> activity.mRecyclerView.getAdapter() != null);
        assertEquals(List.of("BLE_73/7-COLOR", "BLE_74/7-COLOR"), sizes((TemplateAddSizeAdapter) activity.mRecyclerView.getAdapter()));
    }
}
