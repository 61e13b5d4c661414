package com.draderio.mapzone.uniform.view;

/**
 * 录入表单视图事件监听
 *
 */
public interface IUniFormViewListener extends ICellEditListener {

}
