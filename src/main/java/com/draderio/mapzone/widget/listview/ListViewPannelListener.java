/*
 * Hooks for editing text cells: the before-change and during-change hooks return booleans, the
 * after-change hook gets the final value, and clicks on read-only cells pass their tag.
 */
package com.draderio.mapzone.widget.listview;

public interface ListViewPannelListener{
    //点击不可编辑的TextView时触发
    public void onClickUnEditableTextView(String tag);
	//newValue:此值在日期类型下有意义，判断是否修改过权重，true为修改过，false没有修改过
    public void afterTextViewChanged(String tag, String value, Object newValue);
	//TextView内容改变后，此函数触发
    public boolean onTextViewChanging(String tag,String value);
	//TextView内容改变前，此函数触发
    public boolean beforeTextViewChanged(String tag);
}
