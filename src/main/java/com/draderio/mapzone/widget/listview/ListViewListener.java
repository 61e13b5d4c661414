/*
 * Callbacks for pushing cell edits, row removal and selection changes back to the list view;
 * MZListview implements them and hands itself to its adapter.
 */
package com.draderio.mapzone.widget.listview;

public interface ListViewListener {
    //title:字段的别名，  value:改变的内容
    public void setDataRowValue(String title, String Value,int listViewPosition);
    //更新列表界面
    public void updateListViewUI(int position,boolean isRflUi);
    //更新列表界面和按钮
    public void selPosUpdateListViewUi(int position,String value);
}
