/*
 * Robolectric test of the Excel file picker that reads the phone's external storage. It writes
 * four one-byte files with set times, waits for the list to hold only the two Excel files, checks
 * that the newer one is on top and the empty-list text is hidden, and checks that tapping that row
 * returns its absolute path as the result.
 */
package com.pelvarex.card.app.ui.meeting.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.entity.ExcelFileEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Before Android 11: the Excel files on the phone's storage, one picked. */
public class ChooseExcelFileActivityTest extends AppTestBase {

    /**
     * Makes any missing parent folders, writes one byte and sets the modification time in
     * milliseconds, so each test controls the newest-first order.
     */
    static File file(String path, long modified) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void listsTheExcelFilesNewestFirstAndReturnsThePickedOne() throws Exception {
        file("Download/old.xls", 1_000_000L);
        File newest = file("Documents/guests/new.XLSX", 2_000_000L);
        file("Download/notes.txt", 3_000_000L);
        file(".cache/hidden.xlsx", 3_000_000L);
        ChooseExcelFileActivity screen = Robolectric.buildActivity(ChooseExcelFileActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.mFileList);
        // Two of the four files are expected: the .txt file is not Excel and the .xlsx file sits
        // under the dot-named .cache folder, while the upper-case .XLSX still counts.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View first = rowView(list, 0);
        assertEquals("new.XLSX", ((TextView) first.findViewById(R.id.mTvFileName)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.mTvNoFile).getVisibility());

        first.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ExcelFileEntity picked = shadowOf(screen).getResultIntent().getParcelableExtra("entity");
        assertEquals(newest.getAbsolutePath(), picked.getPath());
    }
}
