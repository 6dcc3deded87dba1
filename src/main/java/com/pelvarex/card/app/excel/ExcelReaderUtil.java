package com.pelvarex.card.app.excel;

import android.util.Log;

import com.pelvarex.card.app.excel.event.IExcelRowReader;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an Excel file (.xls or .xlsx, told apart by its content) and hands each row to a reader,
 * sheet by sheet, on the calling thread. Cells come as the text Excel shows for them (numbers and
 * dates formatted as in the sheet, formulas by their value). A file that can't be read gives no
 * rows.
 */
public final class ExcelReaderUtil {
    private static final String TAG = "ExcelReaderUtil";

    private ExcelReaderUtil() {
    }

    public static void readByEvent(String path, IExcelRowReader reader) {
        try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                Sheet sheet = workbook.getSheetAt(s);
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    for (int c = 0; c < Math.max(row.getLastCellNum(), 0); c++) {
                        Cell cell = row.getCell(c, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                        cells.add(cell == null ? "" : formatter.formatCellValue(cell, evaluator));
                    }
                    reader.getRows(s, sheet.getSheetName(), row.getRowNum(), cells);
                }
            }
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "can't read " + path, e);
        }
    }
}
