/*
 * Fetches map tile bitmaps from a URL template with {z}, {x}, {y} and {2x} placeholders, drawing
 * on a tile cache, an offline tile directory and network downloads. getDrawableFromTile reads the
 * "loadWebtileType" setting. Modes 4 and 5 download first and fall back to the disk cache, then
 * the offline file. Other modes try the disk cache, then the offline file, then the download.
 * Downloads go through getBitmapFromURL, which decodes the bytes, caches the bitmap and overwrites
 * the offline file only when one already exists. The HTTPS flag must be set before setURL runs,
 * and initialize ensures this.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileNetworkUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileSettingCallback;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzWebTileSource extends MzTileSource {
    private static final String TAG = "MzWebTileSource";
    private static final Locale MAPBOX_LOCALE = Locale.US;
    /**
     * Flag 2 is Paint.FILTER_BITMAP_FLAG, so bitmaps drawn by compositeBitmaps are filtered; one
     * static instance serves every source.
     */
    private static final Paint compositePaint = new Paint(2);
    /**
     * Counts getBitmapFromURL calls in progress; each call adds one on entry and removes it on
     * exactly one exit path.
     */
    private AtomicInteger activeThreads = new AtomicInteger(0);
    protected boolean mEnableSSL = false;
    private boolean offlineEnabled = true;
    private final MzTileSettingCallback tileSettingCallback;
    private final MapControl mapControl;

    /**
     * The callback is required: each disk-cache miss asks it for the offline root directory.
     */
    public MzWebTileSource(MapControl mapControl, String pId, String url, @NonNull MzTileSettingCallback tileSettingCallback, boolean useHttps) {
        super(url, pId);
        this.tileSettingCallback = tileSettingCallback;
        this.mapControl = mapControl;
        this.initialize(pId, url, useHttps);
    }

    public MzTileSource setURL(String url) {
        if (url.contains(String.format(MAPBOX_LOCALE, "http%s://", new Object[]{this.mEnableSSL ? "" : "s"}))) {
            this.url = url.replace(String.format(MAPBOX_LOCALE, "http%s://", new Object[]{this.mEnableSSL ? "" : "s"}), String.format(MAPBOX_LOCALE, "http%s://", new Object[]{this.mEnableSSL ? "s" : ""}));
        } else {
            this.url = url;
        }

        return this;
    }
 
    protected void initialize(String id, String url, boolean https) {
        // The flag must be set before setURL, which reads it to pick the scheme.
        this.mEnableSSL = https;
        this.setURL(url);
    }

    public String[] getTileURLs(MzTileBean aTile, boolean hdpi) {
        String tileURL = this.getTileURL(aTile, hdpi);
        // An empty result becomes null, which getDrawableFromTile logs and treats as no tile.
        // Otherwise the array holds one URL, so the download loops run once unless an override
        // returns more.
        return !TextUtils.isEmpty(tileURL) ? new String[]{tileURL} : null;
    }

    public String getTileURL(MzTileBean aTile, boolean hdpi) {
        return this.parseUrlForTile(this.url, aTile, hdpi);
    }

    protected String parseUrlForTile(String url, MzTileBean aTile, boolean hdpi) {
        return url.replace("{z}", String.valueOf(aTile.getLevel())).replace("{x}", String.valueOf(aTile.getX())).replace("{y}", String.valueOf(aTile.getY())).replace("{2x}", hdpi ? "@2x" : "");
    }

    private Bitmap compositeBitmaps(Bitmap source, Bitmap dest) {
        // Draws source over dest at the origin and returns dest, so bitmaps from later URLs land
        // on top; Canvas needs dest to be mutable.
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, 0.0F, 0.0F, compositePaint);
        return dest;
    }

    @Override
    public CacheableBitmapDrawable getDrawableFromTile(MzTileCache cache, MzTileBean aTile, boolean hdpi, boolean adjustTile) {
        // A missing key reads as 1, which takes the local-first branch.
        int loadWebTileType = MapzoneConfig.getInstance().getIntValue("loadWebtileType", 1);
        String lo = "当前影像下载状态为:";
        StringBuilder sb = new StringBuilder();
        sb.append(lo);
        sb.append(loadWebTileType);
        MZLog.MZStabilityLog(sb.toString());

        CacheableBitmapDrawable result;
        if (loadWebTileType != 4 && loadWebTileType != 5) {
            long start = System.currentTimeMillis();
            // The elapsed time is logged only on a hit.
            CacheableBitmapDrawable tilePack = cache.getMzTileFromDisk(aTile);
            File tileFile;
            if (tilePack != null) {
                long end = System.currentTimeMillis();
                GISLog.sysLog("", "Refresh Track MzWebTileSource-CacheableBitmapDrawable. getTileFromDisk time = " + (end - start));
                result = tilePack;
            } else {
                // The path is offline root, then sourceKey, then the tile's relative path; the
                // same path goes to getBitmapFromURL so a download can refresh that file.
                String tilePath = this.tileSettingCallback.getTileOfflineRootPath() + File.separator + this.sourceKey + File.separator + aTile.getRelativePath();
                tileFile = new File(tilePath);
                Bitmap bitmap;
                if (tileFile.exists() && tileFile.isFile()) { //离线影像
                    bitmap = BitmapFactory.decodeFile(tilePath);
                    // A file that exists but fails to decode doesn't end the lookup; control falls
                    // through to the download step.
                    if (bitmap != null) {
                        result = cache.putTileInMemoryCache(aTile, bitmap);
                        return result;
                    }
                }
                // Without adjustTile the network is never used, so a miss on both local copies
                // returns null.
                if (!adjustTile) {
                    result = null;
                } else { //在线下载
                    String[] urls = this.getTileURLs(aTile, hdpi);
                    if (urls == null) {
                        MZLog.MZStabilityLog("瓦片" + aTile.getCacheKey() + "url为空");
                        result = null;
                    } else {
                        Bitmap auxBmp = null;
                        for (int i = 0; i < urls.length; ++i) {
                            String tileUrl = urls[i];
                            GISLog.sysLog("", "MzWebTileSource url = { " + tileUrl + " }");

                            // getBitmapFromURL already caches each downloaded bitmap; the combined
                            // bitmap is stored again for the same tile afterwards. Failed URLs are
                            // skipped, and the first good bitmap becomes the base.
                            bitmap = this.getBitmapFromURL(aTile, tileUrl, cache, tilePath);
                            if (bitmap != null) {
                                if (auxBmp == null) {
                                    auxBmp = bitmap;
                                } else {
                                    auxBmp = this.compositeBitmaps(bitmap, auxBmp);
                                }
                            }
                        }

                        // Null only when every URL failed.
                        if (auxBmp == null) {
                            result = null;
                        } else {
                            result = cache.putTileBitmap(aTile, auxBmp);
                        }
                    }
                }
            }
        } else {
            CacheableBitmapDrawable tileDrawable;
            // When adjustTile is false, this branch skips the download and goes straight to the
            // local copies.
            if (adjustTile) {
                String[] tileUrls = this.getTileURLs(aTile, hdpi);

                if (tileUrls == null) {
                    MZLog.MZStabilityLog("瓦片" + aTile.getCacheKey() + "url为空");
                    return null;
                }

                Bitmap resultBitmap = null;
                for (int i = 0; i < tileUrls.length; ++i) {
                    String tileUrl = tileUrls[i];
                    GISLog.sysLog("", "MzWebTileSource url = { " + tileUrl + " }");
                    String tilePath = this.tileSettingCallback.getTileOfflineRootPath() + File.separator + this.sourceKey + File.separator + aTile.getRelativePath();
                    Bitmap auxBmp = this.getBitmapFromURL(aTile, tileUrl, cache, tilePath);
                    if (auxBmp != null) {
                        if (resultBitmap == null) {
                            resultBitmap = auxBmp;
                        } else {
                            resultBitmap = this.compositeBitmaps(auxBmp, resultBitmap);
                        }
                    }
                }

                if (resultBitmap == null) {
                    tileDrawable = null;
                } else {
                    tileDrawable = cache.putTileBitmap(aTile, resultBitmap);
                }
                // A failed download falls through, so tiles still come from the disk cache or the
                // offline file when the network is down.
                if (tileDrawable != null) {
                    return tileDrawable;
                }
            }

            tileDrawable = cache.getMzTileFromDisk(aTile);
            if (tileDrawable == null) {
                String tilePath = this.tileSettingCallback.getTileOfflineRootPath() + File.separator + this.sourceKey + File.separator + aTile.getRelativePath();
                File tileFile = new File(tilePath);
                // The offline file is read only after a disk-cache miss; if it doesn't decode, the
                // null from the cache is returned.
                if (tileFile.exists() && tileFile.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(tilePath);
                    if (bitmap != null) {
                        result = cache.putTileInMemoryCache(aTile, bitmap);
                        return result;
                    }
                }
            }

            result = tileDrawable;
        }

        return result;
    }

    @Override
    public void detach() {
    }

    @Override
    public MzTileSource setName(String layerSourceKey) {
        return this;
    }

    /**
     * Returns the decoded tile, or null when the URL is empty, no bytes arrive, the bytes don't
     * decode, or anything throws. A successful fetch also rewrites an existing file at tilePath,
     * caches the bitmap and adds its size to GeoMap.bitmapCountSize.
     */
    public Bitmap getBitmapFromURL(MzTileBean tile, String url, MzTileCache cache, String tilePath) {
        this.activeThreads.incrementAndGet();

        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url)) {
            // This branch is outside the try, so it undoes the increment itself; every other path
            // does so in the finally block.
            this.activeThreads.decrementAndGet();
        } else {
            try {
                URL tileUrl = new URL(url);
                byte[] tileBytes = MzTileNetworkUtils.getTileStream(tileUrl);
                if (tileBytes == null) {
                    MZLog.MZStabilityLog("下载瓦片" + tile.getCacheKey() + "失败 url:" + url);
                    return null;
                }
                File tileFile = new File(tilePath);
                
                    // 仅覆盖已存在的瓦片文件
                    if (tileFile.exists()) {
                        tileFile.delete(); //如果存在就删除
                   // Copies in 8192-byte chunks; an exception here reaches the outer catch, so the
                   // method returns null without decoding.
                   FileOutputStream tmpOs = null;
                    InputStream tmpIn = null;
                    try {
                    	tmpIn = new ByteArrayInputStream(tileBytes);
                    	tmpOs = new FileOutputStream(tileFile);
                        byte[] b = new byte[8192];
                        int chunk;
                        while ((chunk = tmpIn.read(b, 0, b.length)) > 0) {
                          tmpOs.write(b, 0, chunk);
                        }
                        tmpOs.flush();
                    } finally {
                        if (tmpOs != null) tmpOs.close();
                        if (tmpIn != null) tmpIn.close();
                    }
                    }
                                            
                // Decodes from the fetched bytes rather than the file, so it works whether or not
                // a file was written.
                bitmap = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length);
                if (bitmap != null)
                {
                    cache.putTileBitmap(tile, bitmap);
                    // Kilobytes computed in integer arithmetic before the cast: a 256x256
                    // ARGB_8888 tile has 1024 row bytes, so 1024*256/1024 adds 256.0.
                    GeoMap.bitmapCountSize += (double) (bitmap.getRowBytes() * bitmap.getHeight() / 1024);
                } else {
                    MZLog.MZStabilityLog("瓦片" + tile.getCacheKey() + "失败转换bitmap失败");
                }
            } catch (Throwable e) {
                Log.e("MzWebTileSource", "Error downloading MzTileBean: " + url + ":" + e);
                return null;
            } finally {
                this.activeThreads.decrementAndGet();
            }
        }

        return bitmap;
    }

    public void setOfflineEnabled(boolean enabled) {
        this.offlineEnabled = enabled;
    }
}
