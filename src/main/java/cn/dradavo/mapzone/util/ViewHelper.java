/*
 * Helps inflate layouts and attach one click listener to many child views by id. It holds a
 * Context and an optional content view set by a constructor, inflate with attachToRoot true, or
 * setContextView. findViewAndSetListens and the single-id findViewAndSetListen look ids up inside
 * that content view, so it must be set first. The last listener passed is remembered and reused by
 * later single-id calls. Static helpers cache child lookups in a view's tag, pick a geometry icon
 * and set a window's alpha.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.dradavo.mapzone.R;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

public class ViewHelper {

    private View contentView;
    private Context context;
    /**
     * Last listener given to any find-and-set method or setFindViewListen; null until one of them
     * runs.
     */
    private View.OnClickListener findViewListen;

    public ViewHelper(Context context) {
        this.context = context;
    }

    public ViewHelper(Context context, View view) {
        this.context = context;
        contentView = view;
    }

    public ViewHelper(Context context, int resouce) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(resouce, null);
    }

    public View inflate(int resouce, @Nullable ViewGroup root) {
        return inflate(resouce, root, false);
    }

    /**
     * The layout is always inflated with attachToRoot false, so root only supplies layout params;
     * the flag instead decides whether the result becomes the content view.
     */
    public View inflate(int resouce, @Nullable ViewGroup root, boolean attachToRoot) {

        View view = LayoutInflater.from(context).inflate(resouce, root, false);
        if (attachToRoot) {
            contentView = view;
        }
        return view;
    }

    public void findViewAndSetListens(int[] ids, View.OnClickListener listen) {
        this.findViewListen = listen;

        // Every id must exist in the content view: findViewById returns null for a missing id and
        // the next line then throws.
        for (int id : ids) {
            View view = contentView.findViewById(id);
            view.setOnClickListener(listen);
        }
    }


    /**
     * Caches lookups in a SparseArray kept as the view's tag, so the tag must be unused or already
     * such an array. The first call for an id searches the hierarchy and stores the result, and
     * later calls read the cache. A missing id caches null and is searched again each time.
     */
    public static <T extends View> T findViewById(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View child = viewHolder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            viewHolder.put(id, child);
        }
        return (T) child;
    }


    public void findViewAndSetListen(View view, View.OnClickListener listen, int[] ids) {
        this.findViewListen = listen;
        for (int id : ids) {
            View view1 = view.findViewById(id);
            view1.setOnClickListener(listen);
        }
    }


    /**
     * Inflates a fresh, parentless layout on every call and leaves the content view unchanged.
     */
    public View findViewAndSetListen(int viewId, View.OnClickListener listen, int[] ids) {
        this.findViewListen = listen;
        View view = LayoutInflater.from(context).inflate(viewId, null);
        for (int id : ids) {
            View view2 = view.findViewById(id);
            view2.setOnClickListener(listen);
        }
        return view;
    }

    /**
     * Uses whichever listener was set last, or null if none was set.
     */
    public View findViewAndSetListen(int id) {
        View view = contentView.findViewById(id);
        view.setOnClickListener(findViewListen);
        return view;
    }

    public View getContextView() {
        return contentView;
    }

    public void setContextView(View contentView) {
        this.contentView = contentView;

    }

    public View setContextView(int resouce) {

        contentView = LayoutInflater.from(context).inflate(resouce, null);

        return contentView;
    }

    /**
     * 根据类型获取图片的背景资源
     */
    public static int getBackgroundResource(GeometryType obj) {

        // Types not matched below keep the polygon icon.
        int backgroup = R.drawable.ic_geometry_polygon;
        switch (obj) {

            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                backgroup = R.drawable.ic_geometry_point;
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                backgroup = R.drawable.ic_geometry_polyline;
                break;

            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                backgroup = R.drawable.ic_geometry_polygon;
                break;

            default:
                break;
        }
        return backgroup;
    }


    public static void setWindowAlpha(float alpha, Activity activity) {

        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        // Exact float comparison: only 1.0 clears the dim flag, so a value such as 0.99 still dims
        // what is behind the window.
        if (alpha == 1.f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changed attributes take effect only once they are set back on the window.
        window.setAttributes(lp);
    }

    public void setFindViewListen(View.OnClickListener listen) {
        this.findViewListen = listen;
    }


}
