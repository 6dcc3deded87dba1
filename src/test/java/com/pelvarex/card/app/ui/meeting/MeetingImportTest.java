/*
 * Drives the meeting wizard to step 3 with two badges and checks how the card texts get filled.
 * They can come from members picked in an info group on the stub server, or from .xlsx and .xls
 * workbooks written with Apache POI. A plain text file and a fake workbook are refused. Every test
 * calls atStep3 first, which sets the shared fields w and badges, and close ends every wizard
 * after each test. File import goes through the chooser intent that the import tap starts,
 * answered with a file Uri.
 */
package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.group.entity.MeetingGroupEntity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A meeting's card texts imported from an info group or an Excel file, and the import help. */
public class MeetingImportTest extends AppTestBase {
    /**
     * Both badges are bound as CR_074, so both fit the fixture's 7.4" template.
     */
    static final String A = "C0:19:00:00:00:01", B = "C0:19:00:00:00:02";
    Wizard w;
    List<DeviceCardEntity> badges;

    /** The wizard at step 3 with badges A and B (no texts yet). */
    void atStep3() throws Exception {
        // The badges are bound before the wizard opens, and then read back as the app sees them in
        // A, B order, so badges.get(0) is A's row in every assert.
        w = new Wizard(server);
        w.bind(A, "CR_074");
        w.bind(B, "CR_074");
        w.open();
        w.nameAndTemplate("Board");
        badges = Wizard.badges(A, B);
        w.devices(badges);
    }

    @After
    public void close() {
        Wizard.closeAll();
    }

    /**
     * Serializes any object with Gson as an application/json body, used here for the group-create
     * call whose body is {"name":"Guests"}.
     */
    static RequestBody json(Object body) {
        return RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body));
    }

    /**
     * Writes one sheet named Guests where row r holds rows[r] in column order. A shorter array
     * leaves its later cells absent, as with {"Bo"}. It takes the Workbook interface, so one
     * helper serves both XSSF (.xlsx) and HSSF (.xls).
     */
    static File workbook(Workbook book, String name, String[]... rows) throws Exception {
        Sheet sheet = book.createSheet("Guests");
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) row.createCell(c).setCellValue(rows[r][c]);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        return file;
    }

    /** Excel import of a file as the system's document picker hands it back. */
    void importFile(File file) {
        // The permission is granted first because the next lines expect the tap to start the
        // chooser straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        w.click(R.id.mTvFileImport);
        ShadowActivity.IntentForResult picker = shadowOf(w.screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(w.screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void textsComeFromTheMembersPickedOfAnInfoGroup() throws Exception {
        atStep3();
        MeetingGroupEntity group = Wizard.meetings().newGroup(json(Collections.singletonMap("name", "Guests"))).blockingFirst().data;
        // Each member's content is a JSON array string of texts: Ann has three, Bo two and Cy
        // four, so the import meets a short list and an over-long one.
        String members = "{\"groupId\":\"" + group.id + "\",\"members\":[{\"content\":\"[\\\"Ann\\\",\\\"Chair\\\",\\\"ACME\\\"]\"},"
                + "{\"content\":\"[\\\"Bo\\\",\\\"CTO\\\"]\"},{\"content\":\"[\\\"Cy\\\",\\\"Host\\\",\\\"X\\\",\\\"Y\\\"]\"}]}";
        Wizard.meetings().addMemberToGroup(RequestBody.create(MediaType.parse("application/json"), members)).blockingFirst();

        w.click(R.id.mBtnImportInfoGroup);
        // The picker must have been started for a result with request code 12343.
        ImportInofGroupActivity picker = w.opened(ImportInofGroupActivity.class, 12343);
        TextView num = picker.findViewById(R.id.mTvImportNum);
        waitUntil(() -> num.getText().toString().equals(picker.getString(R.string.import_group_num, 2, 2)));
        RecyclerView list = picker.findViewById(R.id.mImportMemberList);
        // one member per badge: a third is refused until one is dropped
        click(rowView(list, 2));
        assertEquals(picker.getString(R.string.import_group_max, 2), lastToast());
        // Dropping Ann leaves Bo, and the third tap then adds Cy, so Bo and Cy are imported in
        // that order onto badges 0 and 1.
        click(rowView(list, 0));
        click(rowView(list, 2));
        click(picker.findViewById(R.id.mBtnImportSure));
        w.returnFrom(picker);

        // A member's first text follows the badge name's ':' and the rest fill the template cells
        // in order. Bo has no third text, so the Title hint shows, and Cy's extra "Y" has no cell.
        assertEquals(badges.get(0).name + ":Bo", w.shown(0, -1));
        assertEquals("CTO", w.shown(0, 0));
        assertEquals("Title", w.shown(0, 1));
        assertEquals(badges.get(1).name + ":Cy", w.shown(1, -1));
        assertEquals("Host", w.shown(1, 0));
        assertEquals("X", w.shown(1, 1));
    }

    @Test
    public void anXlsxFillsOneBadgePerRowAfterItsHeader() throws Exception {
        atStep3();
        // A 250-character text, of which only the first 200 characters are expected to be kept.
        String longText = String.join("", Collections.nCopies(250, "x"));
        File file = workbook(new XSSFWorkbook(), "guests.xlsx",
                new String[]{"Name", "Title"}, new String[]{"Ann", longText}, new String[]{"Bo"}, new String[]{"Cy", "Dee"});
        importFile(file);
        settle(() -> w.infoRows().getData().get(0).contains("Ann"));
        settle(() -> w.screen.mBtnStep3Next.isEnabled());
        // The sheet's columns fill the template's cells only, so the heading keeps the two spaces
        // after the ':'.
        assertEquals(badges.get(0).name + ":  ", w.shown(0, -1));
        assertEquals("Ann", w.shown(0, 0));
        assertEquals(longText.substring(0, 200), w.shown(0, 1));
        // a missing cell stays empty (its hint shows); the row past the last badge is left out
        assertEquals("Bo", w.shown(1, 0));
        assertEquals("Title", w.shown(1, 1));
        assertEquals(2, w.infoRows().getItemCount());
    }

    @Test
    public void anXlsIsReadAndAFileOfAnotherKindIsRefused() throws Exception {
        atStep3();
        File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "guests.csv");
        Files.write(csv.toPath(), "Name,Title\nAnn,Chair\n".getBytes());
        importFile(csv);
        assertEquals(w.screen.getString(R.string.import_des6), lastToast());
        // The refused .csv leaves row 0's cell at index 1 empty.
        assertTrue(w.infoRows().getData().get(0).get(1).isEmpty());

        // named .xlsx but not a workbook: nothing read
        File fake = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fake.xlsx");
        Files.write(fake.toPath(), "Name,Title\nAnn,Chair\n".getBytes());
        importFile(fake);
        // A file with the .xlsx name but text content ends in the file_exception toast, not in
        // imported rows.
        settle(() -> w.screen.getString(R.string.file_exception).equals(lastToast()));

        // The same rows written as HSSF give a legacy .xls file, which is read like the .xlsx.
        importFile(workbook(new HSSFWorkbook(), "guests.xls", new String[]{"Name", "Title"}, new String[]{"Ann", "Chair"}));
        settle(() -> w.infoRows().getData().get(0).contains("Ann") && w.screen.mBtnStep3Next.isEnabled());
        assertEquals("Chair", w.shown(0, 1));
        // the badge without a row keeps a blank one
        assertEquals("Name", w.shown(1, 0));
    }

    @Test
    public void theHelpNamesTheTemplatesColumns() throws Exception {
        atStep3();
        // The help is started with a plain startActivity, not for a result, so its intent is taken
        // with getNextStartedActivity and replayed into a built ImportExplainActivity.
        click(w.screen.findViewById(R.id.mTvFileImport_1));
        Intent started = shadowOf(w.screen).getNextStartedActivity();
        ImportExplainActivity help = Robolectric.buildActivity(ImportExplainActivity.class, started).setup().get();
        // One line per template text block, lettered by column in block order: Name is column A
        // and Title is column B.
        assertEquals("A: Name\nB: Title", ((TextView) help.findViewById(R.id.mTvExplainColumns)).getText().toString());
    }
}
