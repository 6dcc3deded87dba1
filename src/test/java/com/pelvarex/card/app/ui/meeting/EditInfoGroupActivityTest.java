/*
 * Robolectric tests of EditInfoGroupActivity, the editor of one meeting card's texts. The helper
 * open seeds a two-block template, starts the editor through its start method from a host activity
 * and waits for the two text rows. The helper edit types into a row's dialog and picks the
 * every-card or this-card button, while preview and returnedTexts read what the preview draws and
 * what the result returns. The tests cover direct edits, a template supplied through
 * onActivityResult, and a round trip through TemplateEditActivity.
 */
package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.dialog.FontDownloadDialog;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.template.TemplateTests;
import com.pelvarex.card.app.ui.template.edit.TemplateEditActivity;
import com.pelvarex.card.app.weight.drag.DragView;
import com.pelvarex.card.app.weight.drag.MoveLayout;
import com.pelvarex.stub.server.TemplateApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditInfoGroupActivityTest extends AppTestBase {
    /**
     * Two text blocks, and the second one names a font file.
     */
    private static final String BLOCKS = "[{\"type\":0,\"x\":10,\"y\":20,\"text\":\"Name\",\"fontSize\":36,\"textColor\":1,\"area\":\"2\"},"
            + "{\"type\":0,\"x\":10,\"y\":120,\"text\":\"Title\",\"fontSize\":24,\"textColor\":2,\"font\":\"黑体.ttf\"}]";
    private static final String MAC = "C0:42:00:00:00:01";

    /**
     * Kept so one test can pause, stop, restart and resume the same editor.
     */
    private ActivityController<EditInfoGroupActivity> controller;
    private EditInfoGroupActivity editor;

    /** Opens the card-text editor as the meeting screen does, for the card numbered 2. */
    private EditInfoGroupActivity open() {
        // A fresh account and a seeded template. The TemplateEntity is copied field by field from
        // the server record, with an empty background path.
        String user = SignIn.fresh(server, "tpl").userId;
        TemplateApi.Template seeded = TemplateTests.templates(server).create(user, "Desk", "BLE_42", "BWR", "", BLOCKS);
        TemplateEntity template = new TemplateEntity();
        template.id = seeded.id;
        template.name = seeded.name;
        template.screenType = seeded.screenType;
        template.width = seeded.width;
        template.height = seeded.height;
        template.blocks = seeded.blocks;
        template.path = "";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The 2 becomes the card number in the header, 77 the request code, and the list supplies
        // one hint per text row.
        EditInfoGroupActivity.start(host, "m-1", template, "BLE_42", MAC, 2, "",
                77, new ArrayList<>(Arrays.asList("Name hint", "Title hint")));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(77, started.requestCode);
        controller = Robolectric.buildActivity(EditInfoGroupActivity.class, started.intent).setup();
        editor = controller.get();
        // The rows are built asynchronously, so the test polls for them.
        waitUntil(() -> rows().getChildCount() == 2);
        return editor;
    }

    private ViewGroup rows() {
        return editor.findViewById(R.id.list_view_group);
    }

    private TextView row(int i) {
        return rows().getChildAt(i).findViewById(R.id.mTvContent);
    }

    /** The texts the preview shows. */
    private List<String> preview() {
        // Idling first lets the preview reflect the latest edit. Each child is a MoveLayout whose
        // TextView holds the drawn text.
        idle();
        List<String> texts = new ArrayList<>();
        DragView drag = editor.findViewById(R.id.mDragView);
        for (int i = 0; i < drag.getChildCount(); i++) {
            texts.add(((MoveLayout) drag.getChildAt(i)).getTextView().getText().toString());
        }
        return texts;
    }

    /** Types into the text dialog of row i and presses the left (every card) or right (this card) button. */
    private void edit(int i, String text, boolean everyCard) {
        // Clicking the row opens the input dialog, which is then taken as the latest dialog.
        row(i).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.mEtInfoInput);
        input.setText(text);
        dialog.findViewById(everyCard ? R.id.mBtnInfoLeft : R.id.mBtnInfoRight).performClick();
        idle();
    }

    /**
     * A depth-first search that returns the first EditText found, or null; the rename alert's
     * input is found this way, without an id.
     */
    private static EditText firstEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> returnedTexts() {
        // In these tests a slot holds a text set for every card and is null otherwise; card-only
        // texts come back in the returned template's blocks.
        return (ArrayList<String>) shadowOf(editor).getResultIntent().getSerializableExtra("stringBlocks");
    }

    @Test
    public void showsTheCardsTextsEditsOneForEveryCardOneForThisCardAndReturnsThem() {
        open();
        // The header joins the text_number string, two spaces and the card number.
        assertEquals(editor.getString(R.string.text_number) + "  2", editor.mTvContent.getText().toString());
        assertEquals("Name", row(0).getText().toString());
        assertEquals("Title hint", row(1).getHint().toString());
        assertEquals(Arrays.asList("Name", "Title"), preview());

        edit(0, "Alice", true);
        edit(1, "Chair", false);
        assertEquals("Alice", row(0).getText().toString());
        assertEquals(Arrays.asList("Alice", "Chair"), preview());

        click(editor.findViewById(R.id.mBtnSave));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(MAC, result.getStringExtra("mac"));
        // Alice was set for every card and fills slot 0. Chair was set for this card only, so slot
        // 1 is null.
        assertEquals(Arrays.asList("Alice", null), returnedTexts());
        // The returned template carries both edits in its blocks.
        JSONArray blocks = JSONArray.parseArray(((TemplateEntity) result.getSerializableExtra("template")).blocks);
        assertEquals("Alice", blocks.getJSONObject(0).getString("text"));
        assertEquals("Chair", blocks.getJSONObject(1).getString("text"));
    }

    @Test
    public void aTemplateChosenInsteadIsShownAndReturned() {
        open();
        TemplateEntity hall = new TemplateEntity();
        hall.id = "hall";
        hall.name = "Hall";
        hall.screenType = "BLE_42";
        hall.width = 400;
        hall.height = 300;
        hall.blocks = "[{\"type\":0,\"x\":10,\"y\":20,\"text\":\"Room\",\"fontSize\":36,\"textColor\":1}]";
        hall.path = "";
        // what the template chooser (request 0x100) answers; no screen opens it for a result yet.
        // The window is laid out again as it shows again.
        controller.pause().stop();
        // The template arrives while the editor is stopped, as it would when it returns from
        // another screen.
        editor.onActivityResult(0x100, Activity.RESULT_OK, new Intent().putExtra("template", hall));
        controller.restart().resume();
        editor.getWindow().getDecorView().requestLayout();
        settle(() -> rows().getChildCount() == 1);
        // The one-block Hall template replaces both rows.
        assertEquals("Room", row(0).getText().toString());
        assertEquals(Arrays.asList("Room"), preview());
        click(editor.findViewById(R.id.mBtnSave));
        assertEquals("hall", ((TemplateEntity) shadowOf(editor).getResultIntent().getSerializableExtra("template")).id);
    }

    @Test
    public void modifyTemplateOpensTheBadgesOwnCopyAndItsSaveIsShownHere() {
        open();
        // Row 1 gets an every-card text before the template is modified.
        edit(1, "Chair", true);
        // Tapping the top of the preview asks for confirmation, and warning_sure starts
        // TemplateEditActivity.
        click(editor.findViewById(R.id.mDragView_top));
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_sure).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(TemplateEditActivity.class.getName(), started.getComponent().getClassName());
        // The extras tell the template editor to work on a temporary copy tied to this MAC.
        assertTrue(started.getBooleanExtra("isTemporary", false));
        assertEquals(MAC, started.getStringExtra("mac"));

        // the template editor changes the first text of this badge's copy and saves it
        TemplateEditActivity templateEditor = Robolectric.buildActivity(TemplateEditActivity.class, started).setup().get();
        DragView drag = templateEditor.findViewById(R.id.mDragView);
        // The test also waits until no FontDownloadDialog is showing, because the latest dialog is
        // cast to AlertDialog below.
        waitUntil(() -> drag.getChildCount() == 2 && !(ShadowDialog.getLatestDialog() instanceof FontDownloadDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // A long click on the first block opens an AlertDialog to rename it.
        templateEditor.onLongClick((MoveLayout) drag.getChildAt(0));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(ask.getWindow().getDecorView()).setText("Guest");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor advances the main looper clock, so work posted with up to 300 ms of delay runs
        // before the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The action bar's right text saves the copy and finishes the template editor.
        templateEditor.createActionBar().getRightTextView().performClick();
        assertTrue(templateEditor.isFinishing());

        // The editor shows the saved copy, so row 0 reads Guest while the every-card text on row 1
        // survives.
        waitUntil(() -> "Guest".contentEquals(row(0).getText()));
        assertEquals("Chair", row(1).getText().toString());
        assertEquals(Arrays.asList("Guest", "Chair"), preview());
        // Guest came from the template copy and not from an every-card edit, so slot 0 is expected
        // to be null.
        click(editor.findViewById(R.id.mBtnSave));
        // one slot per text, the "every card" text kept
        assertEquals(Arrays.asList(null, "Chair"), returnedTexts());
    }
}
