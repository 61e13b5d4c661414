/*
 * Fixed extents, origins, level ranges and level-0 resolutions for the default Mercator and
 * latitude-longitude tile schemas built in TileSchema.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * 图层中的一些常量
 * @ClassName: TileConstants
 */
public class TileConstants {
	// 墨卡托参数
	/**
	 * 墨卡托投影世界地图宽度
	 */
	public static final double MERCATOR_WORLD_WIDTH = 40075016.6855780;
	/**
	 * 墨卡托投影世界地图高度
	 */
	public static final double MERCATOR_WORLD_HEIGHT = 40075016.6855780;
	/**
	 * 墨卡托的最小0级分辨率
	 */
	public static final double MIN_LEVEL_RESOLUTION_IN_MERCATOR = 156543.046875;
	/**
	 * 墨卡托左上角原点
	 */
	public static final double ORIGIN_X_IN_MERCATOR = -20037508.342789;
	/**
	 * The origin is the top-left corner, and the world width equals 2 × 20037508.342789.
	 */
	public static final double ORIGIN_Y_IN_MERCATOR = 20037508.342789;

	/**
	 * These bounds span the same 40075016.69 units as the world width, while at level 0 one
	 * 256-pixel tile covers 156543.046875 × 256 = 40075020.
	 */
	public static final double MERCATOR_XMIN = -20037508.342789;
	public static final double MERCATOR_XMAX = 20037508.342789;
	public static final double MERCATOR_YMIN = -20037508.342789;
	public static final double MERCATOR_YMAX = 20037508.342789;

	public static final int MAX_LEVEL_IN_MERCATOR = 20;
	public static final int MIN_LEVEL_IN_MERCATOR = 0;


	// 网络瓦片参数
	/**
	 * 网络瓦片世界地图宽度
	 */
	public static final double NET_TILE_WORLD_WIDTH = 360;
	/**
	 * 网络瓦片世界地图高度
	 */
	public static final double NET_TILE_WORLD_HEIGHT = 180;
	/**
	 * 网络瓦片的最小级分辨率
	 */
	public static final double MIN_LEVEL_RESOLUTION_IN_NET_TILE  = 0.703125;
	/**
	 * 网络切片左上角原点
	 */
	public static final double ORIGIN_Y_IN_NET_TILE = 90;
	/**
	 * With 0.703125 × 256 = 180 degrees per tile at level 1, the 360 × 180 extent is two columns
	 * by one row.
	 */
	public static final double ORIGIN_X_IN_NET_TILE = -180;

	public static final int MAX_LEVEL_IN_NET_TILE = 18;
	public static final int MIN_LEVEL_IN_NET_TILE = 1;


}
