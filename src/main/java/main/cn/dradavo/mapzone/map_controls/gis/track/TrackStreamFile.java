/*
 * Appends track points to a text file, one "longitude:x,latitude:y,time:t" line per point, and
 * reads such files back as WGS84 points. initTrackStream sets the write path through the inherited
 * initWritePath and then opens the append stream. writeStramFile opens the stream itself when none
 * is open yet, and closeFileStream releases it. Reading is separate: it takes any path and keeps
 * no state.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 轨迹流文件
 */
public class TrackStreamFile extends TrackFile {

    private File file = null;
    FileOutputStream fos = null;

    /**
     * 初始化轨迹文件流
     */
    public void initTrackStream() {
        initWritePath();
        openFileStream();

    }

    /**
     * 打开轨迹文件流
     */
    private void openFileStream() {
        file = new File(getCurrentPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try {
            // Opened in append mode, so reopening keeps earlier lines. If opening fails, fos stays
            // null, and writeStramFile then drops the point without error.
            fos = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭轨迹文件流
     */
    public void closeFileStream() {
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * 写入航迹流文件
     *
     * @param point
     * @param time
     */
    public void writeStramFile(GeoPoint point, long time) {
        if (fos == null) {
            openFileStream();
            if (fos == null) {
                return;
            }
        }
        StringBuffer sb = new StringBuffer();

        try {
            sb.append(
                    "longitude:" + point.getX()
                            + ",latitude:" + point.getY() + ",time:"
                            + convertLongToDate(time, FormatType.type2)
                            + "\r\n");
            // Encoded with the platform's default charset. The "\r\n" ending works with readLine
            // when the file is read back.
            fos.write(sb.toString().getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 从航迹流文件中，读取轨迹
     *
     * @param stramPath
     * @return
     */
    public List<GeoPoint> readPathFromStreamFile(String stramPath) {
        List<GeoPoint> list = new ArrayList<GeoPoint>();
        BufferedReader br = null;
        try {
            FileReader fr = null;

            try {
                fr = new FileReader(new File(stramPath));
                br = new BufferedReader(fr);
                String lineString = "";
                while ((lineString = br.readLine()) != null) {
                    String[] splitCommaStr = lineString.split(",");
                    // Only lines that split into exactly three comma parts are used, and each
                    // value is the text after the first colon. A NumberFormatException ends the
                    // whole read and returns the points collected so far.
                    if (splitCommaStr.length == 3) {
                        double x = Double.parseDouble(splitCommaStr[0].split(":")[1]);
                        double y = Double.parseDouble(splitCommaStr[1].split(":")[1]);
                        list.add(new GeoPoint(CoordinateSystem.createWGS84(), x, y));
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    // An IOException from close is caught by the outer try, so the list built so
                    // far is still returned.
                    br.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

}
