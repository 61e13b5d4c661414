/*
 * Registers three area/length autofill interceptors, one each for merge, split and modify edits.
 * They reuse the add interceptor's match test and pre-save row processing unchanged. Each one gets
 * its own name, because the manager drops any interceptor whose name is already registered.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;

public class EditInterceptorUpdateGeometry extends EditInterceptorAddGeometry{

	protected EditInterceptorUpdateGeometry(String editInterceptorName, EditInterceptorType editInterceptorType) {
		super(editInterceptorName, editInterceptorType);
	}
	
	public static void create(){
		// Calling create again registers nothing new, since all three names already exist in the
		// manager.
		new EditInterceptorUpdateGeometry("长度面积回填合并", EditInterceptorType.InterceptorMerge);
		new EditInterceptorUpdateGeometry("长度面积回填分割", EditInterceptorType.InterceptorSplit);
		new EditInterceptorUpdateGeometry("长度面积回填修边", EditInterceptorType.InterceptorModify);
	}

	/**
	 * Recomputes the parent's cached structure from this table, so each instance tests the table
	 * it is given.
	 */
	@Override
	public boolean match(Table table, List<DataRow> datarowList, List<Object> params) {
		// 与add拦截器使用相同的策略即可
		return super.match(table, datarowList, params);
	}
	@Override
	public void beforeEditOperation(Table table, List<DataRow> datarowList, List<Object> params) {

	}

	@Override
	public void editOperationException(Table table, RuntimeException e) {

	}

	@Override
	public void afterEditOperation(Table table, List<DataRow> datarowList, List<Object> params) {

	}

	/**
	 * Null and deleted rows pass through unprocessed, and the output keeps the input order.
	 */
	@Override
	public void beforeSaveEditOption(Table table, List<DataRow> inputRows, List<DataRow> outputRows, OperationGroup operationGroup,
			List<Object> params) {
		// 默认添加时的拦截器方法与修改方法相同
		super.beforeSaveEditOption(table, inputRows, outputRows, operationGroup, params);
	}

	@Override
	public void afterSaveEditOption(Table table, List<DataRow> inputRows, List<DataRow> outputRows, OperationGroup operationGroup,
			List<Object> params) {

	}

}
