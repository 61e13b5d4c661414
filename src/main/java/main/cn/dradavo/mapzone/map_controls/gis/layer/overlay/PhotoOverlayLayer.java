/*
 * Shows photo attachments as round icons on the map and opens a photo dialog when the user hits
 * one. When a move gesture ends, checkAsynGetMarkersInView compares the view centre and resolution
 * with the previous ones. If they changed, it asks the attachment manager for photo records of the
 * current project inside the view bounds, converted to WGS84. The result callback refills the
 * shared static marker list and redraws from cache. Drawing projects each marker's lon/lat to the
 * screen and caches that point on the marker, and the screen-point hit tests read only those
 * cached points. setMapControl must run before any refresh, search or delete callback, since those
 * use mapControl.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mz_map_controlas.R;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;
import main.java.com.mz_map_adjunct.IAdjunctListen;

public class PhotoOverlayLayer extends VectorLayer implements IMapEventListener {

    /**
     * The layer's coordinate system. Marker locations are stored as lon/lat in it, and view bounds
     * are converted into it before a search.
     */
    private CoordinateSystem coordinateSystem = CoordinateSystem.createWGS84();
    private Bitmap mBitmap;
    private Paint mPaint;
    private Paint mClickPaint;
    /**
     * Half the icon size in pixels. draw subtracts it so the icon is centred on the marker's
     * screen point.
     */
    private int offset;
    private float mRadius;
    /**
     * Half-width in pixels of the square hit area used by the screen-point hit tests. It is twice
     * mRadius.
     */
    private double mClickRadius;
    /**
     * The view state seen at the last check. All three start at 0, so the first check fetches
     * unless the view sits exactly at the origin with zero resolution.
     */
    private double lastMapCenterX;
    private double lastMapCenterY;
    private double lastResolutionOnMapUnit;
    private MapControl mapControl;
    private Context context;

    /**
     * The marker most recently hit by any of the selection methods, which is the one passed to the
     * photo dialog.
     */
    private Marker clickMarker;

    /**
     * Set true on every touch down and reset to false at the start of each view check.
     */
    private static volatile boolean searchCancel;
    /**
     * The list is created by the first search result or add callback. Later results clear and
     * refill this same list.
     */
    private static volatile ArrayList<Marker> mMarkers;
    /**
     * One point shared by every Marker of every instance during projection, so screen projections
     * must not run concurrently.
     */
    private static GeoPoint reuse = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
    /**
     * A non-null result that tells the caller a marker was hit and its dialog shown. It carries no
     * map feature.
     */
    private static MapSelectedObject EMPTY_SELECT_OBJECT = new MapSelectedObject(null, "");

    public PhotoOverlayLayer(Context context) {
        this.context = context;
        float density = getDensity(context);
        // For example, a density of 2.0 gives mRadius 24 px, mClickRadius 48 px, a 48×48 icon and
        // an offset of 24.
        mRadius = 12 * density;
        mClickRadius = mRadius * 2;
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mClickPaint = new Paint();
        mClickPaint.setColor(Color.RED);
        mClickPaint.setStyle(Paint.Style.FILL);
        mClickPaint.setAntiAlias(true);
        // Field initializers run before the constructor body, so adjunctListen is already set when
        // it is registered here.
        AdjunctManager.getInstance().registerAdjunctChangeListen(adjunctListen);
        int radius = (int) (mRadius * 2);

        mBitmap = getBitmap(R.drawable.ic_take_photo, radius, radius);
        offset = radius / 2;
    }

    /**
     * Scales a drawable resource to exactly w×h. It decodes the resource, then draws it stretched
     * into a new ARGB_8888 bitmap.
     */
    public Bitmap getBitmap(int resId, int w, int h) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId, null);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, w, h);
        //通过画布把原图画到新图上，使得原图的尺寸始终和rectF一致
        canvas.drawBitmap(src, null, rectF, null);
        return bitmap;
    }

    private float getDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 17 the real metrics are used, which cover the whole display including system
        // bars. Older versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.density;
    }

    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {
        // With no markers yet, nothing is drawn.
        if (null != mMarkers && mMarkers.size() > 0) {
            // An exception in the loop abandons the remaining markers for this frame but does not
            // reach the map's renderer.
            try {
                for (Marker marker : mMarkers) {
                    // This also stores the screen point on the marker. The hit tests use that
                    // cached point until the next draw.
                    PointF screenPoint = marker.getScreenPoint(mapViewTransform);
                    // For example, a marker projected to (100, 200) with offset 24 gets its icon's
                    // top-left corner at (76, 176).
                    c.drawBitmap(mBitmap, screenPoint.x - offset, screenPoint.y - offset, mPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新
     */

    private void refresh() {
        // 刷新
        mapControl.refreshByCache();
    }

    /**
     * One photo record: its lon/lat as {x, y}, the screen point from the last draw, and the source
     * bean.
     */
    public static class Marker {
        public long id;

        public double[] location;
        public PointF screenPoint;

        public AdjunctBean bean;

        public Marker(AdjunctBean bean) {
            // A null bean gives id 1, location (0, 0) and a null bean field.
            if (null == bean) {
                id = 1;
                location = new double[]{0,
                        0};
            } else {
                id = bean.getPkUid();
                location = new double[]{getDouble(bean.getAdjunctLon()), getDouble(bean.getAdjunctLat())};
                this.bean = bean;
            }
        }

        public PointF getScreenPoint(MapViewTransform mapViewTransform) {
            reuse.setXY(location[0], location[1]);
            return screenPoint = mapViewTransform.mapPoint2ScreenPoint(reuse);
        }


        /**
         * Empty or unparsable text yields 0.0. For example, "abc" prints a stack trace and returns
         * 0.0, which puts the marker at 0 on that axis.
         */
        private double getDouble(String s) {
            double v = 0.0;
            if (TextUtils.isEmpty(s)) {
                return v;
            }
            try {
                v = Double.parseDouble(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
    }

    /**
     * Search result handler. It clears and refills the shared list in place rather than replacing
     * it, then redraws.
     */
    private AdjunctManager.AdjunctSearchListener operateListener = new AdjunctManager.AdjunctSearchListener() {
        @Override
        public void onSearchFinish(ArrayList<AdjunctBean> adjunctBeans, Object o) {
            if (null == mMarkers) {
                mMarkers = new ArrayList<>();
            } else {
                mMarkers.clear();
            }

            for (AdjunctBean bean : adjunctBeans) {
                mMarkers.add(new Marker(bean));
            }
            refresh();
            if (searchCancel) {

            }
        }
    };

    /**
     * Builds the search condition from the view bounds converted to WGS84, the PHOTO type and a
     * project filter, then hands it to the attachment manager. The results arrive in
     * operateListener.
     */
    private void asynGetMarkersInView(MapViewTransform mapViewTransform) {
        // 获取地图的显示范围
        Envelope envelope = mapViewTransform.getViewBound();
        String projectName = MapzoneConfig.getInstance().getDataName();
        // This may change the envelope returned by getViewBound in place.
        envelope = coordinateTransformation(envelope);
        // 封装参数
        Condition.ConditionBuilder builder = new Condition.ConditionBuilder();
        builder.setRectRange(envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax());
        builder.setAdjunctType(AdjunctBean.AdjunctType.PHOTO);
        // 单引号转义，避免拼接的SQL被破坏
        String escapedProjectName = projectName == null ? null : projectName.replace("'", "''");
        // For example, a project name a'b becomes the filter PROJECT_ID = 'a''b'.
        builder.setSqlCase("PROJECT_ID = '" + escapedProjectName + "'");
        Condition condition = builder.getCondition();
        AdjunctManager.getInstance().getAdjuncts(condition, operateListener, null);
    }

    /**
     * Exact comparison of doubles, so any pan or zoom counts as a change. The new state is stored
     * only on a change, which means a second call with the same view returns false.
     */
    private boolean isMarkersChange(MapViewTransform mapViewTransform) {
        double curCenterX = mapViewTransform.getMapCenterX();
        double curCenterY = mapViewTransform.getMapCenterY();
        double curResolution = mapViewTransform.getResolutionInMapUnit();
        if (lastMapCenterX == curCenterX && lastMapCenterY == curCenterY
                && lastResolutionOnMapUnit == curResolution) {
            return false;
        }
        lastMapCenterX = curCenterX;
        lastMapCenterY = curCenterY;
        lastResolutionOnMapUnit = curResolution;
        return true;
    }

    /**
     * Converts only the min and max corners and writes them back into the same envelope, which is
     * returned. When the SRIDs match, the envelope is returned untouched.
     */
    private Envelope coordinateTransformation(Envelope originEnvelope) {
        CoordinateSystem sourceCoordinateSystem = originEnvelope.getCoordinateSystem();
        CoordinateSystem targetCoordinateSystem = this.coordinateSystem;
        if (sourceCoordinateSystem.getSrid() != targetCoordinateSystem.getSrid()) {
            double[] buffer;
            GeoTransformer transformer = CoordinateSystem.getTransformer(sourceCoordinateSystem,
                    this.coordinateSystem);
            // One buffer is used for both corners. Each transform overwrites it in place, so each
            // result is copied out before the next corner is loaded.
            buffer = new double[]{originEnvelope.getXMin(), originEnvelope.getYMin()};
            transformer.transform(buffer);
            originEnvelope.setXMin(buffer[0]);
            originEnvelope.setYMin(buffer[1]);
            buffer[0] = originEnvelope.getXMax();
            buffer[1] = originEnvelope.getYMax();
            transformer.transform(buffer);
            originEnvelope.setXMax(buffer[0]);
            originEnvelope.setYMax(buffer[1]);
            originEnvelope.setCoordSystem(targetCoordinateSystem);
            return originEnvelope;
        }
        return originEnvelope;
    }

    /**
     * Needs mapControl to be set. It fetches only when isMarkersChange reports a new view.
     */
    public void checkAsynGetMarkersInView() {
        searchCancel = false;
        MapViewTransform mapViewTransform = mapControl.getMapTransform();
        if (isMarkersChange(mapViewTransform)) {
            // 发生位置变化，重新获取
            asynGetMarkersInView(mapViewTransform);
        }
    }

    @Override
    public boolean getProjectable() {
        return true;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope env, SelectMode selectMode) {
        return null;
    }

    /**
     * 此处目前选择最近的点
     * <p>
     * 选择这点位图
     */
    public MapSelectedObject mapSelectOne(PointF screenPoint) {
        // Hit test on the screen points cached by the last draw, within a square of ±mClickRadius
        // around the tap with edges included. One hit is shown directly, and with several hits the
        // nearest one is chosen. Markers never drawn have no screen point and are skipped.
        if (null == mMarkers || mMarkers.size() <= 0) {
            return null;
        }

        // 目标选择框
        double targetXMin = screenPoint.x - mClickRadius;
        double targetXMax = screenPoint.x + mClickRadius;
        double targetYMin = screenPoint.y - mClickRadius;
        double targetYMax = screenPoint.y + mClickRadius;
        // Scans from the end, so markers later in the list come first in tagetList.
        int i = mMarkers.size() - 1;
        List<Marker> tagetList = new ArrayList<>();
        while (i >= 0) {
            PointF lastScreenPoint = mMarkers.get(i).screenPoint;
            if (lastScreenPoint == null) {
                i--;
                continue;
            }
            double x = lastScreenPoint.x;
            double y = lastScreenPoint.y;
            if (x >= targetXMin && x <= targetXMax
                    && y >= targetYMin && y <= targetYMax) {
                tagetList.add(mMarkers.get(i));
            }

            i--;
        }

        if (tagetList.size() == 0) {
            return null;
        } else if (tagetList.size() == 1) {
            clickMarker = tagetList.get(0);
            showNormalDialog(clickMarker);
            return EMPTY_SELECT_OBJECT;
        } else {
            // 求取最近的点

            double offset = Double.MAX_VALUE;
            // For example, with a tap at (100, 100) and hits at (120, 110) and (90, 95), the
            // distances are about 22.4 and 11.2, so the second marker is chosen.
            for (Marker marker : tagetList) {
                PointF lastScreenPoint = marker.screenPoint;
                float x = Math.abs(lastScreenPoint.x - screenPoint.x);
                float y = Math.abs(lastScreenPoint.y - screenPoint.y);
                double tempOfset = Math.sqrt((double) (x * x + y * y));
                // The strict comparison keeps the first of equally near markers, which is the one
                // later in mMarkers.
                if (tempOfset < offset) {
                    offset = tempOfset;
                    clickMarker = marker;
                }
            }
            showNormalDialog(clickMarker);
            return EMPTY_SELECT_OBJECT;
        }

    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope) {
        // Tests the stored lon/lat of each marker against the envelope after converting it to
        // WGS84. The first match scanning from the end wins, with no nearest-point choice.
        if (null == mMarkers || mMarkers.size() <= 0) {
            return null;
        }
        // 转换为当前图层的坐标系
        Envelope envelopeLayer = CoordinateSystem.transform(envelope.getCoordinateSystem(),
                getCoordinateSystem(), envelope);
        double targetXMin = envelopeLayer.getXMin();
        double targetXMax = envelopeLayer.getXMax();
        double targetYMin = envelopeLayer.getYMin();
        double targetYMax = envelopeLayer.getYMax();
        int i = mMarkers.size() - 1;
        while (i >= 0) {
            double[] location = mMarkers.get(i).location;
            double x = location[0];
            double y = location[1];
            if (x >= targetXMin && x <= targetXMax
                    && y >= targetYMin && y <= targetYMax) {
                clickMarker = mMarkers.get(i);
                showNormalDialog(clickMarker);
                return EMPTY_SELECT_OBJECT;
            }
            i--;
        }
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF point) {
        return null;
    }

    public void setMapControl(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    /**
     * Stops adjunct changes reaching this layer. The map calls it where it drops the layer.
     */
    public void removeAdjunctChangeListen() {
        AdjunctManager.getInstance().removeAdjunctChangeListen(adjunctListen);
    }

    @Override
    public boolean onDown(MotionEvent pt, MapControl mapControl) {
        // Like every gesture callback here, it returns false.
        searchCancel = true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent pt, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent pt, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent pt, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent pt, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float x, float y, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent pt, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        // The end of a move is the only gesture that triggers a reload of markers for the new
        // view.
        checkAsynGetMarkersInView();

        return false;
    }

    /**
     * Like mapSelectOne(PointF), it uses cached screen points. Here the bounds are strict and the
     * first match from the end is taken rather than the nearest one. It returns the marker itself.
     */
    public Marker getClickMarker(float x, float y) {
        if (null == mMarkers || mMarkers.size() <= 0) {
            return null;
        }

        int i = mMarkers.size() - 1;
        while (i >= 0) {
            PointF screenPoint = mMarkers.get(i).screenPoint;
            if (screenPoint == null) {
                i--;
                continue;
            }
            if (Math.abs(screenPoint.x - x) < mClickRadius
                    && Math.abs(screenPoint.y - y) < mClickRadius) {
                clickMarker = mMarkers.get(i);
                showNormalDialog(clickMarker);
                return clickMarker;
            }
            i--;
        }
        return null;
    }

    /**
     * 显示照片-
     */
    private void showNormalDialog(Marker photoBean) {
        // Each hit builds and shows a new dialog for the marker.
        ShowPhotoDialog showPhotoDialog = new ShowPhotoDialog(context);
        showPhotoDialog.setData(photoBean);
        showPhotoDialog.show();
    }

    /**
     * The add callbacks append directly, without filtering by view, and create mMarkers if no
     * search has filled it yet. A delete triggers a full refetch for the current view.
     */
    private IAdjunctListen adjunctListen = new IAdjunctListen() {
        @Override
        public void onAddAdjunctListen(AdjunctBean adjunctBean) {
            if (null == mMarkers) {
                mMarkers = new ArrayList<>();
            }
            // The new marker is appended to whatever list is current, including one filled by an
            // earlier search.
            mMarkers.add(new Marker(adjunctBean));
            refresh();
        }

        @Override
        public void onAddAdjunctsListen(ArrayList<AdjunctBean> adjunctBeans) {
            if (null == mMarkers) {
                mMarkers = new ArrayList<>();
            }
            for (AdjunctBean adjunctBean : adjunctBeans) {
                mMarkers.add(new Marker(adjunctBean));
            }
            refresh();
        }

        @Override
        public void onDeleteAdjuncts() {
            // Refetches for the current view without going through isMarkersChange, so it searches
            // even when the view has not moved. The list is replaced only when the result arrives.
            asynGetMarkersInView(mapControl.getMapTransform());
        }
    };
}
