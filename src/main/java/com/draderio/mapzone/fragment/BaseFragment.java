package com.draderio.mapzone.fragment;

import android.support.v4.app.Fragment;

/**
 * 基础Fragment
 * */
public abstract class BaseFragment<E> extends Fragment implements IFragment<E>{

    /**
     * 获取当前Fragment标题
     * */
    public abstract String getTitle();

}
