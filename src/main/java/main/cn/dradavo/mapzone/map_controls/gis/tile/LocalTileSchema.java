/*
 * Describes a locally stored tile pyramid and serves its tile bitmaps by column, row and level.
 * createLocalTileSchema picks a parser by path, either a .zti file or a TileMetaData.txt, keeps
 * the parser on the schema and caches the result by path in a static map. getBitmapByIndex
 * forwards tile requests to whichever parser is set. The idx_* fields are working state that
 * IdxTileParseHelper reads and writes between calls.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 本地地图片段描述
 */
public class LocalTileSchema extends TileSchema {
	/**
	 * At most one of these is set by createLocalTileSchema, and it decides how getBitmapByIndex
	 * reads tiles.
	 */
	private ZtiTileParseHelper helper;
	private IdxTileParseHelper idxHelper;
	// 按路径缓存已创建的描述对象
    private static Map<String, LocalTileSchema> localTileSchemas = new HashMap<String, LocalTileSchema>();
	
	/**
	 * Starts at -1 so the first idx tile request computes the level ranges.
	 */
	private int idx_Level = -1;
	private int idx_CurrentIdx = -1;
	private int idx_CurrentRowIdx = -1;
	private int idx_CurrentColIdx = -1;
	/**
	 * Column and row range of the current idx level, measured from the origin and rewritten on
	 * every level change.
	 */
	private int idx_StartRow = 0;
	private int idx_EndRow = 0;
	private int idx_StartCol = 0;
	private int idx_EndCol = 0;
	/**
	 * 数据所在表的表名
	 */
	private String layerName;
	
	/**
	 * Selects the idx file layout: 0 oldest, 100 and above per-block files, anything else numbered
	 * blocks of 128.
	 */
	private int version;
	private int tileCount;
	

	public LocalTileSchema(CoordinateSystem coordSystem, double originX, double originY, int minLevel, int maxLevel,
			double minLevelDpi, double xMin, double xMax, double yMin, double yMax, double width, double height,
			int version,int tileCount, String layerName) {
		super(coordSystem, originX, originY, minLevel, maxLevel, minLevelDpi, width, height);
		this.xMax = xMax;
		this.xMin = xMin;
		this.yMax = yMax;
		this.yMin = yMin;
		this.layerName = layerName;
		this.version = version;
		this.tileCount = tileCount;
	}
	
	public LocalTileSchema(CoordinateSystem coordSystem, double originX, double originY, int minLevel, int maxLevel,
			double[] resolutions, double minLevelDpi, double xMin, double xMax, double yMin, double yMax, double width, double height,
			int version,int tileCount, String layerName) {
		super(coordSystem, originX, originY, minLevel, maxLevel, resolutions, minLevelDpi, width, height);
		this.xMax = xMax;
		this.xMin = xMin;
		this.yMax = yMax;
		this.yMin = yMin;
		this.layerName = layerName;
		this.version = version;
		this.tileCount = tileCount;
	}

	public LocalTileSchema(CoordinateSystem coordSystem, double originX, double originY, int minLevel, int maxLevel,
						   double[] resolutions, double xMin, double xMax, double yMin, double yMax, String layerName) {
		// Width and height passed to the super constructor are the extent's size, and version and
		// tileCount stay 0.
		super(coordSystem, originX, originY, minLevel, maxLevel, resolutions, xMax - xMin, yMax - yMin);
		this.xMax = xMax;
		this.xMin = xMin;
		this.yMax = yMax;
		this.yMin = yMin;
		this.layerName = layerName;
	}

	/**
	 * 返回本地地图片段模式的图片源描述对象
	 * @param path zti文件或TileMetaData.txt的路径
	 * @param mapView 地图控件
	 * @return LocalTileSchema
	 */
	public static LocalTileSchema createLocalTileSchema(String path, MapControl mapView){
		LocalTileSchema ltsTmp = null;
		
		// The cache is checked before the null test, and containsKey accepts a null key.
		if (localTileSchemas.containsKey(path)) {
			ltsTmp = localTileSchemas.get(path);
			return ltsTmp;
		}
		
		if (path == null || "".equals(path)) {
			return ltsTmp;
		}
		
		File fileSf = new File(path);
		// A missing path returns null without being cached, so it is checked again on the next
		// call.
		if(!fileSf.exists())
		{
			return ltsTmp;			
		}
		// Extension and file name are compared ignoring case.
		if(path.toLowerCase().endsWith(".zti")){
			ZtiTileParseHelper helper = new ZtiTileParseHelper(mapView.getContext(),path,null,1);
			ltsTmp = helper.getLocalTileSchema();
			ltsTmp.setZtiHelper(helper);
		} else if (fileSf.getName().toLowerCase().equals("TileMetaData.txt".toLowerCase())) {//.idx文件夹自定义格式
			IdxTileParseHelper helper = new IdxTileParseHelper(mapView.getContext(), fileSf);
			ltsTmp = helper.getLocalTileSchema();
			ltsTmp.setIdxHelper(helper);
		} else if (fileSf.isDirectory()) {
		}
		// A path matching neither format is cached as null, and later calls return that null from
		// the cache.
		localTileSchemas.put(path, ltsTmp);
		return ltsTmp;
	}
	

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}
	public int getIdx_Level() {
		return idx_Level;
	}
	public void setIdx_Level(int idx_Level) {
		this.idx_Level = idx_Level;
	}

	public int getIdx_CurrentIdx() {
		return idx_CurrentIdx;
	}

	public void setIdx_CurrentIdx(int idx_CurrentIdx) {
		this.idx_CurrentIdx = idx_CurrentIdx;
	}

	public int getIdx_CurrentRowIdx() {
		return idx_CurrentRowIdx;
	}

	public void setIdx_CurrentRowIdx(int idx_CurrentRowIdx) {
		this.idx_CurrentRowIdx = idx_CurrentRowIdx;
	}

	public int getIdx_CurrentColIdx() {
		return idx_CurrentColIdx;
	}

	public void setIdx_CurrentColIdx(int idx_CurrentColIdx) {
		this.idx_CurrentColIdx = idx_CurrentColIdx;
	}

	public int getIdx_StartRow() {
		return idx_StartRow;
	}

	public void setIdx_StartRow(int idx_StartRow) {
		this.idx_StartRow = idx_StartRow;
	}

	public int getIdx_EndRow() {
		return idx_EndRow;
	}

	public void setIdx_EndRow(int idx_EndRow) {
		this.idx_EndRow = idx_EndRow;
	}

	public int getIdx_StartCol() {
		return idx_StartCol;
	}

	public void setIdx_StartCol(int idx_StartCol) {
		this.idx_StartCol = idx_StartCol;
	}

	public int getIdx_EndCol() {
		return idx_EndCol;
	}

	public void setIdx_EndCol(int idx_EndCol) {
		this.idx_EndCol = idx_EndCol;
	}


	public int getTileCount() {
		return tileCount;
	}

	/**
	 * The idx reader overwrites this with 128 for versions from 1 to 99.
	 */
	public void setTileCount(int tileCount) {
		this.tileCount = tileCount;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "LocalTileSchema [xMin=" + xMin + ", xMax=" + xMax + ", yMin=" + yMin + ", yMax=" + yMax + ", layerName="
				+ layerName + ", originX=" + originX + ", originY=" + originY + ", resolutions="
				+ Arrays.toString(resolutions) + ", minLevel=" + minLevel + ", maxLevel=" + maxLevel + ", width="
				+ width + ", height=" + height + ", coordSystem=" + coordSystem + ", LEVEL_OFFSET_BY_DENSITY="
				+ LEVEL_OFFSET_BY_DENSITY + "]";
	}

	public ZtiTileParseHelper getHelper() {
		return helper;
	}



	public void setIdxHelper(IdxTileParseHelper helper) {
		this.idxHelper = helper;
	}

	public void setZtiHelper(ZtiTileParseHelper helper) {
		this.helper = helper;
	}
	
	/**
	 * @return 返回图片资源
	 */
	public Bitmap getBitmapByIndex(int x,int y,int z){
		// The zti parser wins if both are set; with neither, or after an IOException from the idx
		// reader, the result is null.
		Bitmap bitmap = null;
		if (helper != null) {
			bitmap = helper.getTileBitmap(this.layerName,x,y,z);
		} else if (idxHelper != null){
			// 读取文件异常
			try {
				// Passes this schema so the reader can cache level ranges in it and read version
				// and tileCount.
				bitmap = idxHelper.getTileBitmap(this.layerName, x, y, z, this);
            } catch (IOException e) {
	            e.printStackTrace();
            }
		}
		return bitmap;
	}
}
