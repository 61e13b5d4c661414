package main.cn.dradavo.mapzone.map_controls.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A tile bitmap held by a cache, with a flag telling whether a drawing pass still uses it and an
 * optional expiry time.
 */
public class CacheableBitmapDrawable extends BitmapDrawable {

    private final long mExpiresAt;
    private boolean mBeingUsed;

    /**
     * @param expiresAt time in milliseconds after which the tile is stale, 0 for never
     */
    public CacheableBitmapDrawable(Resources res, Bitmap bitmap, long expiresAt) {
        super(res, bitmap);
        this.mExpiresAt = expiresAt;
    }

    public synchronized void setBeingUsed(boolean beingUsed) {
        mBeingUsed = beingUsed;
    }

    public boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public boolean isExpired() {
        return mExpiresAt > 0 && System.currentTimeMillis() > mExpiresAt;
    }
}
