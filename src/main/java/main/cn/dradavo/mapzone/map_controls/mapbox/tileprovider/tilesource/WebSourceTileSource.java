/*
 * Fetches map tiles over HTTP from a URL template, decodes them, and hands them to the
 * downloader's cache and listeners. setURL rewrites the scheme to match the SSL flag, and
 * getTileURL fills the template for one tile. getDrawableFromTile downloads every URL through
 * getBitmapFromURL and layers the bitmaps, then either caches the result directly or lets a
 * tile-loaded listener transform it first. A configured policy and the current connection type
 * decide whether any download happens. A per-instance atomic counter of downloads in flight
 * decides when the tiles-loaded callback fires.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.tilesource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLoadedListener;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesLoadedListener;
import main.cn.dradavo.mapzone.map_controls.mapbox.constants.MapboxConstants;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTile;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.MapTileDownloader;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.NetworkAvailabilityCheck;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;

public class WebSourceTileSource extends TileSource implements MapboxConstants {

    private static final String TAG = "MzWebTileSource";
    /**
     * Static, so one Paint is shared by every instance; the flag turns on bitmap filtering when a
     * drawn bitmap is scaled.
     */
    private static final Paint compositePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Counts getBitmapFromURL calls that are between their increment and decrement, across all
     * threads using this instance.
     */
    private AtomicInteger activeThreads = new AtomicInteger(0);
    protected boolean mEnableSSL = false;

    private boolean checkThreadControl() {
        return activeThreads.get() == 0;
    }

    public WebSourceTileSource(Context context, String pId, String url, boolean enableSSL) {
        super(pId, url);
        // Only this constructor sets the availability check; the Context-less one leaves it null,
        // which changes the download policy below.
        mNetworkAvailabilityCheck = new NetworkAvailabilityCheck(context);
        initialize(pId, url, enableSSL);
    }

    public WebSourceTileSource(String pId, String url, boolean enableSSL) {
        super(pId, url);
        initialize(pId, url, enableSSL);
    }

    public WebSourceTileSource(Context context, String pId, String url) {
        this(context, pId, url, false);
    }

    private NetworkAvailabilityCheck mNetworkAvailabilityCheck;

    @Override
    public TileSource setURL(String aUrl) {
        if (aUrl.contains(String.format(MAPBOX_LOCALE, "http%s://", mEnableSSL ? "" : "s")))
            super.setURL(aUrl.replace(String.format(MAPBOX_LOCALE, "http%s://", mEnableSSL ? "" : "s"),
                    String.format(MAPBOX_LOCALE, "http%s://", mEnableSSL ? "s" : ""))
            );
        else
            super.setURL(aUrl);
        return this;
    }

    protected void initialize(final String pId, final String aUrl, boolean enableSSL) {
        // Must be set before setURL, because setURL reads it to choose the scheme.
        mEnableSSL = enableSSL;
        this.setURL(aUrl);
    }

    public String[] getTileURLs(MapTile aTile, boolean hdpi) {
        String url = getTileURL(aTile, hdpi);
        // Yields null rather than an empty array, so getDrawableFromTile skips downloading and the
        // load-started callback for an empty URL.
        return !TextUtils.isEmpty(url) ? new String[]{url} : null;
    }

    public String getTileURL(MapTile aTile, boolean hdpi) {
        return parseUrlForTile(mUrl, aTile, hdpi);
    }

    protected String parseUrlForTile(String url, MapTile aTile, boolean hdpi) {
        return url
                .replace("{z}", String.valueOf(aTile.getZ()))
                .replace("{x}", String.valueOf(aTile.getX()))
                .replace("{y}", String.valueOf(aTile.getY()))
                .replace("{2x}", hdpi ? "@2x" : "");
    }

    private Bitmap compositeBitmaps(Bitmap source, Bitmap dest) {
        // Draws source at the origin onto dest in place, so each later URL's bitmap is layered
        // over the earlier ones and dest is returned.
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, 0, 0, compositePaint);
        return dest;
    }

    @Override
    public CacheableBitmapDrawable getDrawableFromTile(final MapTileDownloader downloader, final MapTile aTile, boolean hdpi) {
        TilesLoadedListener listener = downloader.getTilesLoadedListener();

        String[] urls = getTileURLs(aTile, hdpi);
        CacheableBitmapDrawable result = null;
        Bitmap resultBitmap = null;
        MapTileCache cache = downloader.getCache();

        if (urls != null) {
            if (listener != null)
                listener.onTilesLoadStarted();

            for (String url : urls) {
                Bitmap bitmap = getBitmapFromURL(aTile, url, cache);
                if (bitmap != null) {
                    if (resultBitmap == null) {
                        resultBitmap = bitmap;
                    } else {
                        resultBitmap = compositeBitmaps(bitmap, resultBitmap);
                    }
                }
            }

            // The callback fires only when no download on this instance is still running, so
            // concurrent calls report completion once the last one finishes.
            if (checkThreadControl() && listener != null)
                listener.onTilesLoaded();
        }

        TileLoadedListener listener2 = downloader.getTileLoadedListener();

        if (listener2 != null) {
            // The listener receives the drawable built from the raw download and may return a
            // different one or null.
            result = cache.createCacheableBitmapDrawable(resultBitmap, aTile);

            result = listener2.onTileLoaded(result);
            if (result != null) {
                int resultWidth = result.getIntrinsicWidth();
                int resultHeight = result.getIntrinsicHeight();
                // Rasterises whatever drawable the listener returned at its intrinsic size, so the
                // cache stores the transformed tile while the caller gets the drawable itself.
                Bitmap bitmapToCache = Bitmap.createBitmap(
                        resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapToCache);
                result.setBounds(0, 0, resultWidth, resultHeight);
                result.draw(canvas);
                cache.putTileBitmap(aTile, bitmapToCache);
            }
        } else if (resultBitmap != null) {
            // Without a tile listener, the caller gets the drawable that the cache builds from the
            // stored bitmap; if nothing downloaded, result stays null.
            result = cache.putTileBitmap(aTile, resultBitmap);
        }

        return result;
    }

    // Types 2 and 5 allow any connection, types 1 and 4 only network type 1; type 3 never downloads
    private boolean checkNetworkIsAllowedDownload() {
        // Falls back to policy 1 when the setting is absent.
        int loadWebTileType = MapzoneConfig.getInstance().getIntValue("loadWebtileType", 1);
        // Without a network check the connection type is unknown, so only the any-connection policies download.
        if (mNetworkAvailabilityCheck == null) return loadWebTileType == 2 || loadWebTileType == 5;
        int networkType = mNetworkAvailabilityCheck.getConnectedType();
        // Policy 3 and a network type of -1 both stop downloads before the other policies are
        // checked.
        if (loadWebTileType == 3 || networkType == -1) return false;
        if (loadWebTileType == 2 || loadWebTileType == 5) {
            return true;
        } else if (loadWebTileType == 1 || loadWebTileType == 4) {
            return networkType == 1;
        } else {
            return false;
        }
    }

    public Bitmap getBitmapFromURL(MapTile mapTile, String url, MapTileCache aCache) {
        Bitmap bitmap = null;
        // Returns before the counter is touched, so refused downloads never delay the tiles-loaded
        // callback.
        if (!checkNetworkIsAllowedDownload())
            return bitmap;

        // Incremented before the empty-URL check, so that early return must decrement too or the
        // counter would never reach zero again.
        activeThreads.incrementAndGet();
        if (TextUtils.isEmpty(url)) {
            activeThreads.decrementAndGet();
            return null;
        }

        try {
            byte[] buf = NetworkUtils.getTileStream(new URL(url));
            bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            if (bitmap != null) {
                aCache.putTileInMemoryCache(mapTile, bitmap);
                // Adds kilobytes with integer division before the cast, e.g. a 256x256 ARGB_8888
                // tile has 1024 row bytes times 256 rows, which is 256 KB.
                GeoMap.bitmapCountSize += (double) ((bitmap.getRowBytes() * bitmap.getHeight()) / 1024);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error downloading MapTile: " + url + ":" + e);
            bitmap = null;
        } finally {
            // Runs on success and failure alike, keeping the counter balanced with the increment
            // above.
            activeThreads.decrementAndGet();
        }

        return bitmap;
    }

}
