package main.cn.dradavo.mapzone.map_controls.gis.track;

/**
 * One line of a navigation file: the start point, the target point (as direction) and the time.
 */
public class NavBean {
    private final double startX;
    private final double startY;
    private final double directionX;
    private final double directionY;
    private final long timeLong;

    public NavBean(double startX, double startY, double directionX, double directionY, long timeLong) {
        this.startX = startX;
        this.startY = startY;
        this.directionX = directionX;
        this.directionY = directionY;
        this.timeLong = timeLong;
    }
}
