/*
 * Shows one table row in a scrollable form. The row is picked by a filter built from
 * comma-separated key fields and values. The form is a registered form for the table, preferring
 * an orientation-specific layout, or else one parsed from the table itself. initFormView must run
 * first, after any setFormName or setReadOnly calls, since it prepares the view, loads the row and
 * caches its mzguid; refreshFormView and updateValue then work on that view. The form is read-only
 * when the table was locked at construction or the read-only flag is set.
 */
package cn.dradavo.mapzone.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniForm;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;

public class UniFormHelper implements Serializable{

    private String tableName;// 表名
    private String primaryKeyFieldName;// 调查的字段名称
    private String primaryKeyValue;// 调查的字段值
    private String formName;// uniForm名称
    private Context context;// 上下文
    private UniFormView formView;// 调查表的视图
    private ScrollFormView scrollFormView;// 调查表中的视图
    private DataRow dataRow; // 对应专题表中的一行数据
    /**
     * 调查表是否为只读属性
     */
    private boolean isReadOnly = false;
    /**
     * Read once in the constructor, so a lock set on the table later is not seen.
     */
    private boolean isLocked;// 是否被锁定

    private UniForm form;
    private String mzguid;
	private UniCheckRule checkRule;

    /**
     * fieldName and boundaryIds are comma-separated lists matched by position, for example "A,B"
     * and "1,2".
     */
    public UniFormHelper(Context context, String tableName, String fieldName, String boundaryIds) {
        this.context = context;
        this.tableName = tableName;
        this.primaryKeyValue=boundaryIds;
        this.primaryKeyFieldName=fieldName;
    	isLocked=getTableIsLocked();
    }
    
    /**
     * 初始化调查视图
     * @param scrollFormView
     */
    public void initFormView(ScrollFormView scrollFormView) {
    	MZLog.MZStabilityLog("UniFormHelper，执行initFormView，表名: "+tableName);
        this.scrollFormView = scrollFormView;
        formView = scrollFormView.getFormView();
        formView.setContentFitToView(true);
        // getUniForm needs scrollFormView, which is why it is assigned above.
        form = getUniForm();
        if (form != null) {
            form.reset();
        }
        
        formView.prepareView(form);
        formView.loadData(tableName, getQueryFilter());
        if(checkRule != null){
        	String showFields = checkRule.getShowFields();
        	if(!TextUtils.isEmpty(showFields)){
        		// The rule's show fields arrive as one comma-separated string and are marked on
        		// this table.
        		formView.setCheckRuleErrorField(tableName, showFields.split(","));
        	}
        }
        // Row 0 is the first row the filter loaded; its mzguid is kept for getAdjunctMzguid.
        dataRow = form.getDataRow(this.tableName, 0);
        mzguid = dataRow .getValue("mzguid");
        boolean readOnly = isLocked || isReadOnly();
        formView.setReadOnly(readOnly);
    }
    
    
    
    public DataRow getDataRow() {
        return dataRow;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    
    
    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }
    
    public void setCheckRule(UniCheckRule checkRule) {
    	this.checkRule = checkRule;
    	// Before initFormView the rule is only stored and initFormView applies it later, so the
    	// two can be called in either order.
    	if(formView != null){
    		String showFields = checkRule.getShowFields();
            if(!TextUtils.isEmpty(showFields)){
            	formView.setCheckRuleErrorField(tableName, showFields.split(","));
            }
    	}
	}


	/**
     * 获取查询条件
     * 
     * @return
     */
    @NonNull
    public String getQueryFilter() {
    	MZLog.MZStabilityLog("UniFormHelper，执行getQueryFilter，primaryKeyFieldName: "+primaryKeyFieldName+" primaryKeyValue : "+primaryKeyValue);
    	String []fields=primaryKeyFieldName.split(",");
    	String []values=primaryKeyValue.split(",");
        String filter = "";
    	// There must be at least as many values as fields; extra values are ignored. Example:
    	// fields "A,B" and values "1,O'K" give A='1' and B='O''K'.
    	for(int i=0;i<fields.length;i++) {
    		// 转义单引号，避免值破坏查询语句
    		String value = values[i].replace("'", "''");
    		if(i==fields.length-1) {
    			
    			filter += fields[i] + "='" + value + "'";
    		}else {
    			filter += fields[i] + "='" + value + "' and ";
    		}
    	}
        
   
        return filter;
    }

    /**
     * 获取表单，没有对应表单时将指定表解析为表单
     * 
     * @return
     */
    protected UniForm getUniForm() {
        String formTableName = getFormTableName();
        UniForm mForm = DataManager.getInstance().getForm(formTableName);
        if (mForm == null) {
            TableFormParser parser = new TableFormParser();
      
            
            parser.setFieldCountInPerRow(getRowWidth());
            mForm = parser.ParserFrom(tableName);
        }
        return mForm;
    }

    /**
     * 获取FormTableName
     * 
     * @return
     */
    public String getFormTableName() {

        // The default name is stored in formName, so the orientation is read only on the first
        // call.
        if (TextUtils.isEmpty(formName)) {

            formName = getDefaultFormName();
        }
        return formName;
    }

    private String getDefaultFormName() {

        String rowName = tableName;

        // 根据屏幕方向，选择对应的画面布局
        int mode = context.getResources().getConfiguration().orientation;
        String str_View;
        // For table T, a landscape screen tries form "T-LANDSCAPE" and a portrait one
        // "T-PORTRAIT". If DataManager has no such form, plain "T" is used.
        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            str_View = rowName + "-LANDSCAPE";
        } else {
            str_View = rowName + "-PORTRAIT";
        }

        if (!DataManager.getInstance().containsForm(str_View)) {

            // 采用默认的布局的
            str_View = tableName;
        }

        return str_View;
    }

    public int getRowWidth() {

        // Before layout the measured width is 0, so the screen width is used instead.
        int formWidth = scrollFormView.getMeasuredWidth();
        float density = 1;
        if (formWidth <= 0) {

            DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
            formWidth = dm2.widthPixels;
            density = dm2.density;
        } else {

            density = context.getResources().getDisplayMetrics().density;
        }

        // One field per 300 dp, rounding up only from .8. For example, 1080 px at density 3 gives
        // 1.2 + 0.2 = 1.4, so 1 field; 850 px at density 1 gives 2.83 + 0.2 = 3.03, so 3. A result
        // of 0 becomes 1.
        int fieldNum = (int) (formWidth / (300 * density) + 0.2);
        return Math.max(1, fieldNum);
    }

    
    public void refreshFormView() {

        // Reloads with the same key filter, then redraws the cell values.
        formView.loadData(tableName, getQueryFilter());
        formView.invalidateCellValues();
    }

    private void checkMustFillIsEmpty(final Activity activity) {

        // Only a result of -1 from onClose opens the prompt about unfilled required fields. The
        // activity finishes only if the confirm button is pressed; any other button just closes
        // the dialog.
        if (formView.onClose() == -1) {

            AlertDialogs.DialogOnClickListener listen = new AlertDialogs.DialogOnClickListener() {

                @Override

                public void onClickListener(View v, Dialog dialog) {
                    dialog.dismiss();

                    if (v.getId() != R.id.dialog_sure) {

                        return;
                    }

                    activity.finish();
                }
            };

            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, "有必填项没有填写,确定现在退出吗？", false, listen);
        }
    }

    
    private boolean getTableIsLocked() {
    	
    	Table table = getTable();
    	// Only a lock value of 1 locks the table; a missing table or an empty value counts as
    	// unlocked.
    	return  table !=null && "1".equals(table.getStructInfo().getIsDataClockValue());
    }
    
    
    public String getAdjunctMzguid() {
    	
    	// Falls back to the key value when the loaded row had no mzguid or initFormView has not
    	// run.
    	return TextUtils.isEmpty(mzguid) ? primaryKeyValue:mzguid;
    }
    
    private Table getTable() {

		Table table = null;
		// An empty name skips the DataManager lookup and returns null.
		if (!TextUtils.isEmpty(tableName)) {
			table = DataManager.getInstance().getTableByName(tableName);
		}
		return table;
	}

    
    
	public void updateValue(String fieldName, String value) {

		// Writes to the first row of the form now shown and saves only that field, so initFormView
		// must have run.
		UniForm uniForm = formView.getForm();
		DataRow dataRow = uniForm.getDataRow(tableName, 0);
		dataRow.setValue(fieldName, value);
		dataRow.save(fieldName);


	}

}
