package com.draderio.mapzone.fragment;

/**
 * 关于Fragment的关闭，跳转，数据交换规范
 * */
public interface IFragment<E>{
    /**
     * 关闭监听，在Fragment关闭之前调用
     * @return 是否有修改
     * */
    boolean beforeCloseListen();

    /**
     * Fragment之间数据交互
     * @param data 数据
     * */
    void setData(E data);

    /**
     * 保存数据
     * @return 要传递的数据
     * */
    E saveData();

}
