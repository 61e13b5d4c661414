/*
 * Describes how a coordinate space is cut into square tiles by level, using an origin, an extent,
 * a per-level resolution table that halves at each level, and a pixel tile size of 256. A level
 * picks a resolution, and resolution times tile size gives the ground width of one tile; that
 * width turns coordinates into column and row indexes and back. getTilesIndexBound clips a view
 * box to the extent and returns the index range covering it, while getTileCoord returns one tile's
 * box. The default instances are shared and mutable, so setters and the lazily filled extent
 * affect every user of the same factory result.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.annotation.SuppressLint;
import android.graphics.Point;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 瓦片剖分参数的类
 * @ClassName: TileSchema
 *
 */
@SuppressLint("DefaultLocale")
public class TileSchema {


    protected int LEVEL_OFFSET_BY_DENSITY = -1;
    /**
     * Extent used to clip view boxes. All four start at zero, and while they are all zero
     * getTilesIndexBound derives them from the origin, width and height.
     */
    protected double yMin,yMax = 0;
    protected double xMin,xMax;
    /**
     * When true, rows grow northward from originY and the derived extent is centred on the origin;
     * when false, rows grow southward from a top-left origin.
     */
    private Boolean isYAxisToNorth = false;
    /**
     * 瓦片长度
     */
    protected int tileSize = 256;

    /**
     * Added to tile coordinates by getXOfTile and getYOfTile and subtracted from view boxes in
     * getTilesIndexBound, so tiles can be shifted without changing the index grid.
     */
    protected double originXOffset = 0, originYOffset = 0;
    protected double originX, originY;
    protected int minLevel, maxLevel;
    /**
     * 瓦片覆盖范围在坐标系下的宽高
     */
    protected double width, height;
    protected CoordinateSystem coordSystem;
    /**
     * 最小层瓦片分辨率
     */
    protected double minLevelResolution;
    /**
     * 各等级瓦片分辨率
     */
    protected double resolutions[];

    public TileSchema(CoordinateSystem coord, double originX, double originY, int minLevel,
                      int maxLevel, double minLevelResolution, double width, double height) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coord;
        this.minLevelResolution = minLevelResolution;
        // The table is indexed by absolute level, so it holds maxLevel + 1 entries and those below
        // minLevel stay 0.0. For the WGS84 default, level 1 is 0.703125 and level 2 is 0.3515625.
        resolutions = new double[maxLevel + 1];

        // 从最小层分辨率开始，每往下一级分辨率减半
        resolutions[minLevel] = minLevelResolution;
        for (int i = (minLevel + 1); i <= maxLevel; i++) {
            resolutions[i] = (resolutions[i - 1] / 2);
        }
    }

    public TileSchema(CoordinateSystem coord, double originX, double originY, int minLevel,
                      int maxLevel, double minLevelResolution, double width, double height, Boolean isYAxisToNorth) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coord;
        this.minLevelResolution = minLevelResolution;
        // isYAxisToNorth is unboxed in later if tests, so passing null here makes those methods
        // throw NullPointerException.
        this.isYAxisToNorth = isYAxisToNorth;
        resolutions = new double[maxLevel + 1];

        // 从最小层分辨率开始，每往下一级分辨率减半
        resolutions[minLevel] = minLevelResolution;
        for (int i = (minLevel + 1); i <= maxLevel; i++) {
            resolutions[i] = (resolutions[i - 1] / 2);
        }
    }

    /**
     * Takes the caller's resolution array itself, without copying it or checking its length, and
     * leaves minLevelResolution at 0.
     */
    protected TileSchema(CoordinateSystem coord, double originX, double originY, int minLevel,
                         int maxLevel, double[] levelResolutions, double width, double height) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coord;
        this.resolutions = levelResolutions;
    }

    protected TileSchema(CoordinateSystem coord, double originX, double originY, int minLevel,
                         int maxLevel, double[] levelResolutions, double minLevelResolution,
                         double width, double height) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coord;
        this.resolutions = levelResolutions;
        this.minLevelResolution = minLevelResolution;
    }

    /**
     * Each default instance is created once under the class lock and published through a volatile
     * field, so later calls return the same shared object.
     */
    private static volatile TileSchema defaultMercatorTileSchema = null;
    private static volatile TileSchema defaultWGS84TileSchema = null;
    private static volatile TileSchema defaultCGCS2000TileSchema = null;

    /**
     * 创建一个适用于墨卡托坐标系的切片模式,最小级地图分辨率为156543.046875
     *
     * @Title: createDefaultMercatorTileSchema
     */
    public static TileSchema createDefaultMercatorTileSchema() {
        if (defaultMercatorTileSchema == null) {
            synchronized (TileSchema.class) {
                if (defaultMercatorTileSchema == null) {
                    defaultMercatorTileSchema = new TileSchema(CoordinateSystem.createMercator(),
                            TileConstants.MERCATOR_XMIN, TileConstants.MERCATOR_YMAX,
                            TileConstants.MIN_LEVEL_IN_MERCATOR, TileConstants.MAX_LEVEL_IN_MERCATOR,
                            TileConstants.MIN_LEVEL_RESOLUTION_IN_MERCATOR, TileConstants.MERCATOR_WORLD_WIDTH,
                            TileConstants.MERCATOR_WORLD_HEIGHT);
                }
            }
        }
        return defaultMercatorTileSchema;
    }

    /**
     * 创建一个适用于经纬度坐标系的切片模式,最小级地图分辨率为0.703125
     *
     * @Title: createDefaultWGS84TileSchema
     */
    public static TileSchema createDefaultWGS84TileSchema() {
        if (defaultWGS84TileSchema == null) {
            synchronized (TileSchema.class) {
                if (defaultWGS84TileSchema == null) {
                    defaultWGS84TileSchema = new TileSchema(CoordinateSystem.createWGS84(),
                            TileConstants.ORIGIN_X_IN_NET_TILE, TileConstants.ORIGIN_Y_IN_NET_TILE,
                            TileConstants.MIN_LEVEL_IN_NET_TILE, TileConstants.MAX_LEVEL_IN_NET_TILE,
                            TileConstants.MIN_LEVEL_RESOLUTION_IN_NET_TILE, TileConstants.NET_TILE_WORLD_WIDTH,
                            TileConstants.NET_TILE_WORLD_HEIGHT);
                }
            }
        }
        return defaultWGS84TileSchema;
    }

    /**
     * 创建一个适用于CGCS2000经纬度坐标系的切片模式,最小级地图分辨率为0.703125
     *
     * @Title: createDefaultCGCS2000TileSchema
     */
    public static TileSchema createDefaultCGCS2000TileSchema() {
        if (defaultCGCS2000TileSchema == null) {
            synchronized (TileSchema.class) {
                if (defaultCGCS2000TileSchema == null) {
                    defaultCGCS2000TileSchema = new TileSchema(CoordinateSystem.createCGCS2000(),
                            TileConstants.ORIGIN_X_IN_NET_TILE, TileConstants.ORIGIN_Y_IN_NET_TILE,
                            TileConstants.MIN_LEVEL_IN_NET_TILE, TileConstants.MAX_LEVEL_IN_NET_TILE,
                            TileConstants.MIN_LEVEL_RESOLUTION_IN_NET_TILE, TileConstants.NET_TILE_WORLD_WIDTH,
                            TileConstants.NET_TILE_WORLD_HEIGHT);
                }
            }
        }
        return defaultCGCS2000TileSchema;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getMinLevelResolution() {
        return minLevelResolution;
    }


    /**
     * Converts screen PPI into a level shift relative to 192, truncating toward zero. For example,
     * 480 gives (480 - 192) / 192 = 1.5, so 1, while 160 gives -0.17, so 0. Only values of at
     * least 384, or of at most 0, produce a nonzero shift.
     */
    private int getLevelOffsetByPPI(float fPPI)
    {
        float fPPI_Stand = 192;
        float fRet = fPPI - fPPI_Stand;

        return (int)(fRet / fPPI_Stand);
    }

    /**
     * 输入指定分辨率所在瓦片等级,
     * 如果指定分辨率在minlevel-maxlevel之间,返回最接近的瓦片等级.
     * 如果指定分辨率大于minlevel对应的分辨率,则返回minlevel
     * 如果小于最大层级对应的分辨率,则返回最大层级,
     * 如果分辨率正好是最大层级,返回最大层级
     *
     * @Title: getLevelByResolution
     */
    public int getLevelByResolution(double resolution) {
        // The scan checks every adjacent pair and keeps the last match, and an exact midpoint goes
        // to the finer level. Mercator example: 100000 lies between 156543.05 and 78271.52 and is
        // nearer the latter (21728 versus 56543), so the result is level 1.
        int level = minLevel;

        if (resolution > resolutions[minLevel]) {
            level = minLevel;
        } else if (resolution < resolutions[maxLevel]) {
            level = maxLevel;
        } else {
            double curResolution = 0d, nextResolution = 0d;
            for (int i = minLevel + 1; i < resolutions.length; i++) {
                curResolution = resolutions[i - 1];
                nextResolution = resolutions[i];
                if (resolution >= nextResolution && resolution <= curResolution) {
                    if (curResolution - resolution < resolution - nextResolution) {
                        level = i - 1;
                    } else {
                        level = i;
                    }

                }
            }
        }

        return level;
    }

    /**
     * 与getLevelByResolution相同,但在范围内时按屏幕PPI对等级做偏移
     *
     * @Title: getBestLevelByResolution
     */
    public int getBestLevelByResolution(double resolution, float fPPI) {
        int level = this.minLevel;
        if (resolution > resolutions[level]) {
            level = this.minLevel;
        } else if (resolution < resolutions[maxLevel]) {
            level = this.maxLevel;
        } else {
            double curResolution = 0d, nextResolution = 0d;
            for (int i = this.minLevel + 1; i < resolutions.length; i++) {
                curResolution = resolutions[i - 1];
                nextResolution = resolutions[i];
                if (resolution >= nextResolution && resolution <= curResolution) {
                    if (curResolution - resolution < resolution - nextResolution) {
                        level = i - 1;
                    } else {
                        level = i;
                    }
                }
            }

            // The PPI shift is applied only in the in-range branch and is subtracted, so a 480 PPI
            // screen turns level 5 into level 4, a coarser level.
            int nOffset = getLevelOffsetByPPI(fPPI);

            level -= nOffset;
        }
        return level;
    }


    /**
     * 获取给定范围在指定等级下覆盖的切片索引范围
     *
     * @Title: getTilesIndexBound
     */
    public TilesIndexBound getTilesIndexBound(int level,
                                              double minX, double maxX, double minY, double maxY) {
        // Width in map units of one tile at this level, with the level clamped to the schema's
        // range.
        final double widthPerTile = getWidthPerTile(level, tileSize);

        // The extent is derived once and stored in the fields, so later calls and the getters see
        // it. Values set through the setters are kept unless all four are zero.
        if (xMin == 0 && xMax == 0 && yMin == 0 && yMax == 0) {
            if (isYAxisToNorth) {
                xMin = originX - width/2;
                xMax = originX + width/2;
                yMin = originY - height/2;
                yMax = originY + height/2;
            } else {
                xMin = originX;
                xMax = originX + width;
                yMin =  originY - height;
                yMax = originY;
            }
        }

        // Offsets are removed before the intersection test, so the shifted box is tested and then
        // clipped against the extent.
        if (originXOffset != 0 || originYOffset != 0) {
            minX = minX - originXOffset;
            maxX = maxX - originXOffset;

            minY = minY - originYOffset;
            maxY = maxY - originYOffset;
        }

        // 给定显示框与切片的范围是否有交集
        boolean interSect = false;
        if (minX > xMax) {
            interSect = false;
        } else if (maxX < xMin) {
            interSect = false;
        } else if (minY > yMax) {
            interSect = false;
        } else if (maxY < yMin) {
            interSect = false;
        } else {
            interSect = true;
        }

        // 如果没有交集直接返回空的索引
        if (!interSect) {
            // A box that does not intersect the extent yields all-zero indexes at the requested
            // level.
            return new TilesIndexBound(level, 0, 0, 0, 0);
        }

        // 将显示框裁剪到切片范围内
        minX = (minX > xMin) ? minX : xMin;
        maxX = (maxX < xMax) ? maxX : xMax;
        minY = (minY > yMin) ? minY : yMin;
        maxY = (maxY < yMax) ? maxY : yMax;

        // 获取各个点所在的切片索引
        int minTileX = getColumnNumOfTile(minX, widthPerTile);
        int maxTileX = getColumnNumOfTile(maxX, widthPerTile);
        int maxTileY = getRowNumOfTile(maxY, widthPerTile);
        int minTileY = getRowNumOfTile(minY, widthPerTile);

        TilesIndexBound indexBound = null;

        if (isYAxisToNorth) {
            indexBound = new TilesIndexBound(level, minTileX, maxTileX, minTileY, maxTileY);
        } else {
            // Rows count downward from originY when the Y axis does not point north, so maxY gives
            // the smaller row, and this branch passes maxTileY as the minimum.
            indexBound = new TilesIndexBound(level, minTileX, maxTileX, maxTileY, minTileY);
        }

        return indexBound;
    }

    /**
     * 输入切片的等级和行列号获取切片的空间范围
     *
     * @Title: getTileCoord
     */
    public TileCoord getTileCoord(int level, int x, int y) {
        // Mercator example at level 1: unitPerTile is 20037510, so tile (1, 0) spans minX =
        // -20037508.34 + 20037510 = 1.66 to 20037511.66. With a south-pointing Y axis its top is
        // originY and its bottom is originY - 20037510.
        final double unitPerTile = getWidthPerTile(level, tileSize);

        final double minX = getXOfTile(x, unitPerTile);
        final double maxX = minX + unitPerTile;
        double minY,maxY;
        if (isYAxisToNorth) {
            minY = getYOfTile(y, unitPerTile);
            maxY = minY + unitPerTile;
        } else {
            maxY = getYOfTile(y, unitPerTile);
            minY = maxY - unitPerTile;
        }


        return new TileCoord(minX, maxX, minY, maxY);
    }

    /**
     * 获取点所在切片的列索引
     *
     * @Title: getColumnNumOfTile
     */
    @SuppressLint("DefaultLocale")
    private int getColumnNumOfTile(double x, double unitPerTile) {
        // Columns are counted by distance from originX, and because the absolute value is taken,
        // points west of the origin still yield non-negative indexes. Example: Mercator level 1, x
        // = 10000000 gives 30037508.34 / 20037510 = 1.5, so column 1.
        double delta = x - originX;
        return (int) Math.floor(Math.abs(delta) / unitPerTile);
    }

    /**
     * 获取点所在切片的行索引
     *
     * @Title: getRowNumOfTile
     */
    @SuppressLint("DefaultLocale")
    private int getRowNumOfTile(double y, double unitPerTile) {
        int row;

        // North-pointing rows count up from originY and the others count down, each by distance
        // divided by tile width.
        if (isYAxisToNorth) {
            row = (int) Math.floor(Math.abs(y - originY) / unitPerTile);
        } else {
            row = (int) Math.floor(Math.abs(originY - y) / unitPerTile);
        }

        return row;
    }

    /**
     * 通过坐标获取所在的切片行列索引
     *
     * @Title: getTileIndex
     */
    public Point getTileIndex(double x, double y, int level) {
        // Returns the column in Point.x and the row in Point.y; unlike getTilesIndexBound, no
        // origin offset is removed here.
        final double unitPerTile = getWidthPerTile(level, tileSize);

        final int tileX = getColumnNumOfTile(x, unitPerTile);
        final int tileY = getRowNumOfTile(y, unitPerTile);

        return new Point(tileX, tileY);
    }

    /**
     * 获得指定等级、瓦片大小的瓦片代表的坐标度量
     *
     * @Title: getWidthPerTile
     */
    public double getWidthPerTile(int level, int tileSize) {
        // Levels outside minLevel..maxLevel are clamped to the nearer end. Mercator level 0 gives
        // 156543.046875 × 256 = 40075020 units per tile.
        if (level > maxLevel) {
            level = maxLevel;
        } else if (level < minLevel) {
            level = minLevel;
        }

        return resolutions[level] * tileSize;
    }

    // 构造TileSchema 时候,resolution数组已经填充了参数
    // 如果不越界,可直接关联对应的index,否则就返回-1
    public double getResolutionByLevel(final int level) {
        double re = -1;
        if (level <= maxLevel && level >= minLevel) {
            re = resolutions[level];
        }
        return re;
    }

    /**
     * 获取指定列切片的X坐标(含原点偏移)
     *
     * @Title: getXOfTile
     */
    @SuppressLint("DefaultLocale")
    public double getXOfTile(int x, double unitPerTile) {
        // Gives the tile's west edge including the X offset; column 2 at WGS84 level 1 is -180 + 0
        // + 2 × 180 = 180.
        return originX + originXOffset + x * unitPerTile;
    }

    /**
     * Gives the tile's row edge including the Y offset: the bottom edge when Y points north and
     * the top edge otherwise, matching how getTileCoord builds the box.
     */
    public double getYOfTile(int y, double unitPerTile) {
        double result;
        // 含原点偏移
        if (isYAxisToNorth) {
            result = originY + originYOffset + y * unitPerTile;
        } else {
            result = originY + originYOffset - y * unitPerTile;
        }
        return result;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordSystem;
    }

    public double getxMin() {
        return xMin;
    }

    public void setxMin(double xMin) {
        this.xMin = xMin;
    }

    public double getxMax() {
        return xMax;
    }

    public void setxMax(double xMax) {
        this.xMax = xMax;
    }

    public double getyMin() {
        return yMin;
    }

    public void setyMin(double yMin) {
        this.yMin = yMin;
    }

    public double getyMax() {
        return yMax;
    }

    public void setyMax(double yMax) {
        this.yMax = yMax;
    }

    public void setOriginX(double originX) {
        this.originX = originX;
    }

    public void setOriginY(double originY) {
        this.originY = originY;
    }

    public double getOriginXOffset() {
        return originXOffset;
    }

    public void setOriginXOffset(double originXOffset) {
        this.originXOffset = originXOffset;
    }

    /**
     * Adds to the current offset instead of replacing it, so repeated calls accumulate.
     */
    public void setOriginXOffsetCumsum(double Offset) {
        this.originXOffset = this.originXOffset + Offset;
    }

    public double getOriginYOffset() {
        return originYOffset;
    }

    public void setOriginYOffset(double originYOffset) {
        this.originYOffset = originYOffset;
    }

    public void setOriginYOffsetCumsum(double Offset) {
        this.originYOffset = this.originYOffset + Offset;
    }

    public boolean isYAxisToNorth() {
        return isYAxisToNorth;
    }
}
