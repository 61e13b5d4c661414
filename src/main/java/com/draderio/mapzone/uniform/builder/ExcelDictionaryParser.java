/*
 * Reads code dictionaries from the first sheet of an Excel workbook through the jxl library.
 * ParserDictionarys opens the file, hands sheet 0 to parseDictionarys and closes the workbook
 * afterwards. It returns null when the file is missing, unreadable or has no sheets. Row 0 is a
 * header, and each later row supplies a dictionary key, a code, a display text and a fourth value.
 * Consecutive rows with the same key become items of one Dictionary.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ExcelDictionaryParser implements IDictionaryParser{
    @Override
    public ArrayList<Dictionary> ParserDictionarys(String src) {
        ArrayList<Dictionary> list = null;
        Workbook book = openWorkbook(src);
        if (book != null) {
            if (book.getSheets().length == 0) {
                book.close();
            } else {
                try {
                Sheet sheet = book.getSheet(0);
                list = parseDictionarys(sheet);
                } finally {
                    book.close();
                }
            }
        }
        return list;
    }
    private ArrayList<Dictionary> parseDictionarys(Sheet sheet){
        ArrayList<Dictionary> dictionarys = new ArrayList<Dictionary>();
        int rows = sheet.getRows();
        int cols = sheet.getColumns();
        // An empty list is returned unless there is at least one data row below the header and the
        // sheet has at least five columns.
        if (rows < 2 || cols < 5)
            return dictionarys;
        String lastDictName = "";
        Dictionary dic = null;
        // Starts at row 1 to skip the header. The first data row always opens a dictionary, even
        // when its key is blank.
        for (int row = 1; row < rows; row++) {
            String keyName = sheet.getCell(0, row).getContents().trim();
            String CodeNum = sheet.getCell(1, row).getContents().trim();
            String ShowText = sheet.getCell(2, row).getContents().trim();
            String Jc = sheet.getCell(3, row).getContents().trim();
            // Items are grouped by consecutive rows. A new dictionary starts whenever this row's
            // key is given and differs from the previous key, so rows for one key must be
            // adjacent; a blank key (as under a merged key cell) keeps the current dictionary.
            if (dic == null || (!keyName.isEmpty() && !lastDictName.equals(keyName))) {
                dic = new Dictionary(keyName, keyName);
                dictionarys.add(dic);
                lastDictName = keyName;
            }
            // The item is built from the display text in column 2, then the code in column 1, then
            // the value in column 3, in that order.
            dic.add(new DictionaryItem(ShowText, CodeNum, Jc));
        }
        // refreshTreeNode runs once per dictionary, only after all of its rows have been added.
        for (Dictionary d : dictionarys) {
            d.refreshTreeNode();
        }
        return dictionarys;
    }
    /**
     * Returns null if the path does not exist or jxl cannot read the file; read errors are printed
     * rather than thrown.
     */
    private Workbook openWorkbook(String src){
        Workbook book = null;
        try {
            File file = new File(src);
            if (file.exists()){
                book = Workbook.getWorkbook(file);
            }
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return book;
    }
}
