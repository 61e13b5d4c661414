package cn.dradavo.mapzone.bean;

/**
 * The offset of the tile origin of one local tile layer.
 */
public class TileOffsetBean {
    private String layerName;
    private double offsetX;
    private double offsetY;

    public TileOffsetBean(String layerName, double offsetX, double offsetY) {
        this.layerName = layerName;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String getLayerName() {
        return layerName;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }
}
