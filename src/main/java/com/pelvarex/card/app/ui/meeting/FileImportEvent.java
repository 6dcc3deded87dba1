package com.pelvarex.card.app.ui.meeting;

import java.util.List;

/**
 * Posted on the EventBus when an Excel import has been read: the rows read, one per badge.
 */
public class FileImportEvent {
    public final List<List<String>> dataList;

    public FileImportEvent(List<List<String>> dataList) {
        this.dataList = dataList;
    }
}
