package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider;

/**
 * One tile of a web tile source: its zoom level, column and row.
 */
public class MapTile {
    private final String mCacheKey;
    private final int mZ;
    private final int mX;
    private final int mY;

    public MapTile(String cacheKey, int z, int x, int y) {
        mZ = z;
        mX = x;
        mY = y;
        mCacheKey = cacheKey + "/" + z + "/" + x + "/" + y;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public int getZ() {
        return mZ;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
