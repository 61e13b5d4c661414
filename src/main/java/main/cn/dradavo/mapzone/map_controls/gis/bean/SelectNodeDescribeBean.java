package main.cn.dradavo.mapzone.map_controls.gis.bean;

/**
 * One vertex of a selected feature in the node list: its number (from 1) and coordinates.
 */
public class SelectNodeDescribeBean {
    private final int id;
    private final double x;
    private final double y;

    public SelectNodeDescribeBean(int id, double x, double y) {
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
}
