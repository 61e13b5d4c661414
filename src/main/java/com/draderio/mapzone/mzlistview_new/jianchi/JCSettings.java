/*
 * Holds the diameter-class range, its step and a comma-separated list of species codes for the
 * tally grid. It stores them in a two-line text file next to the data directory: the first line
 * holds "min,max,offset" and the second holds the species codes. getJCSettings parses that file,
 * and save writes it back under the same file name for the same key.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class JCSettings implements Serializable {
    private int minJJ = 0;
    private int maxJJ = 0;
    private int offset = 0;
    /**
     * Comma-separated species codes; the constructors never leave it null.
     */
    private String JCTreeCodes;

    public JCSettings(int minJJ, int maxJJ, int offset, String treeCodes) {
        this.minJJ = minJJ;
        this.maxJJ = maxJJ;
        this.offset = offset;
        this.JCTreeCodes = treeCodes;
        if (treeCodes == null) {
            JCTreeCodes = "";
        }
    }

    public JCSettings() {
        this(0, 0, 0, "");
    }

    public int getMinJJ() {
        return minJJ;
    }

    public void setMinJJ(int minJJ) {
        this.minJJ = minJJ;
    }

    public int getMaxJJ() {
        return maxJJ;
    }

    public void setMaxJJ(int maxJJ) {
        this.maxJJ = maxJJ;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getJCTreeCodes() {
        return JCTreeCodes;
    }

    public void setJCTreeCodes(String JCTreeCodes) {
        this.JCTreeCodes = JCTreeCodes;
    }

    /**
     * True when any number is zero or negative, or when no species codes are set; JianChiAdapter
     * builds no grid from such settings.
     */
    public boolean isEmpty() {
        return minJJ <= 0 || maxJJ <= 0 || offset <= 0 || TextUtils.isEmpty(JCTreeCodes);
    }

    public static JCSettings getJCSettings() {
        return getJCSettings("");
    }

    /**
     * Falls back to defaults in three cases: the file has fewer than two lines, the first line has
     * fewer than three parts, or any value parses to zero or less. The defaults replace only the
     * numbers, so when the second line is empty the result stays empty and no grid is built.
     */
    public static JCSettings getJCSettings(String settingKey) {
        JCSettings settings = new JCSettings();
        List<String> lineList = FileUtils.getFileLineList(getConfigFile(settingKey));
        if (lineList.size() >= 2) {

            String lineOne = lineList.get(0);
            String[] jcSettings = lineOne.split(",");
            if (jcSettings.length >= 3) {
                settings = new JCSettings();
                settings.setMinJJ(getInt(jcSettings[0]));
                settings.setMaxJJ(getInt(jcSettings[1]));
                settings.setOffset(getInt(jcSettings[2]));
                settings.setJCTreeCodes(lineList.get(1));
            }
        }

        if (settings.isEmpty()) {
            settings.initData();
        }

        return settings;
    }

    /**
     * Defaults are classes 4 to 60 in steps of 2.
     */
    private void initData() {
        minJJ = 4;
        maxJJ = 60;
        offset = 2;
    }

    /**
     * Returns 0 for text that is not an integer, including values padded with spaces such as "
     * 60", which then brings in the defaults.
     */
    private static int getInt(String intString) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(intString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intValue;
    }

    /**
     * An empty key maps to "setting", so the no-argument load and save share JC_config_setting.cfg
     * in the parent of the data path.
     */
    private static File getConfigFile(String settingKey) {
        String dataPath = DataManager.getInstance().getDataPath();
        String parent = new File(dataPath).getParent();
        if (TextUtils.isEmpty(settingKey)) {
            settingKey = "setting";
        }
        return new File(parent, "JC_config_" + settingKey + ".cfg");
    }

    private void saveJCConfig(JCSettings settings, String key) {
        StringBuilder string = new StringBuilder();
        string.append(settings.getMinJJ()).append(",").append(settings.getMaxJJ())
                .append(",").append(settings.getOffset()).append("\n").append(settings.getJCTreeCodes());
        File file = getConfigFile(key);

        saveFileFromString(string.toString(), file);
    }

    public void save() {
        saveJCConfig(this, "");
    }

    public void save(String settingKey) {
        saveJCConfig(this, settingKey);
    }

    /**
     * Overwrites the file in UTF-8 and returns false if it cannot be opened or written;
     * saveJCConfig ignores this result.
     */
    private boolean saveFileFromString(String string, File file) {
        boolean isok = false;
        FileOutputStream fout;
        if (file != null) {
            try {
                fout = new FileOutputStream(file, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return isok;
            }

            try {
                fout.write(string.getBytes("UTF-8"));
                fout.close();
                isok = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fout.close();
                } catch (IOException ignored) {
                }
            }
        }
        return isok;

    }
}
