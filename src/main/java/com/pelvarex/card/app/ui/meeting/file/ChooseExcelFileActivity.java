/*
 * Walks external storage for spreadsheet files and lets the user pick one. initData shows the
 * loading dialog and starts the search thread. That thread collects files through the recursive
 * find, sorts them, wraps each in an ExcelFileEntity with its absolute path and name, and posts
 * the list to the main thread. There the dialog closes, the adapter gets the list, and the no-file
 * hint shows only for an empty result. onDestroy interrupts the thread, and find checks that flag
 * each time it enters a folder, so the walk winds down soon after the screen closes.
 */
package com.pelvarex.card.app.ui.meeting.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.ui.entity.ExcelFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the Excel files (.xls, .xlsx) on the phone's storage, newest first, searched on a worker
 * thread. Tapping one returns RESULT_OK with it as "entity".
 */
public class ChooseExcelFileActivity extends MyBaseActivity {
    /** How deep into folders the search goes. */
    private static final int MAX_DEPTH = 6;

    private FileAdapter adapter;
    private TextView mTvNoFile;
    /**
     * The worker doing the walk, kept in a field so that onDestroy can interrupt it.
     */
    private Thread search;

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_choose_excel_file;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(getString(R.string.file_import));
        mTvNoFile = findViewById(R.id.mTvNoFile);
        adapter = new FileAdapter();
        RecyclerView list = findViewById(R.id.mFileList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            // The entity itself travels as the extra, so the caller reads it back under the key
            // "entity".
            setResult(RESULT_OK, new Intent().putExtra("entity", adapter.getItem(position)));
            finish();
        });
    }

    @Override
    public void initData() {
        showLoadDialog();
        // Read on the main thread before the worker starts; the walk begins here at depth 0.
        File root = Environment.getExternalStorageDirectory();
        Handler main = new Handler(Looper.getMainLooper());
        search = new Thread(() -> {
            List<File> found = new ArrayList<>();
            find(root, 0, found);
            // b is compared against a, so the newer file sorts first: a file modified at 200 comes
            // before one modified at 100.
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            List<ExcelFileEntity> files = new ArrayList<>();
            for (File f : found) {
                ExcelFileEntity e = new ExcelFileEntity();
                e.setPath(f.getAbsolutePath());
                e.setName(f.getName());
                files.add(e);
            }
            // The adapter and views may only be touched on the main thread, so the result is
            // handed over through the main-looper Handler.
            main.post(() -> {
                // The walk can end after the screen has closed; then nothing is shown and the
                // dialog is left alone.
                if (isFinishing() || isDestroyed()) return;
                dismissLoadDialog();
                adapter.setList(files);
                mTvNoFile.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }, "excel-files");
        search.start();
    }

    /** Adds the Excel files under dir; hidden folders and apps' private folders are skipped. */
    private void find(File dir, int depth, List<File> found) {
        File[] children = dir == null ? null : dir.listFiles();
        // A folder that can't be listed yields null and is skipped. Once the thread is
        // interrupted, each further call returns at once, so the current level finishes without
        // descending.
        if (children == null || Thread.currentThread().isInterrupted()) return;
        for (File f : children) {
            String name = f.getName();
            if (f.isDirectory()) {
                // The root is depth 0 and recursion happens only while depth < MAX_DEPTH, so files
                // down to six folders below the root are found. "Android" is skipped only directly
                // under the root.
                if (depth < MAX_DEPTH && !name.startsWith(".") && !(depth == 0 && name.equals("Android"))) {
                    find(f, depth + 1, found);
                }
            } else if (name.toLowerCase().endsWith(".xls") || name.toLowerCase().endsWith(".xlsx")) {
                found.add(f);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (search != null) search.interrupt();
        super.onDestroy();
    }

    /** A file: its name and its folder. */
    static class FileAdapter extends BaseQuickAdapter<ExcelFileEntity, BaseViewHolder> {
        FileAdapter() {
            super(R.layout.item_excel_file);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, ExcelFileEntity item) {
            holder.setText(R.id.mTvFileName, item.getName());
            // The second line shows the folder that holds the file, not its full path.
            holder.setText(R.id.mTvFilePath, new File(item.getPath()).getParent());
        }
    }
}
