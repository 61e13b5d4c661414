/*
 * Constants shared through implementation, as MzTileBean does: tile sizes, tile file suffix and
 * cache directory, default disk cache size, download wait and queue length, WebP quality, region
 * size, and the preference key and values for how tiles are loaded over the network.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * The derived values work out as follows: the disk cache default is 104857600 bytes, and the queue
 * limit is 2 × 128 = 256.
 */
public interface MzTileConstants {
	// 默认瓦片尺寸
	int MZTILE_DEFAULT_TILE_SIZE = 256;

	// 高分屏瓦片尺寸
	int MZTILE_RETINA_TILE_SIZE = 512;

	// 这里定义MZTILE的文件后缀
	String MZTILE_SUFFIX = ".mzt";

	// 定义在缓存目录下，我们存放MzTile的目录名称
	String MZTILE_CACHE_DIR_NAME = "cache";

	 //磁盘缓存默认大小
	int MZTILE_CACHE_DISK_CACHE_SIZE_DEFAULT = 100 * 1024 * 1024;

	//下载等待时间
	int		MZTILE_DOWNLOAD_WAIT				= 10;

	//下载队列允许的最大长度
	int		MZTILE_DOWNLOAD_QUEUE_MAX_LENGTH	= (2 * MzTileConstants.REGION_TILE_COUNT);

	// webp文件质量参数
	int MZTILE_WEBP_QUALITY = 40;

	// 每个区域目录在行、列方向上包含的瓦片数
	int REGION_TILE_COUNT = 128;

	// 瓦片加载方式的偏好设置键
	String LOAD_WEBTILE_TYPE_PREFERENCES_KEY = "loadWebtileType";
	/**
	 * 下载影像瓦片时，仅在WiFi下下载
	 */
	int LOAD_WEBTILE_ONLY_WIFI = 1;
	/**
	 * 下载影像瓦片时，Wifi或gprs都下载
	 */
	int LOAD_WEBTILE_ALL_NETWORK = 2;
	/**
	 * 下载影像瓦片时，仅从离线地图加载瓦片
	 */
	int LOAD_WEBTILE_ONLY_OFFLINE = 3;

}
