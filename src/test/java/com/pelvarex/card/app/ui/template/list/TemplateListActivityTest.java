/*
 * Robolectric tests of the template list screen against the stub server. Each test signs in a
 * fresh user and seeds templates through TemplateApi, then opens the activity and waits for the
 * adapter to fill. It then drives clicks, popups and dialogs. The checks cover both the adapter
 * data and the templates the server still stores.
 */
package com.pelvarex.card.app.ui.template.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.entity.TemplateChangeSuccessEvent;
import com.pelvarex.card.app.ui.template.TemplateTests;
import com.pelvarex.stub.server.TemplateApi;
import com.tubang.tbcommon.CommonApplication;
import com.tubang.tbcommon.imageloader.okhttp.GlideApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class TemplateListActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, but the list loads
     * asynchronously, so this waits for at least one adapter row; every test seeds templates
     * before calling it.
     */
    private TemplateListActivity open() {
        TemplateListActivity activity = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        waitUntil(() -> rows(activity) > 0);
        return activity;
    }

    /**
     * Counts the adapter's data list rather than laid-out children, so the count is right even
     * before the RecyclerView has bound any row views.
     */
    private static int rows(TemplateListActivity activity) {
        return ((TemplateListAdapter) activity.mRecyclerView.getAdapter()).getData().size();
    }

    /**
     * Popups are recorded on the shadow of the application, so this returns whichever PopupWindow
     * was shown most recently, from any view.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void listShowsSizesFiltersBySizeAndDeletesAfterConfirming() {
        String user = SignIn.fresh(server, "tpl").userId;
        TemplateApi api = TemplateTests.templates(server);
        // one saved without blocks
        api.create(user, "Template1", "BLE_42", "BWR", "", "");
        api.create(user, "Template2", "BLE_29", "7-COLOR", "", "[]");
        // Both templates are seeded before opening, so the first load already holds the two rows.
        TemplateListActivity activity = open();
        assertEquals(2, rows(activity));
        // Lets queued layout and binding run, so the row text views exist when findText walks the
        // RecyclerView.
        idle();
        TextView size = (TextView) TemplateTests.findText(activity.mRecyclerView, "4.2\" (400X300)");
        assertNotNull(size);
        // The 7-COLOR template is expected to show the R.string.too_colour text somewhere in its
        // row.
        assertNotNull(TemplateTests.findText(activity.mRecyclerView, activity.getString(R.string.too_colour)));

        // The all-size label opens a popup that lists sizes; picking one reloads the list with
        // only that size and copies the choice into the label.
        activity.mTvAllSize.performClick();
        PopupWindow filter = latestPopup();
        assertTrue(filter.isShowing());
        idle();
        TemplateTests.findText(filter.getContentView(), "2.9\" (296X128)").performClick();
        waitUntil(() -> rows(activity) == 1);
        assertEquals("2.9\" (296X128)", activity.mTvAllSize.getText().toString());
        // Only Template2 was seeded as BLE_29, so the 2.9" filter leaves exactly it.
        assertEquals("Template2", ((TemplateListAdapter) activity.mRecyclerView.getAdapter()).getData().get(0).name);

        idle();
        activity.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTvDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_delete_template_tip),
                ((TextView) dialog.findViewById(R.id.mTvDialogMessage)).getText().toString());
        // The left button closes the tip without deleting, so the server still holds both
        // templates.
        dialog.findViewById(R.id.mBtnDialogLeft).performClick();
        assertEquals(2, api.templatesOf(user).size());
        activity.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTvDelete).performClick();
        // The right button confirms the delete; the server drops to one template and the filtered
        // list empties, since Template1 is of the other size.
        ShadowDialog.getLatestDialog().findViewById(R.id.mBtnDialogRight).performClick();
        waitUntil(() -> api.templatesOf(user).size() == 1);
        waitUntil(() -> rows(activity) == 0);
        assertEquals("Template1", api.templatesOf(user).get(0).name);
    }

    @Test
    public void fiftyTemplatesRefuseANewOneAndASavedTemplateReloadsTheList() {
        String user = SignIn.fresh(server, "tpl").userId;
        TemplateApi api = TemplateTests.templates(server);
        for (int i = 1; i <= 50; i++) {
            api.create(user, "Template" + i, "BLE_42", "BWR", "", "[]");
        }
        TemplateListActivity activity = open();
        assertEquals(50, rows(activity));
        // With 50 templates the action bar's add text shows the too_many_templates toast instead
        // of the kinds popup.
        activity.createActionBar().getRightTextView().performClick();
        assertEquals(activity.getString(R.string.too_many_templates), lastToast());

        // a template saved elsewhere: the list hears of it and reloads
        api.templatesOf(user).remove(0);
        // The activity listens for TemplateChangeSuccessEvent on the default EventBus and reloads
        // from the server, which now has 49 templates.
        EventBus.getDefault().post(new TemplateChangeSuccessEvent());
        waitUntil(() -> rows(activity) == 49);
        // Below 50 templates the same click opens the popup of template kinds instead of refusing.
        activity.createActionBar().getRightTextView().performClick();
        PopupWindow kinds = latestPopup();
        assertTrue(kinds.isShowing());
        assertNotNull(kinds.getContentView().findViewById(R.id.mTvThree));
    }

    @Test
    public void aRowBoundToAnotherTemplateDropsThePreviewItWasLoading() throws Exception {
        String user = SignIn.fresh(server, "tpl").userId;
        // A real 40x30 PNG is written to the cache and uploaded through TemplateServiceProvider;
        // the returned data is used as the block's previewImage.
        File png = new File(CommonApplication.getInstance().getCacheDir(), "preview.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String preview = new TemplateServiceProvider(CommonApplication.getOkHttpClient()).uploadLogoImage(png).blockingFirst().data;
        TemplateApi api = TemplateTests.templates(server);
        api.create(user, "Plain", "BLE_42", "BWR", "", "[]");
        // The block of type "1" carries the uploaded preview, so this row has an image to load
        // while the other has none.
        api.create(user, "Pictured", "BLE_42", "BWR", "", "[{\"type\":\"1\",\"previewImage\":\"" + preview + "\"}]");
        TemplateListActivity activity = open();
        TemplateListAdapter adapter = (TemplateListAdapter) activity.mRecyclerView.getAdapter();
        BaseViewHolder row = (BaseViewHolder) activity.mRecyclerView.findViewHolderForAdapterPosition(0);
        ImageView pic = row.getView(R.id.mIvPic);
        // Row 0 is expected to hold the pictured template, whose preview makes the image view
        // visible once loaded.
        waitUntil(() -> pic.getVisibility() == View.VISIBLE);

        // the row starts its preview again, then shows the plain template before that load is done
        GlideApp.with(activity.mRecyclerView.getContext()).pauseRequests();
        // With Glide paused, binding position 0 starts the preview request again but cannot finish
        // it; binding position 1 reuses the same row for the plain template.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        GlideApp.with(activity.mRecyclerView.getContext()).resumeRequests();
        idle();
        // After resuming, the stale preview request must not show the image, so the row of the
        // plain template stays INVISIBLE.
        assertEquals(View.INVISIBLE, pic.getVisibility());
    }
}
