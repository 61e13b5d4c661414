package com.draderio.mapzone.sampletree;

import com.draderio.mapzone.data.core.DataRow;

/**
 * A sample tree on the plot map: its id, its position in map metres, the anchor its position is
 * measured from, and the row it stands for.
 */
public class PlotTree {
    private final int id;
    private double x;
    private double y;
    private String anchorId;
    private DataRow dataRow;

    public PlotTree(int id, double x, double y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public DataRow getDataRow() {
        return dataRow;
    }

    public void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
    }
}
