/*
 * Holds three plain mutable values (an integer index, a double interval and a solid-line flag),
 * each read and written through its own getter and setter with no checks or defaults beyond Java's
 * zero and false.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

class PatternC {

    int index;
    double interval;
    boolean isSolidline;

    public boolean isSolidline() {
        return isSolidline;
    }

    public void setSolidline(boolean value) {
        this.isSolidline = value;
    }

    public double getInterval() {
        return interval;
    }

    public void setInterval(double value) {
        this.interval = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

}
