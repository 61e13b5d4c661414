/*
 * Turns a text file holding a JSON array of table field objects into a map from table name to
 * FiledBean. parse reads the whole file into a string, builds a FiledBean from each array element
 * and stores it under that bean's table name. readFile and isFileExists make a missing path yield
 * an empty string, which parse turns into an empty map rather than null.
 */
package cn.dradavo.mapzone.query.field;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldParse {

    public static ArrayMap<String, FiledBean> parse(String fileName) {
        ArrayMap<String, FiledBean> resultArray = new ArrayMap<>();
        String configStr = readFile(fileName);
        if (!TextUtils.isEmpty(configStr)) {
            try {
                // A top-level value that is not an array gives an empty map; an element that is
                // not an object ends the loop, and entries stored before it are still returned.
                JSONArray jsonArray = new JSONArray(configStr);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    FiledBean fieldBean = new FiledBean(obj);
                    // A later element with the same table name replaces an earlier one.
                    resultArray.put(fieldBean.getTableName(), fieldBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultArray;

    }


    private static String readFile(String fileName) {
        if (!isFileExists(fileName)) return "";
        StringBuilder fileContent = new StringBuilder();
        InputStreamReader reader = null;
        try {
            char[] buf = new char[8192];
            // Uses the platform default charset and reads in 8192-char chunks; on a read error,
            // whatever was appended so far is returned.
            reader = new InputStreamReader(new FileInputStream(fileName));
            int len = 0;
            while ((len = reader.read(buf)) != -1) {
                String temp = new String(buf, 0, len);
                fileContent.append(temp);
            }
        } catch (Exception e) {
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

    private static boolean isFileExists(String fileName) {
        File file = new File(fileName);
        // isFile is false both for a directory and for a path that does not exist.
        if (!file.isFile()) {
            return false;
        }
        return file.exists();
    }

}
