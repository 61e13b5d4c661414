/*
 * Abstract layer that maps the current view to a grid of tiles, then either draws tiles from
 * memory or asks the provider to fetch them. Both paths run through TileLooper.loop, which picks a
 * level from the view resolution, computes the tile index bound of the view extent and calls
 * handleTile row by row. A static request counter lets a newer request stop an older loop, which
 * then posts a load-success message so the map redraws from cache. Subclasses must set tileSchema,
 * tileProvider, notificationHandler and mapControl before any loop runs.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileProvider;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public abstract class MzTileLayer extends ILayer {

	/**
	 * One buffer reused for every tile, filled by getClipBounds instead of allocating per tile.
	 */
	private final Rect mClipRect = new Rect();

	/**
	 * Keeps each CacheableBitmapDrawable it paints, so loop can clear their being-used flags only
	 * after the whole pass.
	 */
	private final TileLooper looperForDraw = new TileLooper() {
		@Override
		public void handleTile(MzTileBean tile, CacheCanvas canvas, Rect updateRect) {
			Drawable res = drawTile(tile, canvas, updateRect);
			if (res instanceof CacheableBitmapDrawable){
				this.mBeingUsedDrawables.add((CacheableBitmapDrawable) res);
			}
		}
	};

	private final TileLooper looperForRequestTile = new TileLooper() {
		@Override
		public void handleTile(MzTileBean tile, CacheCanvas canvas, Rect updateRect) {
			tileProvider.requestTile(tile, canvas, MzTileLayer.this);
		}
	};

	protected TileSchema tileSchema;

	protected MzTileProvider tileProvider = null;

	protected MzTileNotificationHandler notificationHandler;

	protected MapControl mapControl;

	/**
	 * Static, so one counter is shared by every tile layer, and a request on any layer makes loops
	 * with lower ids stop.
	 */
	private static AtomicInteger lastRequestID = new AtomicInteger(0);

	/**
	 * Tile count of the last loop's bound, passed to resizeCacheMemory on a cache miss.
	 */
	private int tileCount;

	protected void initData() {
		tileCount = 0;
	}

	public void drawTile(CacheCanvas canvas, Rect updateRect) {
		long start = System.currentTimeMillis();
		if (getLayerVisibleByMVTForm(canvas.getTransform())) {
			// Runs under the current id, so the draw stops if a later requestTile raises the
			// counter during the pass.
			tileCount = looperForDraw.loop(canvas.getTransform(), lastRequestID.get(), canvas, updateRect);
			long end = System.currentTimeMillis();
			GISLog.sysLog("", "Refresh Track MzTileLayer-requestTile. run time = " + (end - start) + ".");
		}
	}

	public Drawable drawTile(MzTileBean tile, CacheCanvas canvas, Rect updateRect) {
		Drawable res = null;

		MapViewTransform transform = canvas.getTransform();

		Rect tileRect = new Rect();

		// 地理范围
		TileCoord tileCoord = this.tileSchema.getTileCoord(tile.getLevel(), tile.getX(), tile.getY());
		// Screen y grows downward, so the tile's top-left corner is (minX, maxY) and its
		// bottom-right is (maxX, minY).
		GeoPoint leftTop = new GeoPoint(this.tileSchema.getCoordinateSystem(), tileCoord.minX, tileCoord.maxY);
		GeoPoint rightBottom = new GeoPoint(this.tileSchema.getCoordinateSystem(), tileCoord.maxX, tileCoord.minY);
		PointF left = transform.mapPoint2ScreenPoint(leftTop);
		PointF rigth = transform.mapPoint2ScreenPoint(rightBottom);
		tileRect.set((int) left.x, (int) left.y, (int) rigth.x, (int) rigth.y);

		// 如果更新区域包含当前瓦片的矩形，直接返回、不用绘制
		if (updateRect.contains(tileRect)) {
			return res;
		}

		// 获取画布的裁剪区域，主要用于部分绘制
		if (!canvas.getCanvas().getClipBounds(mClipRect)) {
			// getClipBounds returns false when the clip is empty, so nothing can show.
			return res;
		}
		// 进行相交判断：如果瓦片矩形和裁剪区域不相交时，不用绘制
		if (mClipRect != null && !Rect.intersects(tileRect, mClipRect)) {
			return res;
		}

		// 记录瓦片的屏幕矩形
		tile.setTileRect(tileRect);
		// Step 0 : 尝试从缓存中读取
		res = tileProvider.getTileDrawableFromMemory(tile);
		if (res != null) {
			res.setBounds(tile.getTileRect());
			res.draw(canvas.getCanvas());
		} else {
			//如果没有缓存 控制缓存
			tileProvider.resizeCacheMemory(tileCount);
		}
		return res;
	}

	public void requestTile(MapViewTransform transform) {
		// Incrementing before looping gives this pass the newest id, so any loop still running
		// with an older id stops at its next tile.
		lastRequestID.addAndGet(1);
		tileCount = looperForRequestTile.loop(transform, lastRequestID.get(), null, null);
	}

	public void requestTile(MapViewTransform transform, int id, CacheCanvas canvas) {
		long start = System.currentTimeMillis();
		// Overwrites the shared counter with the caller's id rather than incrementing it.
		lastRequestID.getAndSet(id);
		tileCount = looperForRequestTile.loop(transform, id, canvas, null);
		long end = System.currentTimeMillis();
		GISLog.sysLog("", "Refresh Track MzTileLayer-requestTile. run time = " + (end - start) + ".");
	}

	/**
	 * 获取数据源的坐标系
	 */
	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.tileSchema.getCoordinateSystem();
	}

	public abstract class TileLooper {
		List<CacheableBitmapDrawable> mBeingUsedDrawables = new ArrayList<CacheableBitmapDrawable>();

		public abstract void handleTile(MzTileBean curTile, CacheCanvas canvas, Rect updateRect);

		/**
		 * The level is re-derived on every call, so a zoom between calls changes the tile set.
		 * Canvas and updateRect can be null on the request path because only handleTile uses them.
		 */
		public final int loop(MapViewTransform transform, int id, CacheCanvas canvas, Rect updateRect) {
			/*
			 * 在指定的Transform下，
			 * 按 从上到下从左到右的顺序在Looper中处理传进来的所有瓦片（bean中包含所有数据，无需其他参数）
			 */

			int level = tileSchema.getBestLevelByResolution(transform.getResolutionInMapUnit(), mapControl.getScreenPPI());

			//加载注记图层时，使用低一级的瓦片（已是最小级别时除外）
			if (getName() != null && (getName().contains("注记") || getName().contains("标注") || getName().contains("记"))
					&& level != tileSchema.getMinLevel()) {
				level = level - 1;
			}
			Envelope mapExtent = transform.getViewBound();

			//确定要加载该层中的哪几片
			TilesIndexBound bound = tileSchema.getTilesIndexBound(level, mapExtent.getXMin(), mapExtent.getXMax(),
					mapExtent.getYMin(), mapExtent.getYMax());
			mapControl.getGeoMap().DEBUG_STRING_ONMAP1 = "级别：" + level + "," + bound.toString();
			if (bound.isEmpty()) {
				// An empty bound returns 0 before any handleTile call, leaving the drawable list
				// untouched.
				return 0;
			}
			int countCol, countLine;
			long start1, end1;
			for (countLine = bound.minTileY; countLine <= bound.maxTileY; countLine++) {
				for (countCol = bound.minTileX; countCol <= bound.maxTileX; countCol++) {
					start1 = System.currentTimeMillis();
					//已有更新的请求时放弃本次加载，只刷新已加载影像
					if(id < lastRequestID.get()){
						MZLog.MZStabilityLog("取消本次影像加载");
						Message msg = new Message();
						GISLog.sysLog("", "Refresh Track MzTileLayer-loop give up refresh.");

						msg.what = MzTileNotificationHandler.MZTILE_LOAD_SUCCESS_ID;
						msg.arg1 = id;
						notificationHandler.sendMessage(msg);
						return 0;
					}
					// Uses bound.level, which is what tile coordinates index into, and keys the
					// tile by the provider's source key.
					MzTileBean tile = new MzTileBean(tileProvider.tileSource.getSourceKey(), bound.level, countCol, countLine);
					handleTile(tile, canvas, updateRect);
					end1 = System.currentTimeMillis();
					GISLog.sysLog("", "Refresh Track MzTileLayer-loop. Draw one tile to tileCache = "
							+ (end1 - start1)
							+ ".");
				}
			}
			// Flags are cleared only after every tile is drawn. The request looper never adds to
			// its list, so this does nothing for requests.
			for(CacheableBitmapDrawable drawable: mBeingUsedDrawables){
				drawable.setBeingUsed(false);
			}
			this.mBeingUsedDrawables.clear();
			// Returns the full grid size even if tiles were skipped; for example, x 3..5 and y
			// 10..11 give 2 × 3 = 6.
			return (bound.maxTileY - bound.minTileY + 1) * (bound.maxTileX - bound.minTileX + 1);
		}

	}

	public TileSchema getTileSchema() {
		return tileSchema;
	}

	public MzTileProvider getTileProvider() {
		return tileProvider;
	}

	public MapControl getMapControl(){
		return mapControl;
	}
}
