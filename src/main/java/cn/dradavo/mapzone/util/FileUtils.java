package cn.dradavo.mapzone.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.bean.TileOffsetBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

/**
 * The file helpers of the app: those of the utils' FileUtils, with projects, storage and parsing.
 */
public class FileUtils extends com.calvira.dradavo.utils.FileUtils {

    /** Told the size and the count of files found under a folder. */
    public interface OnGetFileInfo {
        void onGetFileInfo(String path, long fileSize, long count);
    }

    public static boolean copyAssetsFileToSdCard(Context context, String assetsPath, String targetPath) {
        try {
            File target = new File(targetPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            try (InputStream in = context.getAssets().open(assetsPath);
                 OutputStream out = new FileOutputStream(target)) {
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                } catch (Exception e) {
                    out.close();
                    target.delete();
                    throw e;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Distance in metres on the sphere between two points of any coordinate system.
     */
    public static double distance(GeoPoint point1, GeoPoint point2) {
        GeoPoint p1 = GeometryUtils.getPointWithGeographicCoordinateSystem(point1);
        GeoPoint p2 = GeometryUtils.getPointWithGeographicCoordinateSystem(point2);
        return GeometryUtils.distanceTo(p1, p2);
    }

    /**
     * Free bytes of the storage that holds the path (or its nearest existing folder), as text;
     * empty when there is none.
     */
    public static String getAvailableSize(String path) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return "";
        }
        StatFs stat = new StatFs(file.getAbsolutePath());
        return String.valueOf(stat.getAvailableBytes());
    }

    /** Free bytes of the external storage, as text. */
    public static String getSDAvailableSize() {
        String size = getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        return TextUtils.isEmpty(size) ? "0" : size;
    }

    /** True when the storage that holds the file has room for another copy of it. */
    public static boolean hasEnoughMemory(String filePath) {
        String available = getAvailableSize(filePath);
        return !TextUtils.isEmpty(available) && Long.parseLong(available) >= new File(filePath).length();
    }

    /**
     * The projects in the data folders: each subfolder that holds a .zdb or a .mzmap.
     */
    public static List<MapProjectBean> getMapProjectBeans(List<String> dataPaths) {
        List<MapProjectBean> beans = new ArrayList<>();
        for (String dataPath : dataPaths) {
            File[] dirs = new File(dataPath).listFiles();
            if (dirs == null) {
                continue;
            }
            Arrays.sort(dirs);
            for (File dir : dirs) {
                File[] files = dir.isDirectory() ? dir.listFiles() : null;
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                MapProjectBean bean = new MapProjectBean();
                bean.setProjectName(dir.getName());
                bean.setParentPath(dir.getAbsolutePath());
                for (File file : files) {
                    String name = file.getName().toLowerCase(Locale.ROOT);
                    if (name.endsWith(".zdb") && bean.getProjectZdbPath() == null) {
                        bean.setProjectZdbPath(file.getAbsolutePath());
                    } else if (name.endsWith(".mzmap")) {
                        bean.addMzmap(file.getName().substring(0, file.getName().length() - 6), file.getAbsolutePath());
                        if (bean.getProjectMzmapPath() == null) {
                            bean.setProjectMzmapPath(file.getAbsolutePath());
                        }
                    }
                }
                if (!bean.isEmpty()) {
                    bean.isOpen = isOpenData(bean);
                    beans.add(bean);
                }
            }
        }
        return beans;
    }

    /** True when the project's database is the one that is open. */
    public static boolean isOpenData(MapProjectBean bean) {
        String openPath = DataManager.getInstance().getDataPath();
        return !TextUtils.isEmpty(openPath) && bean.getProjectZdbPath() != null
                && new File(openPath).getAbsolutePath().equals(new File(bean.getProjectZdbPath()).getAbsolutePath());
    }

    /**
     * The settings file of the open project, found as the data manager finds it:
     * advanced_settings.cus, else the database's name with .cus.
     */
    public static String getOpenStructPath() {
        File dbFile = new File(DataManager.getInstance().getDataPath());
        File file = new File(dbFile.getParent(), "advanced_settings.cus");
        if (!file.exists()) {
            File named = new File(dbFile.getParent(), dbFile.getName().toLowerCase().replace(".zdb", ".cus"));
            if (named.exists()) {
                file = named;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * The name of the project's database when it differs from its folder's name, else empty.
     */
    public static String getProjectIdentify(String zdbPath) {
        File zdb = new File(zdbPath);
        String name = zdb.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File parent = zdb.getParentFile();
        return parent != null && name.equals(parent.getName()) ? "" : name;
    }

    /**
     * The path of the first removable (or the first fixed) storage, or null when there is none.
     */
    public static String getStoragePath(Context context, boolean isRemovable) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            if (volume.isRemovable() == isRemovable && volume.getDirectory() != null) {
                return volume.getDirectory().getAbsolutePath();
            }
        }
        return null;
    }

    /** The paths of all storages. */
    public static List<String> getStoragePath(Context context) {
        List<String> paths = new ArrayList<>();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            if (volume.getDirectory() != null) {
                paths.add(volume.getDirectory().getAbsolutePath());
            }
        }
        return paths;
    }

    /** The time now, as yyyyMMddHHmmss. */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * The tile offsets of a project: one line a layer, "name,offsetX,offsetY". A missing file
     * gives none; lines that don't read are passed over.
     */
    public static List<TileOffsetBean> loadTileOffsetFile(File file) {
        List<TileOffsetBean> beans = new ArrayList<>();
        if (!file.isFile()) {
            return beans;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length == 3) {
                    try {
                        beans.add(new TileOffsetBean(parts[0].trim(), Double.parseDouble(parts[1].trim()),
                                Double.parseDouble(parts[2].trim())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Writes the text to the file, after its content when append is set, else in its place.
     */
    public static boolean saveFileFromString(String str, File file, boolean append) {
        if (file == null) {
            return false;
        }
        try {
            try (FileOutputStream out = new FileOutputStream(file, append)) {
                out.write(str.getBytes("UTF-8"));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The number in the text, or 0 when it holds none. */
    public static int parseStringToInt(String value) {
        return parseInt(value, 0);
    }

    /** The number in the text, or 0 when it holds none. */
    public static double parseStringToDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The number in the text, or 0 when it holds none. */
    public static float parseStringToFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
