package com.pelvarex.card.app.ui.meeting.mvp;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * A screen that draws template blocks and so needs their fonts.
 */
public interface TemplateView {
    Context getContexts();

    void showMsg(String msg);

    /** The fonts the blocks name that are not in the font cache (empty when all are there). */
    void checkFontSuccess(List<String> lists);

    /**
     * A font download has ended: file is the stored font, or null when it failed; type is the
     * one given to {@link TemplatePresenter#downloadFont}.
     */
    void onDownload(String filePath, int type, File file);
}
