/*
 * Bridges the cell input panel and the list: initData records the tapped view and its Cell,
 * fetches the row and the table's value rule, and passes them to the base panel listener. Typed
 * text flows through onTextChange into checkAndSaveData, which validates, lets the list listener
 * veto, updates the cell view, saves through the base class and reports the change. next and
 * isLastInput walk the list's editable cells, and panel resizes are forwarded to the list.
 * initData must run before the other callbacks, since they use the stored cell and view.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzform.view.CellPanelListen;

/**面板监听类*/
public class PanelListen extends CellPanelListen {

    /**
     * Replaced by each initData call, and by updateEditCellView when the adapter supplies a new
     * view for the same cell.
     */
    private TextView cellView;      //点击单元格对应的视图
    private Cell cell;              //点击所在单元格类
    private IListView mzListView;    //列表组件
    private IListViewListen listViewListen;//列表实体监听类

    /**
     * 设置面板单元格监听
     * @param context   上下文对象
     * @param mzListView   列表组件
     */
    public PanelListen(Context context,IListView mzListView) {
        // The list is kept as IListView, so only resize, cell-view lookup and similar interface
        // calls reach it.
        super(context);
        this.mzListView = mzListView;
    }

    /**设置列表实体监听类*/
    public void setListViewListen(IListViewListen listener){

        listViewListen = listener;
    }

    /**面板大小改变事件*/
    @Override
    public void onPanelSizeChange(int panelWidth, int panelHeight) {
        // Lets the list scroll the edited cell above the panel.
        mzListView.onPanelSizeChange(panelWidth,panelHeight);
    }

    /*面板关闭事件*/
    @Override
    public boolean beforePanelClose(IBasePanel basePanel, String valueText) {

        return false;
    }

    /*输入值变化事件*/
    @Override
    public boolean onTextChange(String inputText,String valueName) {
        // Without a display name, the typed value is shown as is, for example "12" shows "12".
        if(TextUtils.isEmpty(valueName)){//手输或无翻译
            valueName = inputText;
        }
        checkAndSaveData(inputText, valueName, true);
        return false;
    }

    @Override
    public TextView getCellView() {
        return cellView;
    }

    /**
     * 判断并保存数据
     * @param inputText 输入值
     * @param valueName 输入值对应的显示内容
     * @param isCheckTranslate 是否校验输入值
     */
    @Override
    public void checkAndSaveData(String inputText,String valueName,boolean isCheckTranslate) {
        //校验输入值
        if(isCheckTranslate){
            // -1 rejects the value outright. 1 replaces the input with the result of
            // forcedInterceptionValue before saving. Any other result keeps the input.
            int checkState = checkValue(inputText, valueName);
            if(checkState == -1){//不合法
                return;
            }else if( checkState == 1){
                inputText = forcedInterceptionValue(inputText);
            }
        }

        // A true answer from the listener vetoes the change before the view or data is touched.
        if( listViewListen != null && listViewListen.beforeCellChange(cell, inputText))
            return;

        // The view shows valueName while saveData stores inputText, so a code and its display text
        // can differ.
        cellView.setText(valueName);//更新界面

        String absField = saveData(inputText, valueName);
        // A null from saveData means nothing was saved, so no change event is sent.
        if( absField != null ){//修改合法
            //通知单元格值改变事件
            if( listViewListen != null ){
                listViewListen.afterCellChanged(cell, absField);
            }
        }
    }

    @Override
    public boolean isLastInput() {

        // True when no editable cell follows the current one, so the panel can treat this input as
        // the last.
        Cell nextEditCell = cell.getListContainer().getNextEditableCell(cell);
        if( nextEditCell == null ){
            return true;
        }
        return false;
    }

    @Override
    public void next() {
        TextView nextView = getNextEditCellView(cellView);
        if( nextView != null ){
            // Moving on clicks the next cell's view, which reuses its normal tap handling and
            // reopens the panel for it. No view, such as at the last cell, leaves focus unchanged.
            nextView.performClick();
        }
    }

    private TextView getNextEditCellView(TextView curView) {

        Cell curCell = (Cell)curView.getTag();
        Cell nextEditCell = curCell.getListContainer().getNextEditableCell(curCell);
        if( nextEditCell == null ){//已是最后一个可编辑单元格
            return null;
        }
        // The next cell's view is looked up by row and field through the list.
        return mzListView.getCellView(nextEditCell.getPosition(),nextEditCell.getField());
    }

    /*初始化面板*/
    public void initData(TextView textView, Cell cell, StructField field) {
        cellView = textView;
        this.cell = cell;
        int position = cell.getPosition();//点击的行号
        DataRow dataRow = cell.getListContainer().getDataRow(position);
        //创建值规则类
        ValueRuleManager valueManager = ValueRuleManager.getInstance();
        // The value rule is looked up by the field's table and field name and handed to the base
        // class with the row.
        ValueRule valueRule = valueManager.getRule(field.dbTableName, field.sFieldName);
        super.initData(field, dataRow,valueRule);
    }

    public void updateEditCellView(TextView editTextView) {
        // A null view is ignored and the previous view is kept.
        if( editTextView != null ){
            cellView = editTextView;
        }
    }
}
