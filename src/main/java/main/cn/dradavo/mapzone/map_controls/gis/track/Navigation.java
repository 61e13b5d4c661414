/*
 * Stores navigation targets in a navigation database table and reads them back. One lazily created
 * shared instance owns the database handle. The class also serves as the row object, with its lon,
 * lat and time fields filled from query results.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

public class Navigation {
    private static Navigation navigation;
    private ExternalDBHelper db;
    private double nav_lon;
    private double nav_lat;
    private String nav_time;
    private static final String NAVIGATION_TABLE = "navigation";

    /**
     * The handle is fetched before SystemDBHelper.init runs; both database methods fetch it again
     * if it is null.
     */
    private Navigation() {
        MapzoneConfig.getInstance().getSystemDBHelper();
        db = SystemDBHelper.getDb();
        SystemDBHelper.init();
    }

    public static Navigation getInstance() {
        if (navigation == null) {
            navigation = new Navigation();
        }
        return navigation;
    }


    public double getNav_lon() {
        return nav_lon;
    }

    public void setNav_lon(double nav_lon) {
        this.nav_lon = nav_lon;
    }

    public double getNav_lat() {
        return nav_lat;
    }

    public void setNav_lat(double nav_lat) {
        this.nav_lat = nav_lat;
    }

    public String getNav_time() {
        return nav_time;
    }

    public void setNav_time(String nav_time) {
        this.nav_time = nav_time;
    }

    /**
     * Returns -1 when either point is null, and otherwise the value insert returns; only the
     * target's X and Y are stored, as nav_lon and nav_lat.
     */
    public long saveNavigation(GeoPoint startPoint,GeoPoint targetPoint) {
        long result = -1;
        if (startPoint == null || targetPoint == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        // Coordinates pass through DateUtils.getFormat and back to Double, so only the precision
        // that format keeps is stored.
        values.put("nav_lon", Double.valueOf(DateUtils.getFormat(targetPoint.getX())));
        values.put("nav_lat", Double.valueOf(DateUtils.getFormat(targetPoint.getY())));
        values.put("nav_time", DateUtils.getDateTimeNow(6));
        if (db != null) {
            result = db.insert(NAVIGATION_TABLE, values);
        } else {
            db = SystemDBHelper.getDb();
            result = db.insert(NAVIGATION_TABLE, values);
        }
        return result;
    }

    /**
     * Reads every row with no filter or ordering; a null cursor or an empty table gives an empty
     * list, and the cursor is closed after the loop.
     */
    public List<Navigation> queryNavitaion() {
        List<Navigation> navigationList = new ArrayList<Navigation>();
        String sql = "select * from " + NAVIGATION_TABLE;
        if (db == null) {
            db = SystemDBHelper.getDb();
        }
        Cursor cursor = db.rawQuery(sql, null);
        Navigation navigation = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row becomes a new Navigation from the same private constructor, holding
                // that row's three values.
                navigation = new Navigation();
                navigation.setNav_lon(cursor.getDouble(cursor.getColumnIndex("nav_lon")));
                navigation.setNav_lat(cursor.getDouble(cursor.getColumnIndex("nav_lat")));
                navigation.setNav_time(cursor.getString(cursor.getColumnIndex("nav_time")));
                navigationList.add(navigation);
            }
            cursor.close();
        }
        return navigationList;
    }

}
