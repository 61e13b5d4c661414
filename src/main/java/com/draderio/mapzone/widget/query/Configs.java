package com.draderio.mapzone.widget.query;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * A small store of named strings kept as one serialized map in a file of the app's files folder;
 * each change is written at once. A missing name reads as "".
 */
public class Configs {

	private final File file;
	private HashMap<String, String> values;

	public Configs(Context context, String fileName) {
		this.file = new File(context.getFilesDir(), fileName);
		this.values = load();
	}

	public String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public void setString(String key, String value) {
		values.put(key, value);
		save();
	}

	public void remove(String key) {
		values.remove(key);
		save();
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, String> load() {
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (HashMap<String, String>) in.readObject();
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				e.printStackTrace();
			}
		}
		return new HashMap<>();
	}

	private void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(values);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
