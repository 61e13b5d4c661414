/*
 * Inclusive range of tile columns and rows at one level, with size and count derived from the
 * bounds.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**格网索引边界范围
 * @ClassName: TilesIndexBound 
 *
 */
public class TilesIndexBound {
	public int level, minTileX, maxTileX, minTileY, maxTileY;

	/**
	 * Any bound equal to -1 marks the range as empty.
	 */
	public boolean isEmpty(){
		return (minTileX == -1 || maxTileX == -1 || minTileY == -1 || maxTileY == -1);
	}
	
	public TilesIndexBound(int level, int minTileX, int maxTileX, int minTileY, int maxTileY) {
		this.level = level;
		this.minTileX = minTileX;
		this.maxTileX = maxTileX;
		this.minTileY = minTileY;
		this.maxTileY = maxTileY;
	}

	public long getTileCount() {
		// The product is computed in long.
		return (long) getWidth() * getHeight();
	}

	@Override
	public String toString() {
		return "[" + minTileX + "," + maxTileX + "]," + "[" + minTileY + "," + maxTileY + "]"
				+ "瓦片总数:" + getTileCount();
	}

	/**
	 * Bounds are inclusive, so columns 2 to 5 give a width of 4.
	 */
	public int getWidth() {
		return maxTileX - minTileX + 1;
	}

	public int getHeight() {
		return maxTileY - minTileY + 1;
	}

	@Override
	public TilesIndexBound clone() {
		return new TilesIndexBound(level, minTileX, maxTileX, minTileY, maxTileY);
	}
	
	
	
}
