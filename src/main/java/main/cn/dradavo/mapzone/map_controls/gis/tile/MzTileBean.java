/*
 * Identifies one tile by source name, zoom level and column/row, and carries a mutable state and
 * the screen rectangle it was last drawn in. The cache key joins name, level, x and y. The
 * relative paths split the tile index into a region directory plus a position inside a region that
 * is REGION_TILE_COUNT tiles on each side.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Rect;

/**
 * 瓦片实体
 */

public class MzTileBean implements MzTileConstants {

	/**
	 * level
	 */
	public final int level;

	/**
	 * x
	 */
	public final int x;

	/**
	 * y
	 */
	public final int y;

	/**
	 * state
	 */
	private int state = 0;

	/**
	 * 名字
	 */
	private final String name;


	private final String cacheKey;

	/**
	 * Stays null until MzTileLayer sets it, which happens only when the tile passes its visibility
	 * checks.
	 */
	private Rect tileRect;

	public MzTileBean(String name, int level, int x, int y) {
		super();
		this.name = name;
		this.level = level;
		this.x = x;
		this.y = y;
		String tileKey = "/" + level + "/" + x + "/" + y;
		// For example, name "src", level 5, x 3, y 7 gives the key "src/5/3/7".
		this.cacheKey = name + tileKey;
	}

	/**
	 * 获取瓦片在全局下的瓦片文件相对路径。
	 *
	 * @return 相对路径。
	 */
	public String getRelativePath() {
		// Worked example with REGION_TILE_COUNT 128: level 10, x 300, y 5 gives
		// "10/x2y0/x44y5.mzt", since 300/128 = 2 and 300%128 = 44.
		StringBuilder pathSB = new StringBuilder(32);
		pathSB.append(MzTileBean.this.level);
		pathSB.append("/x");
		pathSB.append(MzTileBean.this.x / REGION_TILE_COUNT);
		pathSB.append("y");
		pathSB.append(MzTileBean.this.y / REGION_TILE_COUNT);
		pathSB.append("/x");
		pathSB.append(MzTileBean.this.x % REGION_TILE_COUNT);
		pathSB.append("y");
		pathSB.append(MzTileBean.this.y % REGION_TILE_COUNT);
		pathSB.append(MZTILE_SUFFIX);
		return pathSB.toString();
	}

	public String getRelativePath(int downLoadNum) {

		// Same layout as the method above, with the number appended after the suffix: the same
		// tile with downLoadNum 3 gives "10/x2y0/x44y5.mzt3".
		return String.format("%d/x%dy%d/x%dy%d%s", this.level, this.x / REGION_TILE_COUNT, this.y / REGION_TILE_COUNT,
				this.x % REGION_TILE_COUNT, this.y % REGION_TILE_COUNT, MZTILE_SUFFIX + downLoadNum);
	}

	public int getLevel() {
		return level;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setTileRect(Rect tileRect) {
		this.tileRect = tileRect;
	}

	public final Rect getTileRect() {
		return this.tileRect;
	}

	public String getName() {
		return this.name;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

}
