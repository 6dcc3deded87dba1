package com.pelvarex.card.app.excel.event;

import java.util.List;

/**
 * Hears the rows of a spreadsheet one at a time, in order.
 */
public interface IExcelRowReader {
    /**
     * @param sheetIndex the sheet, from 0
     * @param sheetName  its name
     * @param curRow     the row in the sheet, from 0
     * @param cellList   the row's cells as shown text, from column A to its last cell; a blank
     *                   cell between them is ""
     */
    void getRows(int sheetIndex, String sheetName, int curRow, List<String> cellList);
}
