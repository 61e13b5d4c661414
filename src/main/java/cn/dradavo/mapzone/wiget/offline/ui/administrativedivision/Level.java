package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

/**
 * A map level offered for offline download, and whether it is chosen.
 */
public class Level {
    private int level;
    private boolean select;

    public Level(int level, boolean select) {
        this.level = level;
        this.select = select;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
