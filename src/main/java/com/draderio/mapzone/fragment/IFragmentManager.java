package com.draderio.mapzone.fragment;

/**
 * 对Fragment管理的规范接口
 * */
public interface IFragmentManager {

    /**
     * 关闭当前界面
     * */
    boolean closeCurrentFragment();

    /**
     * 回到上一个界面
     * */
    boolean goBackLastFragment();

    /**
     * 监听是否要关闭当前Fragment
     * @return 是否有滞后动作
     * */
    boolean onCloseListen();

    /**
     * back键的监听
     * @return 是否有滞后动作
     * */
    boolean onBackListen();


}
