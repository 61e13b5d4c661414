package com.draderio.mapzone.widget.query;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Strings kept under keys in one file of the app's files folder (the query history's
 * "query.ser"); each change is written through at once. A missing key reads as "".
 */
public class Configs {

    private final File file;
    private HashMap<String, String> values;

    public Configs(Context context, String fileName) {
        file = new File(context.getFilesDir(), fileName);
        values = read();
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setString(String key, String value) {
        values.put(key, value);
        write();
    }

    public void remove(String key) {
        values.remove(key);
        write();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> read() {
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, String>) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }

    private void write() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
