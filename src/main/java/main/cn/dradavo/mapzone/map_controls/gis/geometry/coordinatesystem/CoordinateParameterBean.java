package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

/**
 * A named three-parameter datum shift (dx, dy, dz in metres), and whether it is the one in use.
 */
public class CoordinateParameterBean {
    private String name;
    private double dx;
    private double dy;
    private double dz;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDx() {
        return dx;
    }

    public void setDx(double dx) {
        this.dx = dx;
    }

    public double getDy() {
        return dy;
    }

    public void setDy(double dy) {
        this.dy = dy;
    }

    public double getDz() {
        return dz;
    }

    public void setDz(double dz) {
        this.dz = dz;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
