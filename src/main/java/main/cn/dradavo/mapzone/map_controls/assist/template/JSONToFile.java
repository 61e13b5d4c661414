package main.cn.dradavo.mapzone.map_controls.assist.template;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a map template as a JSON text file.
 */
public class JSONToFile {

    /**
     * @return false when there is nothing to write or the file can't be written
     */
    public static boolean saveJSONToFile(JSONObject json, String filePath) {
        if (json == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(json.toString());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
