/*
 * Holds the inputs a tile layer is built from: display name, source key, data path, tiling schema
 * and tile size.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * @ClassName: TileLayerParameter
 *
 *        瓦片图层参数，依据源构建图层
 */
public class TileLayerParameter {

	private enum TileSourceType {
		TileSourceWeb, TileSourceIdx, TileSourceZti
	}
	// 用于标记数据的显示名称
	public String name;
	// 名字，用于瓦片存储文件夹名等
	
	private String sourceKey;
	// 源的路径，Web服务路径或者本地数据路径
	public String dataPath;
	// 瓦片剖分参数的类的实体
	public TileSchema tileSchema;
	private TileSourceType tileSourceType;

	int tileSize;
	
	public TileLayerParameter(String name, String sourceKeyEnglishOnly, 
			TileSchema tileSchema, String dataPath, int tileSize) {
		
		this.name = name;
		this.sourceKey = sourceKeyEnglishOnly;
		this.dataPath = dataPath;
		this.tileSchema = tileSchema;
		this.tileSize = tileSize;
	}
	
	public TileLayerParameter(String name, String sourceIdentifier, 
			TileSchema tileSchema, String dataPath) {
		// Defaults the tile size to 256.
		this(name, sourceIdentifier, tileSchema, dataPath, 256);
	}

	/**
	 * Uses the data path as the source key too, while tileSchema stays null and tileSize stays 0.
	 * The source type comes from a case-insensitive substring test, so a path containing both .IDX
	 * and .ZTI counts as Idx, and any other path leaves the type null. dataPath must not be null.
	 */
	public TileLayerParameter(String name, String dataPath) {
		this.name = name;
		this.sourceKey = dataPath;
		this.dataPath = dataPath;
		if (dataPath.toUpperCase().contains(".IDX")) {
			tileSourceType = TileSourceType.TileSourceIdx;
		} else if (dataPath.toUpperCase().contains(".ZTI")) {
			tileSourceType = TileSourceType.TileSourceZti;
		}

	}

	public String getName() {
		return name;
	}

	public String getSourceKey() {
		return sourceKey;
	}	

	public String getDataPath() {
		return dataPath;
	}

	public TileSchema getTileSchema() {
		return tileSchema;
	}

	public TileSourceType getTileSourceType() {
		return tileSourceType;
	}

	public int getTileSize() {
		return this.tileSize;

	}


}
