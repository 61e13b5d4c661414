/*
 * Schedules tile loads for one map view and redraws tiles once they arrive. Each request wraps the
 * tile in an MzTileLoadWork with the current source and network permission and runs it on a pool.
 * Web layers use the pool from TileLayerManager; other layers use a static pool of eight threads.
 * A static list of cache keys stops the handler-based requestTile from queueing a tile already in
 * flight. Finished loads ask the map's GeoMap to refresh that tile, and memory lookups go straight
 * to the singleton MzTileCache.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileNotificationHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadPoolExecutor;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.NetworkAvailabilityCheck;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzTileProvider implements MzTileLoadListener {

    /**
     * Static, so shared by every provider; holds cache keys of tiles queued or running through
     * requestTile(tile, cacheCanvas, requestID, handler), guarded by its own monitor.
     */
    private static final List<String> working = new LinkedList<String>();

    /**
     * Eight fixed threads with an unbounded queue, so submissions never fill the queue; the
     * discard-oldest policy only applies once the pool is shut down, and then the task is dropped.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 8, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ConfigurablePriorityThreadFactory(5, "本地影像"),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    private AtomicInteger requestID = new AtomicInteger(0);
    protected final List<MzTileBean> mUnaccessibleTiles = new ArrayList<MzTileBean>();
    protected final MzTileCache tileCache = MzTileCache.getInstance();
    public MzTileSource tileSource;
    private final MzTileNotificationHandler notificationHandler;
    private final MapControl mapControl;
    private final Context context;
    private MzThreadPoolExecutor webExecutor;
    private NetworkAvailabilityCheck mNetworkAvailabilityCheck;



    public MzTileProvider(MzTileSource tileSource, MzTileNotificationHandler notificationHandler, MapControl mapControl) {
        this.tileSource = tileSource;
        this.notificationHandler = notificationHandler;
        this.mapControl = mapControl;
        this.context = mapControl.getContext();
        webExecutor = TileLayerManager.getTitleThreadPoolExecutor();
        mNetworkAvailabilityCheck = new NetworkAvailabilityCheck(this.context);
    }

    /**
     * The old source is detached under its own monitor before it is replaced; works already built
     * keep the source they were given.
     */
    public void setTileSource(MzTileSource tileSource) {
        mUnaccessibleTiles.clear();
        synchronized (this.tileSource) {
            this.tileSource.detach();
            this.tileSource = tileSource;
        }
    }

    public void requestTile(final MzTileBean tile, CacheCanvas cacheCanvas, final int requestID, Handler handler) {
        if (tile != null) {
            // The work is built before the check, with the source and network permission current
            // at this moment.
            final MzTileLoadWork tileLoadWork = new MzTileLoadWork(tile, tileSource, this.tileCache, requestID, this, checkNetworkIsAllowedDownload(), cacheCanvas);
            // Taken once so the finally block removes the same key that was added.
            final String cacheKey = tile.getCacheKey();
            boolean isProgressing;
            synchronized (working) {
                isProgressing = working.contains(tile.getCacheKey());
            }
            // A tile whose key is already listed is dropped rather than queued again.
            if (!isProgressing) {
                synchronized (working) {
                    working.add(tile.getCacheKey());
                }
                webExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tileLoadWork.run();
                        } finally {
                            // Runs even when the load throws, so a failed tile can be requested
                            // again.
                            synchronized (working) {
                                working.remove(cacheKey);
                            }
                        }
                    }
                });

            }
        }
    }

    public void resizeCacheMemory(int size) {
        tileCache.resizeCacheMemory(size);
    }

    /**
     * Returns the cached drawable even when its bitmap is invalid or expired; only a valid,
     * unexpired one is marked in use. Returns null for a null tile or a cache miss.
     */
    public Drawable getTileDrawableFromMemory(MzTileBean tileBean) {
        if (tileBean == null) {
            return null;
        }
        CacheableBitmapDrawable cacheableBitmapDrawable = this.tileCache.getMzTileFromMemory(tileBean);
        if (cacheableBitmapDrawable != null && cacheableBitmapDrawable.isBitmapValid() && !cacheableBitmapDrawable.isExpired()) {
            cacheableBitmapDrawable.setBeingUsed(true);
        }
        return cacheableBitmapDrawable;
    }

    /**
     * No duplicate check here; each call queues a new work carrying the current requestID value.
     */
    public void requestTile(MzTileBean tile, CacheCanvas cacheCanvas, MzTileLayer tileLayer) {
        if (tile != null) {
            MzTileLoadWork tileLoadWork = new MzTileLoadWork(tile, tileSource, this.tileCache, requestID.get(), this, checkNetworkIsAllowedDownload(), cacheCanvas);
            if (tileLayer instanceof MzWebTileLayer)
                webExecutor.execute(tileLoadWork);
            else
                executor.execute(tileLoadWork);
        }
    }

    /**
     * Called on the loading thread; the refresh runs under the map control's monitor so loads
     * finishing together do not refresh at once.
     */
    @Override
    public void onTileLoadFinished(MzTileBean tile) {
        synchronized (mapControl) {
            mapControl.getGeoMap().refreshTile(tile);
        }
    }

    @Override
    public void onTileLoadError(MzTileLoadWork work) {

    }

    //判断网络是否可以下载
    private boolean checkNetworkIsAllowedDownload() {
        boolean downloadwebmap = false;
        // The setting defaults to 2, and a connected type of -1 means no connection, which always
        // gives false. Setting 3 never allows loading; 2 or 5 allow it on any connection; 1 or 4
        // allow it only when the connected type is 1.
        int loadtype = MapzoneConfig.getInstance().getIntValue("loadWebtileType", 2);
        int type = mNetworkAvailabilityCheck.getConnectedType();
        if (loadtype != 3 && type != -1) {
            if ((loadtype == 2 || loadtype == 5)) {
                downloadwebmap = true;
            } else if ((loadtype == 1 || loadtype == 4) && type == 1)
                downloadwebmap = true;
        }
        return downloadwebmap;
    }




}
