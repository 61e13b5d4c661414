/*
 * Turns a JSON configuration file into a map from table name to FiledBean. parse reads the whole
 * file as text through readFile and expects a JSON array of objects, each with tableName,
 * simpleField and normalField. Every object is built with baseFlag false, so its field lists are
 * cut down to fields the table really has.
 */
package com.draderio.mapzone.widget.query.field;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * describe：将配置文件中的字段化成FiledBean类
 */

public class FieldParse {
    public static ArrayMap<String, FiledBean> parse (String path) {
        ArrayMap<String, FiledBean> result = new ArrayMap<>();
        String data = readFile(path);
        // A missing or unreadable file yields an empty map; a JSON error keeps the beans built
        // before it.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    FiledBean fieldBean = new FiledBean(jsonArray.getJSONObject(i), false);
                    // A later object for the same table overwrites an earlier one.
                    result.put(fieldBean.getTableName(), fieldBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String readFile (String filePath) {
        if (!isFileExists(filePath)) {
            return "";
        }
        StringBuilder fileContent = new StringBuilder();

        InputStreamReader reader = null;
        try {
            char[] buff = new char[1024 * 8];
            int len;
            // No charset is given, so the platform default decoding applies; text is read in
            // 8192-char chunks until read returns -1.
            reader = new InputStreamReader(new FileInputStream(filePath));
            while (true) {
                len = reader.read(buff);
                if (len == -1) {
                    break;
                }
                fileContent.append(new String(buff, 0, len));
            }
        } catch (Exception e) {
            // On a read error, whatever was read before it is returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent.toString();
    }
    private static boolean isFileExists (String filePath) {
        File file = new File(filePath);
        // Directories and missing paths both count as absent.
        if (!file.isFile()) {
            return false;
        }
        return file.exists();
    }
}
