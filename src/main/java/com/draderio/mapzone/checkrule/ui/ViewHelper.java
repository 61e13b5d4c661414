/*
 * Finds child views and attaches click listeners for a content view that is either supplied or
 * inflated from a layout id. Instance methods work on the stored content view or on a given
 * parent. They remember the last listener used, so findViewAndSetListen(int) can reuse it on one
 * more view. The static findViewById works separately: it caches lookups in a SparseArray stored
 * in the root view's tag.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 管理 View 对象的查找与点击监听设置
 */
public class ViewHelper {
    private Context context;
    /**
     * Stays null with the context-only constructor until inflate with isContentView true or one of
     * the setContextView methods is called.
     */
    private View contentView;
    /**
     * Last listener passed to a set-listeners method or to setFindViewListen;
     * findViewAndSetListen(int) applies it.
     */
    private View.OnClickListener findViewListen;

    public ViewHelper(Context context){
        this.context = context;
    }

    public ViewHelper(Context context, View contentView){
        this.context = context;
        this.contentView = contentView;
    }

    public ViewHelper(Context context, int contextViewId){
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(contextViewId, null);
    }

    public View inflate(int contextViewId, @Nullable ViewGroup parent){
        return inflate(contextViewId, parent, false);
    }

    public View inflate(int contextViewId, @Nullable ViewGroup parent, boolean isContentView){
        // The parent is used only for layout parameters and the view is not attached, so the
        // caller must add it.
        View layout = LayoutInflater.from(context).inflate(contextViewId, parent, false);
        if(isContentView){
            contentView = layout;
        }

        return layout;
    }

    public void findViewAndSetListens(int[] viewIds, View.OnClickListener listen) {
        findViewListen = listen;
        for (int viewId : viewIds) {
            // Every id must exist under contentView; a missing one gives null, and setting its
            // listener then fails.
            View view = contentView.findViewById(viewId);
            view.setOnClickListener(listen);
        }
    }

    /**
     * 此方法直接在根视图的 Tag 上缓存查找结果。
     *
     * 注意，此方法不使用this.contentView，以参数中的 View 为准
     *
     * @param view 根视图
     * @param id 根下子孙级 View 的 ID
     * @param <T> 子孙级 View 的类型
     * @return 找到的子孙级 View
     */
    public static <T extends View> T findViewById(View view, int id) {
        // The root's tag must be empty or already hold this cache; any other tag object fails this
        // cast.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A null result is stored but still reads back as null, so a missing child is searched for
        // again on each call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    public void findViewAndSetListen(View parentView, View.OnClickListener listen, int[] viewIds) {
        findViewListen = listen;
        for (int viewId : viewIds) {
            View view = parentView.findViewById(viewId);
            view.setOnClickListener(listen);
        }
    }

    /**
     * 由资源 ID 加载布局，并为其中指定的子 View 设置点击监听
     * @param parentViewId 布局资源 ID
     * @param listen 点击监听
     * @param viewIds 需要设置监听的子 View ID
     * @return 加载的布局
     */
    public View findViewAndSetListen(int parentViewId, View.OnClickListener listen, int[] viewIds) {
        findViewListen = listen;
        // Inflated with no parent, and the result does not become contentView.
        View layout = LayoutInflater.from(context).inflate(parentViewId, null);
        for (int viewId : viewIds) {
            View view = layout.findViewById(viewId);
            view.setOnClickListener(listen);
        }
        return layout;
    }

    public View findViewAndSetListen(int viewId) {
        View view = contentView.findViewById(viewId);
        // If no listener has been stored yet, this sets a null click listener.
        view.setOnClickListener(findViewListen);
        return view;
    }

    public View getContextView() {
        return contentView;
    }

    public void setContextView(View contentView) {
        this.contentView = contentView;
    }

    public View setContextView(int contextViewId) {
        contentView = LayoutInflater.from(context).inflate(contextViewId, null);
        return contentView;
    }

    public void setFindViewListen(View.OnClickListener findViewListen) {
        this.findViewListen = findViewListen;
    }

}
