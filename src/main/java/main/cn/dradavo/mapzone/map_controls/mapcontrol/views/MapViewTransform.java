/*
 * Converts between screen pixels and map coordinates for one map view, from the map center, view
 * size, screen center and map units per pixel. Zoom and pan methods change the resolution or the
 * center, and every conversion reads the current values, so it sees the latest zoom or move. Scale
 * is derived from resolution, DPI and, for geographic or Web Mercator systems, the center
 * latitude; setMapScale runs that in reverse and scaleLimit caps it. Only zoomInAt synchronizes,
 * on lockObject.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class MapViewTransform {
  /** 地球半径 */
  private final static double RADIUS_EARTH_METERS = 6378137.0;

  /**
   * 查询缓冲区大小
   */
  private final static float BUFFER_QUERYSIZE = 5;

  /**
   * Only zoomInAt locks on this object here, so other methods can run while it holds the lock.
   */
  public Object lockObject = new Object();

  /** 坐标系 */
  private CoordinateSystem coordSystem;

  /**
   * Scratch point in this view's coordinate system, reused by mapPoint2ScreenPoint and
   * setMapCenter(GeoPoint), so its value is overwritten on every call.
   */
  private GeoPoint outGeoPoint;

  /** 当前地图中心点的X坐标 */
  private volatile double mapCenterX = 0;
  /** 当前地图中心点的Y坐标 */
  private volatile double mapCenterY = 0;
  /** 视图宽度 */
  private double viewWidthInPixels = 400;
  /** 视图高度 */
  private double viewHeightInPixels = 400;
  /** 中心点x */
  private double screenCenterX = 200;
  /** 中心点y */
  private double screenCenterY = 200;
  /** 每个像素对应的MapUnit值 */
  private double resolutionOnMapUnit = 1;
  /** 设备的真实DPI */
  private float sceenViewDPI = 300;

  /**
   * 比例尺上限
   */
  private long SCALE_LIMIT = 200000000;

  /**
   * Shared instance returned by getScreenRect(); each call overwrites it, so callers must not keep
   * it across calls.
   */
  private Rect screenRect = new Rect();

  /**
   * Shared instance returned by getScreenRect(MapViewTransform), overwritten on each call.
   */
  private Rect screeenSkewRect = new Rect();

  /**
   * Leaves coordSystem and outGeoPoint null, so setMapScale does nothing and mapPoint2ScreenPoint
   * fails until setCoordinateSystem is called.
   */
  public MapViewTransform() {

  }

  /**
   * 构造函数
   *
   * @param coordSystem 坐标系
   * @param screenWidthSize 视图宽度
   * @param screenHeightSize 视图高度
   * @param mapScale 比例尺
   * @param centerPoint 屏幕中心点偏移
   * @param screenDPI 屏幕DPI
   */
  public MapViewTransform(CoordinateSystem coordSystem, double screenWidthSize, double screenHeightSize, double mapScale, PointF centerPoint, int screenDPI) {
    // centerPoint shifts the screen center away from the view's middle; setViewSize later resets
    // it to the exact middle.
    this.viewWidthInPixels = screenWidthSize;
    this.viewHeightInPixels = screenHeightSize;
    this.screenCenterX = this.viewWidthInPixels / 2 + centerPoint.x;
    this.screenCenterY = this.viewHeightInPixels / 2 + centerPoint.y;
    this.coordSystem = coordSystem;
    this.outGeoPoint = new GeoPoint(coordSystem, 0, 0);
    this.sceenViewDPI = screenDPI;
    // Must run after coordSystem and DPI are set, since it reads both; the center is still (0,0)
    // here, so a geographic system uses latitude 0.
    setMapScale(mapScale);/* resolution在此方法内被赋值! */
  }

  @Override
  public String toString() {
    return "X:" + mapCenterX + ",Y:" + mapCenterY + ",分辨率：" + resolutionOnMapUnit;
  }

  /**
   * clone 函数
   */
  @Override
  public MapViewTransform clone() {
    // The copy gets its own lockObject, the default SCALE_LIMIT and new Rect caches; outGeoPoint
    // is cloned so the two never share a scratch point.
    MapViewTransform mvTrans = new MapViewTransform();
    mvTrans.coordSystem = this.coordSystem;
    mvTrans.outGeoPoint = this.outGeoPoint.clone();
    mvTrans.mapCenterX = this.mapCenterX;
    mvTrans.mapCenterY = this.mapCenterY;
    mvTrans.viewWidthInPixels = this.viewWidthInPixels;
    mvTrans.viewHeightInPixels = this.viewHeightInPixels;
    mvTrans.screenCenterX = this.screenCenterX;
    mvTrans.screenCenterY = this.screenCenterY;
    mvTrans.resolutionOnMapUnit = this.resolutionOnMapUnit;
    mvTrans.sceenViewDPI = this.sceenViewDPI;

    return mvTrans;
  }

  public void clone(MapViewTransform mvTrans) {
    mvTrans.coordSystem = this.coordSystem;
    mvTrans.outGeoPoint = this.outGeoPoint.clone();
    mvTrans.mapCenterX = this.mapCenterX;
    mvTrans.mapCenterY = this.mapCenterY;
    mvTrans.viewWidthInPixels = this.viewWidthInPixels;
    mvTrans.viewHeightInPixels = this.viewHeightInPixels;
    mvTrans.screenCenterX = this.screenCenterX;
    mvTrans.screenCenterY = this.screenCenterY;
    mvTrans.resolutionOnMapUnit = this.resolutionOnMapUnit;
    mvTrans.sceenViewDPI = this.sceenViewDPI;
  }

  public void clone2(MapViewTransform mvTrans) {
    mvTrans.coordSystem = this.coordSystem;
    // The target keeps its own map center, taking only size, resolution and DPI.
    mvTrans.outGeoPoint = this.outGeoPoint.clone();
    // 不复制地图中心点
    mvTrans.viewWidthInPixels = this.viewWidthInPixels;
    mvTrans.viewHeightInPixels = this.viewHeightInPixels;
    mvTrans.screenCenterX = this.screenCenterX;
    mvTrans.screenCenterY = this.screenCenterY;
    mvTrans.resolutionOnMapUnit = this.resolutionOnMapUnit;
    mvTrans.sceenViewDPI = this.sceenViewDPI;
  }

  public CoordinateSystem getCoordinateSystem() {
    return coordSystem;
  }

  /**
   * 设置坐标系
   *
   * @param coordSystem 要设置的坐标系
   */
  public void setCoordinateSystem(CoordinateSystem coordSystem) {
    this.coordSystem = coordSystem;
    // Resolution and center keep their values, still in the old system's units.
    this.outGeoPoint = new GeoPoint(coordSystem, 0, 0);
  }

  public final void setViewSize(double screenWidthSize, double screenHeightSize) {
    this.viewWidthInPixels = screenWidthSize;
    this.viewHeightInPixels = screenHeightSize;

    // Any offset given to the constructor's centerPoint is dropped.
    screenCenterX = this.viewWidthInPixels / 2;
    screenCenterY = this.viewHeightInPixels / 2;
  }

  /**
   * 获取地图中心点的X坐标
   */
  public final double getMapCenterX() {
    return mapCenterX;
  }

  /**
   * 获取地图中心点的Y坐标
   */
  public final double getMapCenterY() {
    return mapCenterY;
  }

  public final void setMapCenter(double mapX, double mapY) {
    mapCenterX = mapX;
    mapCenterY = mapY;
  }

  /**
   * 全图
   *
   * @param mapScale 全图时的比例尺
   * @param centerX 全图时的中心点X
   * @param centerY 全图时的中心点Y
   */
  public final void fullExtent(double mapScale, double centerX, double centerY) {
    this.mapCenterX = centerX;
    this.mapCenterY = centerY;
    setMapScale(mapScale);
  }

  /**
   * 放大一级
   */
  public final void zoomIn() {
    // 放大一级,分辨率就减小一半
    resolutionOnMapUnit /= 2;
    // scaleLimit only caps the upper bound, so repeated zoomIn is not limited.
    scaleLimit();
  }

  /**
   * 以指定屏幕点为基点放大一级
   */
  public final void zoomInAt(PointF atPoint) {
    synchronized (lockObject) {
      // 将屏幕坐标转换为地图坐标
      GeoPoint zoomPt = screenPoint2MapPoint(atPoint);
      // 原中心点以zoomPt为基点縮放
      setMapCenter(zoomPt);

      // 放大一级,分辨率就减小一半
      resolutionOnMapUnit /= 2;

      // The center is moved back from the touch point using the halved resolution. Example: touch
      // 100 px right of center at resolution 2 gives zoomPt.x = cx + 200, new resolution 1, center
      // zoomPt.x - 100, so the touch still maps to zoomPt.x.
      PointF centerPt = this.getScreenCenter();
      float dx = atPoint.x - centerPt.x;
      float dy = atPoint.y - centerPt.y;
      this.move(dx, dy);
    }
  }

  /**
   * 缩小一级
   */
  public final void zoomOut() {
    // 缩小一级分辨率就放大一倍,
    // 但是这样计算有可能比例尺太大,检查一下是否在允许的范围内
    resolutionOnMapUnit *= 2;
    // Doubling can push the scale past SCALE_LIMIT; scaleLimit then sets it to just under the
    // limit.
    scaleLimit();
  }

  /**
   * 指定一个缩小比例
   *
   * @param zoomScale 指定的新的比例尺
   */
  public final void zoom(double zoomScale) {
    setMapScale(zoomScale);
    scaleLimit();
  }

  /**
   * 水平移动
   */
  public final void MoveHorizontal(float movePixels) {
    // Same sign rule as move: a positive value shifts the center left.
    mapCenterX -= movePixels * resolutionOnMapUnit;
  }

  /**
   * 垂直移动
   */
  public final void MoveVertical(float movePixels) {
    mapCenterY += movePixels * resolutionOnMapUnit;
  }

  /**
   * 世界坐标转屏幕坐标
   */
  public final float[] mapPoints2ScreenPoints(double[] mapPoints) {
    // 判空操作就交给调用者处理了...
    float[] screenPoints = new float[mapPoints.length];
    double screenX, screenY;
    // Walks x,y pairs; for an odd-length array the last slot stays 0.
    for (int i = 0; i < screenPoints.length / 2; i++) {
      // Offsets are rounded to the nearest whole pixel. Y is subtracted because screen Y grows
      // downward while map Y grows upward.
      screenX = screenCenterX + Math.floor((mapPoints[i * 2] - mapCenterX) / resolutionOnMapUnit + 0.5);
      screenY = screenCenterY - Math.floor((mapPoints[i * 2 + 1] - mapCenterY) / resolutionOnMapUnit + 0.5);
      screenPoints[i * 2] = (float) screenX;
      screenPoints[i * 2 + 1] = (float) screenY;
    }

    return screenPoints;
  }

  /**
   * 世界坐标转屏幕坐标
   */
  public final PointF mapPoint2ScreenPoint(GeoPoint point) {
    // 添加不同坐标系的转换
    if (!point.getCoordinateSystem().equals(this.coordSystem)) {
      // Points in another coordinate system are projected into this view's system first.
      CoordinateSystem.projectPoint(point, outGeoPoint);
    } else {
      outGeoPoint.setX(point.getX());
      outGeoPoint.setY(point.getY());
    }
    double screenX = screenCenterX + Math.floor((outGeoPoint.getX() - mapCenterX) / resolutionOnMapUnit + 0.5);
    double screenY = screenCenterY - Math.floor((outGeoPoint.getY() - mapCenterY) / resolutionOnMapUnit + 0.5);
    float x = (float) screenX;
    float y = (float) screenY;
    return new PointF(x, y);
  }

  /**
   * 屏幕坐标转世界坐标
   *
   * @param point 屏幕像素坐标
   * @return 地图坐标
   */
  public final GeoPoint screenPoint2MapPoint(PointF point) {
    // Exact inverse of the forward mapping, without rounding: (205,205) with the values above
    // gives (1010,490).
    double realX = this.mapCenterX + (point.x - this.screenCenterX) * resolutionOnMapUnit;
    double realY = this.mapCenterY - (point.y - this.screenCenterY) * resolutionOnMapUnit;
    return new GeoPoint(coordSystem, realX, realY);
  }

  /**
   * 屏幕坐标转世界坐标
   *
   * @param x 屏幕像素坐标x
   * @param y 屏幕像素坐标y
   * @return 地图坐标
   */
  public final GeoPoint screenPoint2MapPoint(float x, float y) {
    double realX = this.mapCenterX + (x - this.screenCenterX) * resolutionOnMapUnit;
    double realY = this.mapCenterY - (y - this.screenCenterY) * resolutionOnMapUnit;
    return new GeoPoint(coordSystem, realX, realY);
  }

  /**
   * 根据当前显示范围和分辨率创建查询条件
   */
  public QueryFilter createQueryFilter() {
    Envelope envelope = createShowEnvelope();
    // The second argument is ground meters per pixel from getResolution, not map units.
    return new QueryFilter("", "", envelope, getResolution());
  }

  /**
   * 创建显示范围
   */
  public Envelope createShowEnvelope() {
    // The area is widened by BUFFER_QUERYSIZE pixels on every side, then clamped to the coordinate
    // system's extent.
    PointF leftUpper = new PointF(-BUFFER_QUERYSIZE, -BUFFER_QUERYSIZE);
    PointF rightLower = new PointF((float) viewWidthInPixels + BUFFER_QUERYSIZE, (float) viewHeightInPixels
            + BUFFER_QUERYSIZE);

    GeoPoint wrdLeftUpper = screenPoint2MapPoint(leftUpper);
    GeoPoint wrdRightLower = screenPoint2MapPoint(rightLower);

    double xMin = Math.max(wrdLeftUpper.getX(), coordSystem.getXMin());
    double xMax = Math.min(wrdRightLower.getX(), coordSystem.getXMax());
    // 右下角的屏幕坐标对应的是世界坐标的Y最小
    double yMin = Math.max(wrdRightLower.getY(), coordSystem.getYMin());
    // 左上角的屏幕坐标对应的是世界坐标的Y最大
    double yMax = Math.min(wrdLeftUpper.getY(), coordSystem.getYMax());

    return new Envelope(coordSystem, xMin, xMax, yMin, yMax);
  }

  /**
   * 获取当前视图左下角在地图坐标系下的位置
   */
  private final GeoPoint getViewLBMapPoint() {
    // Uses half the view size, not screenCenterX/Y, so a constructor center offset is not
    // reflected; values pass through float.
    double x = (float) (mapCenterX - ((viewWidthInPixels / 2) * resolutionOnMapUnit));
    double y = (float) (mapCenterY - ((viewHeightInPixels / 2) * resolutionOnMapUnit));
    return new GeoPoint(coordSystem, x, y);
  }

  /**
   * 获取当前视图右上角的地图坐标系下的位置
   */
  private final GeoPoint getViewRTMapPoint() {
    double x = (float) (mapCenterX + ((viewWidthInPixels / 2) * resolutionOnMapUnit));
    double y = (float) (mapCenterY + ((viewHeightInPixels / 2) * resolutionOnMapUnit));
    return new GeoPoint(coordSystem, x, y);
  }

  /**
   * 获取当前视图的范围
   */
  public Envelope getViewBound() {
    GeoPoint viewLBPoint = getViewLBMapPoint();
    GeoPoint viewRTPoint = getViewRTMapPoint();
    Envelope viewBound =
        new Envelope(coordSystem, viewLBPoint.getX(), viewRTPoint.getX(), Math.min(viewLBPoint.getY(),
            viewRTPoint.getY()), Math.max(viewLBPoint.getY(), viewRTPoint.getY()));
    return viewBound;
  }

  /**
   * 获取当前视图的Rect
   */
  public Rect getViewRect() {
    // Example: width 400 with screenCenterX 210 gives left 10 and right 410.
    int left = (int) (screenCenterX - (viewWidthInPixels / 2));
    int top = (int) (screenCenterY - (viewHeightInPixels / 2));
    return new Rect(left, top, left + (int) viewWidthInPixels, top + (int) viewHeightInPixels);
  }

  /**
   * 地图的移动
   *
   * @param moveXPixels 屏幕X方向移动的像素，左负右正
   * @param moveYPixels 屏幕Y方向移动的像素，上负下正
   */
  public void move(float moveXPixels, float moveYPixels) {
    // 屏幕向右拖动时，地图中心点X减小
    mapCenterX -= moveXPixels * resolutionOnMapUnit;
    // 屏幕Y轴向下而地图Y轴向上，屏幕向下拖动时，地图中心点Y增大
    mapCenterY += moveYPixels * resolutionOnMapUnit;
  }

  /**
   * 获取分辨率
   */
  public double getResolution() {
    double resolution = 0;
    // With no coordinate system the result is 0, so getMapScale is 0 and scaleLimit never
    // triggers.
    if (coordSystem == null) {
      resolution = 0;
    } else if (coordSystem.isGeographicCoordinateSystem()) {
      double lat = mapCenterY;
      // 1,求纬度圈周长
      double circumference = 2 * Math.PI * RADIUS_EARTH_METERS * Math.cos(lat * Math.PI / 180);
      // 2,转换为1°的距离多少米
      resolution = resolutionOnMapUnit * (circumference / 360);
    } else if (coordSystem.isWebMercator()) {
      double[] xy = new double[2];
      CoordinateSystem.Mercator2lonLat(mapCenterX, mapCenterY, xy);
      double lat = xy[1];
      // Mercator units stretch by 1/cos(latitude), so multiplying by cos gives ground meters.
      resolution = resolutionOnMapUnit * Math.cos(lat * Math.PI / 180);
    } else {
      resolution = resolutionOnMapUnit;
    }
    return resolution;
  }

  /**
   * 获取比例尺
   */
  public double getMapScale() {
    // 每米对应的屏幕像素数（1英寸=0.0254米）
    double pixelsPerMeterOnScreen = sceenViewDPI / 0.0254;
    // Example: 300 DPI is about 11,811 pixels per meter, so 1 m per pixel gives a scale near
    // 11,811.
    return getResolution() * pixelsPerMeterOnScreen;
  }

  /**
   * 设置比例尺
   *
   * @param mScale 要设置的比例尺
   */
  public final void setMapScale(double mScale) {
    // With no coordinate system nothing changes and the previous resolution stays.
    if (coordSystem != null) {
      // 每米对应的屏幕像素数（1英寸=0.0254米）
      double pixelsPerMeterOnScreen = sceenViewDPI / 0.0254;
      double meterPerPixel = mScale / pixelsPerMeterOnScreen;
      if (coordSystem.isGeographicCoordinateSystem()) {
        double lat = mapCenterY;
        // 1,求纬度圈周长
        double circumference = 2 * Math.PI * RADIUS_EARTH_METERS * Math.cos(lat * Math.PI / 180);
        // 2,转换为1°的距离多少米
        resolutionOnMapUnit = meterPerPixel / (circumference / 360);
      } else if (coordSystem.isWebMercator()) {
        // 按中心点纬度修正墨卡托投影的长度变形
        double[] xy = new double[2];
        CoordinateSystem.Mercator2lonLat(mapCenterX, mapCenterY, xy);
        double lat = xy[1];
        // Example: at latitude 60 a ground 1 m per pixel becomes 2 Mercator units per pixel.
        resolutionOnMapUnit = meterPerPixel / Math.cos(lat * Math.PI / 180);
      } else {
        resolutionOnMapUnit = meterPerPixel;
      }
      // 分辨率改变了之后检查一下比例尺是否超限
      scaleLimit();
    }
  }

  /**
   * 获取一个像素对应的地图单位值
   */
  public double getResolutionInMapUnit() {
    return resolutionOnMapUnit;
  }

  public void setDensityDPI(float density) {
    // Resolution is kept, so the derived scale follows the DPI: halving it halves getMapScale.
    sceenViewDPI = density;
  }

  public double getScreenCenterX() {
    return screenCenterX;
  }

  public double getScreenCenterY() {
    return screenCenterY;
  }

  public PointF getScreenCenter() {
    return new PointF((float) screenCenterX, (float) screenCenterY);
  }

  /**
   * 按照给定地理坐标设置地图中心点
   */
  public void setMapCenter(GeoPoint centerPoint) {
    // 添加不同坐标系的转换
    CoordinateSystem.projectPoint(centerPoint, this.outGeoPoint);

    // The two-argument overload stores the projected values in the volatile center fields.
    setMapCenter(this.outGeoPoint.getX(), this.outGeoPoint.getY());
  }

  /**
   * 获取变换矩阵
   */
  public Matrix matrixToOther(MapViewTransform transform) {
    // Ratio of this view's resolution to the other view's: 2 here against 1 there gives scale 2.
    double scale = this.resolutionOnMapUnit / transform.resolutionOnMapUnit;
    // 1.地图中心X之差换算为目标视图的像素偏移
    // 2.屏幕Y轴与地图Y轴方向相反，所以Y取反向的差值
    double offsetX = (this.mapCenterX - transform.mapCenterX) / transform.resolutionOnMapUnit;
    // Center differences are in the target's pixels; map X 10 units apart at target resolution 1
    // gives offsetX 10.
    double offsetY = (transform.mapCenterY - this.mapCenterY) / transform.resolutionOnMapUnit;

    Matrix mt = new Matrix();
    mt.setScale((float) scale, (float) scale);
    // postTranslate applies the offset after the scale.
    mt.postTranslate((float) offsetX, (float) offsetY);
    return mt;
  }

  /**
   * 获取地图中心点的地理坐标
   */
  public GeoPoint getCenterPoint() {
    return new GeoPoint(coordSystem, mapCenterX, mapCenterY);
  }

  /**
   * 按指定倍数缩放分辨率
   *
   * @param zoomFactor 缩放倍数
   */
  public void zoomWithFactor(double zoomFactor) {
    // A factor above 1 zooms out, below 1 zooms in; 0.5 matches zoomIn.
    resolutionOnMapUnit *= zoomFactor;
    this.scaleLimit();
  }

  /**
   * 判断比例尺是否超限
   */
  public void scaleLimit() {
    if (SCALE_LIMIT < getMapScale()) {
      // Brings the scale back to one under the limit in this view's current units.
      setMapScale(SCALE_LIMIT - 1);
    }
  }

  /**
   * 获得完整的屏幕区域Rect，这个一般都是相对屏幕区域
   */
  public Rect getScreenRect() {
    // 一般都是从 0,0 开始
    screenRect.left = 0;
    screenRect.top = 0;

    // 一般都是屏幕的多宽多高
    screenRect.right = (int) (screenCenterX * 2);
    screenRect.bottom = (int) (screenCenterY * 2);

    return screenRect;
  }

  /**
   * 计算源变换的屏幕区域在当前变换下对应的屏幕Rect
   */
  public Rect getScreenRect(MapViewTransform transformSrc) {
    // Example: source resolution 2, this resolution 1, source center (200,200) gives width and
    // height 800.
    double resolutionScale = transformSrc.getResolutionInMapUnit() / this.resolutionOnMapUnit;
    int width = (int) (transformSrc.getScreenCenterX() * 2 * resolutionScale);
    int height = (int) (transformSrc.getScreenCenterY() * 2 * resolutionScale);
    // The rect's origin is where the source's top-left pixel lands in this view.
    PointF originPoint = this.mapPoint2ScreenPoint(transformSrc.screenPoint2MapPoint(0, 0));

    screeenSkewRect.left = (int) originPoint.x;
    screeenSkewRect.top = (int) originPoint.y;

    screeenSkewRect.right = (int) originPoint.x + width;
    screeenSkewRect.bottom = (int) originPoint.y + height;

    return screeenSkewRect;
  }

}
