/*
 * Robolectric tests of the template editor, each started from a bare host activity. Helpers open
 * the editor and wait for its template, its width and any font downloads, answer its input dialog,
 * send touches, tap control-panel rows and return a picked image. After a tap they move the looper
 * 300 ms ahead so that delayed posts run. The tests create a new template, update a stored one,
 * keep a badge copy in the local database, use a font from the phone and hit the ten-text limit,
 * and one test covers drawing helpers.
 */
package com.pelvarex.card.app.ui.template.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.dialog.FontDownloadDialog;
import com.pelvarex.card.app.db.MyRoomDataBase;
import com.pelvarex.card.app.db.entity.TemporaryTemplate;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.ui.template.TemplateTests;
import com.pelvarex.card.app.ui.template.list.TemplateBgColorActivity;
import com.pelvarex.card.app.utils.CreateImage1;
import com.pelvarex.card.app.utils.bitmap.CustomView;
import com.pelvarex.card.app.utils.bitmap.ImageConvertUtil;
import com.pelvarex.card.app.weight.drag.MoveLayout;
import com.pelvarex.stub.server.TemplateApi;
import com.tubang.tbcommon.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Native graphics makes bitmap drawing, PNG encoding and decoding real, which the image and pixel
 * checks below need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditActivityTest extends AppTestBase {
    /**
     * A single text block at template point (10, 20) with a font file name; later tests read it
     * back from the editor and from the server.
     */
    private static final String TEXT_BLOCKS = "[{\"type\":0,\"x\":10,\"y\":20,\"text\":\"Name\",\"fontSize\":36,"
            + "\"textColor\":1,\"textIndex\":0,\"font\":\"黑体.ttf\",\"area\":0,\"areaDistance\":0}]";

    /**
     * Waits for three things at once: the template entity, a measured width and no font download
     * dialog on screen; the final idle() runs what those steps posted.
     */
    private TemplateEditActivity open(Intent intent) {
        TemplateEditActivity editor = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        waitUntil(() -> editor.mEntity != null && editor.templateWidth > 0 && fontsDone());
        idle();
        return editor;
    }

    /** No font download is showing. */
    private static boolean fontsDone() {
        return !(ShadowDialog.getLatestDialog() instanceof FontDownloadDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A screen that the editor is started from. */
    private Activity host;

    /**
     * Each call makes a fresh host and keeps it, so started() reads what the latest host launched.
     */
    private Activity host() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        return host;
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Moves the main looper clock 300 ms ahead so that posts delayed within that time run.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A tap, then the time in which the editor finishes what it posts. */
    private static void tap(View view) {
        view.performClick();
        later();
    }

    /** Types into the editor's input dialog and confirms it. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by type, as the first EditText in its decor view.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // x and y are in the view's own coordinates; the event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps a row of the control panel's list. */
    private static void pickRow(TemplateEditActivity editor, int position) {
        RecyclerView list = editor.mControlPanelView.findViewById(R.id.mRecyclerView);
        later();
        // Scrolling first creates a view holder for a row that may be off screen, and each later()
        // lets layout and the click's posts finish.
        list.scrollToPosition(position);
        later();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        later();
    }

    private static void pickImage(TemplateEditActivity editor, int requestCode, int color) throws Exception {
        // Expects a GET_CONTENT request with this code, writes a 60 by 30 PNG filled with the
        // colour to the cache folder, and returns its file URI as the result.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(editor.getCacheDir(), "logo_in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Returns the first block whose type matches, or null; the tests read text from type 0,
     * previewImage from type 1 and url from type 2.
     */
    private static JSONObject block(String blocks, int type) {
        JSONArray array = JSONArray.parseArray(blocks);
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).getIntValue("type") == type) return array.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void newTemplateWithStyledMovedTextLogoAndColourBackgroundIsSaved() throws Exception {
        String user = SignIn.fresh(server, "tpl").userId;
        TemplateApi api = TemplateTests.templates(server);
        TemplateEditActivity.start(host(), "", "", "", "BLE_42", null, "1", "",
                false, false, null, "BWR");
        TemplateEditActivity editor = open(started());
        assertEquals("Template1", editor.mTvStepName.getText().toString());

        tap(editor.findViewById(R.id.mTvAddWords));
        answer("Hello");
        assertEquals(1, editor.mDragView.getChildCount());
        MoveLayout text = (MoveLayout) editor.mDragView.getChildAt(0);
        // A newly added text is selected, becomes the current layout and shows the style tabs.
        assertTrue(text.getDragEntity().isCheck);
        assertEquals(text, editor.mCurrentLayout);
        assertEquals(View.VISIBLE, editor.mTabLayout.getVisibility());

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
        int left = lp.leftMargin;
        int top = lp.topMargin;
        // Drags by (-20, +12) from a point inside the text, so margins of 50 and 30 would become
        // 30 and 42.
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, MotionEvent.ACTION_MOVE, 5 - 20, 5 + 12);
        touch(text, MotionEvent.ACTION_UP, 5 - 20, 5 + 12);
        assertEquals(left - 20, lp.leftMargin);
        assertEquals(top + 12, lp.topMargin);

        // The font list fills asynchronously, and picking row 1 needs at least two rows.
        waitUntil(() -> editor.mControlPanelView.<RecyclerView>findViewById(R.id.mRecyclerView).getAdapter().getItemCount() >= 2);
        pickRow(editor, 1);
        waitUntil(TemplateEditActivityTest::fontsDone);
        // The font is expected to arrive with its regular, -B and -I files in the font cache.
        assertEquals("宋体.ttf", text.getDragEntity().typefaceName);
        assertTrue(FileUtils.getFontCachePath(editor, "宋体.ttf").exists());
        assertTrue(FileUtils.getFontCachePath(editor, "宋体-B.ttf").exists());
        assertTrue(FileUtils.getFontCachePath(editor, "宋体-I.ttf").exists());

        editor.mTabLayout.getTabAt(TemplateEditActivity.TAB_SIZE).select();
        pickRow(editor, 4);
        assertEquals(12, text.getDragEntity().sizeValue);
        editor.mTabLayout.getTabAt(TemplateEditActivity.TAB_COLOR).select();
        pickRow(editor, 2);
        // Colour row 2 gives 0xFFFF0000, and the saved block later records that colour with
        // textIndex 2.
        assertEquals(0xFFFF0000, text.getTextView().getCurrentTextColor());
        editor.mTabLayout.getTabAt(TemplateEditActivity.TAB_ALIGN).select();
        pickRow(editor, 4);
        // Align row 4 centres the text: for example, a 400 px area and a 100 px text give a left
        // margin of (400 - 100) / 2 = 150.
        assertEquals((editor.mDragView.getWidth() - text.getWidth()) / 2, lp.leftMargin);

        // A tap on the content area brings back the insert bar, which holds the add-logo button.
        tap(editor.mLayoutTemplateContent);
        assertEquals(View.VISIBLE, editor.mLayoutInsert.getVisibility());
        tap(editor.findViewById(R.id.mTvAddLogo));
        pickImage(editor, TemplateEditActivity.REQUEST_LOGO, 0xFF00AA00);
        waitUntil(() -> editor.mDragView.getChildCount() == 2);
        assertTrue(editor.mDragView.hasLogoView());

        tap(editor.mTvchangeImage);
        ShadowActivity.IntentForResult colours = shadowOf(editor).getNextStartedActivityForResult();
        TemplateBgColorActivity picker = Robolectric.buildActivity(TemplateBgColorActivity.class, colours.intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.mRecyclerView);
        idle();
        // Background row 2 returns "-65536", the decimal text of the int 0xFFFF0000.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(picker.isFinishing());
        assertEquals("-65536", shadowOf(picker).getResultIntent().getStringExtra("value"));
        // Passes the picker's result to the editor by hand, because the two activities were built
        // separately.
        shadowOf(editor).receiveResult(colours.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // bgPath is expected to become a path under template/, and the no-data placeholder hides.
        waitUntil(() -> editor.bgPath.startsWith("template/"));
        assertEquals(View.GONE, editor.mLayoutNoData.getVisibility());

        editor.createActionBar().getRightTextView().performClick();
        waitUntil(editor::isFinishing);
        assertEquals(editor.getString(R.string.template_save_success), lastToast());
        TemplateApi.Template saved = api.templatesOf(user).get(0);
        assertEquals("Template1", saved.name);
        assertEquals("BLE_42", saved.screenType);
        assertEquals("BWR", saved.colorName);
        // A BLE_42 template is saved 400 wide, matching the 400 by 300 shape checked in the size
        // test.
        assertEquals(400, saved.width);
        assertEquals(editor.bgPath, saved.path);
        JSONObject words = block(saved.blocks, 0);
        assertEquals("Hello", words.getString("text"));
        assertEquals("宋体.ttf", words.getString("font"));
        assertEquals(36, words.getIntValue("fontSize"));
        assertEquals(0xFFFF0000, words.getIntValue("textColor"));
        assertEquals(2, words.getIntValue("textIndex"));
        assertEquals(4, words.getIntValue("area"));
        // The logo block's url must start with bean/, and the previewImage of the type 1 block
        // must name a file the stub server holds.
        assertTrue(block(saved.blocks, 2).getString("url").startsWith("bean/"));
        assertNotNull(api.file(block(saved.blocks, 1).getString("previewImage")));
    }

    @Test
    public void existingTemplateIsUpdatedWithBoldTextMovedByTheControlPanel() {
        String user = SignIn.fresh(server, "tpl").userId;
        TemplateApi api = TemplateTests.templates(server);
        // Seeds a BLE_29 template with TEXT_BLOCKS and passes it as the entity, so the editor
        // opens on that stored id.
        TemplateApi.Template seeded = api.create(user, "Badge", "BLE_29", "BWR", "", TEXT_BLOCKS);
        TemplateEntity entity = new TemplateEntity();
        entity.id = seeded.id;
        entity.name = seeded.name;
        entity.screenType = seeded.screenType;
        entity.blocks = seeded.blocks;
        entity.colorName = "BWR";
        TemplateEditActivity.start(host(), "", "", seeded.id, "BLE_29", entity, "", seeded.blocks, false, false);
        TemplateEditActivity editor = open(started());
        assertTrue(FileUtils.getFontCachePath(editor, "黑体.ttf").exists());
        assertEquals(1, editor.mDragView.getChildCount());
        MoveLayout text = (MoveLayout) editor.mDragView.getChildAt(0);
        assertEquals("Name", text.getDragEntity().text);
        // x is stored in template points and the margin in pixels: for example, x 10 with
        // mPointScale 1.5 gives a margin of 15.
        assertEquals((int) (10 * editor.mPointScale), ((RelativeLayout.LayoutParams) text.getLayoutParams()).leftMargin);

        // A down and an up at the same spot select the text without moving it.
        touch(text, MotionEvent.ACTION_DOWN, 2, 2);
        touch(text, MotionEvent.ACTION_UP, 2, 2);
        later();
        assertTrue(text.getDragEntity().isCheck);
        editor.mTabLayout.getTabAt(TemplateEditActivity.TAB_STYLE).select();
        pickRow(editor, 1);
        waitUntil(TemplateEditActivityTest::fontsDone);
        // Style row 1 sets thicknessIndex 1, which the saved font name shows as the -B file.
        assertEquals(1, text.getDragEntity().thicknessIndex);
        editor.mTabLayout.getTabAt(TemplateEditActivity.TAB_POSITION).select();
        later();
        // One tap of Y-add is expected to move the text from y 20 to 24 while x stays 10.
        tap(editor.mControlPanelView.findViewById(R.id.mIvYAdd));

        editor.createActionBar().getRightTextView().performClick();
        waitUntil(editor::isFinishing);
        assertEquals(1, api.templatesOf(user).size());
        // Reads seeded.blocks after the save, so the stub is expected to update that record in
        // place; a total of one template means nothing new was added.
        JSONObject words = block(seeded.blocks, 0);
        assertEquals("黑体-B.ttf", words.getString("font"));
        assertEquals(10, words.getIntValue("x"));
        assertEquals(24, words.getIntValue("y"));
        assertNotNull(block(seeded.blocks, 1));
    }

    @Test
    public void badgeCopyIsKeptInTheDatabaseAndReopenedFromIt() {
        String user = SignIn.fresh(server, "tpl").userId;
        TemplateApi.Template seeded = TemplateTests.templates(server).create(user, "Meeting", "BLE_42", "BWR", "", TEXT_BLOCKS);
        TemplateEntity entity = new TemplateEntity();
        entity.id = seeded.id;
        entity.screenType = seeded.screenType;
        entity.blocks = seeded.blocks;
        entity.name = seeded.name;
        // A meeting id, a badge address and true mark a badge copy, which is looked up below by
        // address, user, template and meeting.
        TemplateEditActivity.start(host(), "m-1", "AA:BB:CC:DD:EE:01", seeded.id, "BLE_42", entity, "", "", true);
        TemplateEditActivity editor = open(started());
        MoveLayout text = (MoveLayout) editor.mDragView.getChildAt(0);
        // A long click opens the input dialog, which replaces Name with Guest.
        editor.onLongClick(text);
        answer("Guest");
        assertEquals("Guest", text.getTextView().getText().toString());
        editor.createActionBar().getRightTextView().performClick();
        // Checked without waiting, so saving a copy is expected to finish the editor at once.
        assertTrue(editor.isFinishing());

        TemporaryTemplate copy = MyRoomDataBase.getInstance(editor).temporaryTemplateDao()
                .findById("AA:BB:CC:DD:EE:01", SaveData.getUserID(), seeded.id, "m-1");
        assertEquals("Guest", block(copy.getBlocks(), 0).getString("text"));
        assertEquals(TEXT_BLOCKS, seeded.blocks);

        TemplateEditActivity.start(host(), "m-1", "AA:BB:CC:DD:EE:01", seeded.id, "BLE_42", entity, "", "", true);
        TemplateEditActivity again = open(started());
        // Reopening with the same keys shows the Guest copy, while the server still holds Name.
        assertEquals("Guest", ((MoveLayout) again.mDragView.getChildAt(0)).getDragEntity().text);
        assertFalse(again.isFinishing());
    }

    @Test
    public void aFontFromThePhoneIsListedAndUsedAndTextsStopAtTen() throws Exception {
        SignIn.fresh(server, "tpl");
        TemplateEditActivity.start(host(), "", "", "", "BLE_74", null, "2", "", false, true, null, "7-COLOR");
        TemplateEditActivity editor = open(started());
        tap(editor.findViewById(R.id.mTvAddWords));
        answer("Room 1");
        MoveLayout text = (MoveLayout) editor.mDragView.getChildAt(0);
        tap(editor.mControlPanelView.findViewById(R.id.mBtnChange_local));
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(TemplateEditActivity.REQUEST_LOCAL_FONT, request.requestCode);
        File font = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Mono.ttf");
        // Copies a TrueType font from the host machine into the app's files, so the test needs
        // that system file to exist.
        java.nio.file.Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf").toPath(), font.toPath());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(font)));
        later();
        String name = text.getDragEntity().typefaceName;
        // Checks only the end of the name, then expects the same name as the first saved font
        // entry, in the panel without .ttf, and in the built blocks.
        assertTrue(name.endsWith("Mono.ttf"));
        assertEquals(name, com.pelvarex.card.app.utils.preferences.SharedPreferencesFont.getEntityList(editor).get(0).fontName);
        assertNotNull(TemplateTests.findText(editor.mControlPanelView, name.replace(".ttf", "")));
        assertEquals(name, block(editor.buildBlocks().toJSONString(), 0).getString("font"));

        // Nine more texts through addText make ten, the limit; an eleventh through the dialog gets
        // the max toast and adds no view.
        for (int i = 2; i <= 10; i++) {
            editor.addText("Line " + i);
        }
        assertEquals(10, editor.mDragView.getTextViewCount());
        tap(editor.findViewById(R.id.mTvAddWords));
        answer("Eleven");
        assertEquals(editor.getString(R.string.template_text_max), lastToast());
        assertEquals(10, editor.mDragView.getChildCount());
    }

    @Test
    public void drawingHelpersSpreadTheirButtonsTakeATapSkipAMissingBackgroundAndPackOddRows() {
        // the shape demo: its three buttons sit apart, and the text box it makes takes a tap
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inside a plain activity, the first three children are expected left to right, and
        // tapping the third adds an EditText as the fourth child.
        CustomView shapes = new CustomView(activity);
        activity.setContentView(shapes);
        idle();
        assertTrue(shapes.getChildAt(0).getLeft() < shapes.getChildAt(1).getLeft());
        assertTrue(shapes.getChildAt(1).getLeft() < shapes.getChildAt(2).getLeft());
        shapes.getChildAt(2).performClick();
        idle();
        EditText box = (EditText) shapes.getChildAt(3);
        // The new box gains focus only after a down and an up on it, 50 ms apart.
        assertFalse(box.isFocused());
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(box.isFocused());

        // a card drawn with a background file that is gone comes out without it
        CreateImage1 card = new CreateImage1();
        card.mContext = activity;
        card.mScreenWidth = 800;
        card.mScreenHeight = 480;
        card.mBackground = new File(activity.getCacheDir(), "gone.png").getPath();
        // With the background file missing, loadBitmap still returns a bitmap of the requested
        // width, 400.
        assertEquals(400, card.loadBitmap(400, 300, "[]", 400).getWidth());

        // four-colour data of a white image 6 pixels wide: each row starts a new byte
        Bitmap white = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // Two rows of six pixels give four bytes, two for each row, because no row shares a byte
        // with the row before it.
        assertArrayEquals(new byte[]{0x55, 0x50, 0x55, 0x50}, ImageConvertUtil.getBWRYData(white));
    }
}
