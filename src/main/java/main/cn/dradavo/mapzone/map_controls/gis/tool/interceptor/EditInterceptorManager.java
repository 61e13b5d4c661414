package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;

/**
 * 编辑拦截器管理类
 */
public class EditInterceptorManager {

	/**
	 * Created lazily on first getInstance(). Only that method is synchronized.
	 */
	private static EditInterceptorManager instance;
	
	private EditInterceptorManager(){
		
	}
	
	/**
	 * 新增编辑
	 */
	private List<EditInterceptorBase> onAdd = new ArrayList<EditInterceptorBase>();
	
	/**
	 * 删除编辑
	 */
	private List<EditInterceptorBase> onDelete = new ArrayList<EditInterceptorBase>();
	
	/**
	 * 修改编辑
	 */
	private List<EditInterceptorBase> onModify = new ArrayList<EditInterceptorBase>();
	
	/**
	 * 合并编辑
	 */
	private List<EditInterceptorBase> onMerge = new ArrayList<EditInterceptorBase>();
	
	/**
	 * 分割编辑
	 */
	private List<EditInterceptorBase> onSplit = new ArrayList<EditInterceptorBase>();
	
	/**
	 * 其他编辑
	 */
	private List<EditInterceptorBase> onOther = new ArrayList<EditInterceptorBase>();

	/**
	 * 用来保存已经注册的编辑拦截器名称
	 */
	private SparseArray<String> editInterceptors = new SparseArray<String>();
	
	/**
	 * 获取编辑拦截器管理类
	 * @return EditInterceptorManager - 编辑拦截器管理类
	 */
	public synchronized static EditInterceptorManager getInstance(){
		if (instance == null) {
			instance = new EditInterceptorManager();
		}
		return instance;
	}
	
	/**
	 * 注册编辑拦截
	 * @param editInterceptor -- 需要注册或者即将被注册的拦截器
	 */
	public void register(EditInterceptorBase editInterceptor){
		// 判断是否已经注册了
		if (editInterceptors.indexOfValue(editInterceptor.getInterceptorName()) >= 0) {
			// SparseArray.indexOfValue compares with ==, not equals, so a repeat is caught only
			// when it is the same String object, such as the same literal.
			return;
		}
		switch (editInterceptor.getType()) {
		case InterceptorAdd:
			onAdd.add(editInterceptor);
			break;
		case InterceptorDelete:
			onDelete.add(editInterceptor);
			break;
		case InterceptorModify:
			onModify.add(editInterceptor);
			break;
		case InterceptorMerge:
			onMerge.add(editInterceptor);
			break;
		case InterceptorSplit:
			onSplit.add(editInterceptor);
			break;
		case InterceptorOther:
			onOther.add(editInterceptor);
			break;
		default:
			break;
		}
		// Keys are the count before insertion, so they run 0, 1, 2 in registration order and each
		// put appends.
		editInterceptors.put(editInterceptors.size(), editInterceptor.getInterceptorName());
	}
	
	// 向集合中插入索引
	@SuppressWarnings("unused")
	private int getInsertIndex(List<EditInterceptorBase> list){
		return list.size() == 0 ? 0 : list.size() -1;
	}
	
	/**
	 * 根据编辑操作类型获取对应的拦截器集合
	 * @param type -- 编辑类型
	 * @return List<EditInterceptorBase> --返回当前类型的编辑拦截器集合
	 */
	private List<EditInterceptorBase> getInterceptors(EditInterceptorBase.EditInterceptorType type){
		List<EditInterceptorBase> result = null;
		switch (type) {
		case InterceptorAdd:
			result = onAdd;
			break;
		case InterceptorDelete:
			result = onDelete;
			break;
		case InterceptorModify:
			result = onModify;
			break;
		case InterceptorMerge:
			result = onMerge;
			break;
		case InterceptorSplit:
			result = onSplit;
			break;
		case InterceptorOther:
			result = onOther;
			break;
		default:
			// A type with no list gets a fresh empty one, so no interceptor runs.
			result = new ArrayList<EditInterceptorBase>();
			break;
		}
		return result;
	}
	
	/**
	 * 在保存数据前执行本方法；输出记录的操作日志，请使用operationGroup，输出的数据集合，请使用resultDataRowsEditAfter
	 * @param table - 当前待编辑的表
	 * @param affectedDataRowsEditBefore -- 输入的数据集合
	 * @param resultDataRowsEditAfter  -- 输出的数据集合
	 * @param operationGroup -- 操作日志组记录
	 * @param type -- 编辑操作的类型
	 * @param params  -- 执行此方法时需要额外的参数
	 */
	public void beforeSaveEditOption(Table table, List<DataRow> affectedDataRowsEditBefore, List<DataRow> resultDataRowsEditAfter, OperationGroup operationGroup, EditInterceptorBase.EditInterceptorType type, List<Object> params ){
		// Interceptors run in registration order. match sees the current input list and always
		// gets null params.
		List<EditInterceptorBase> editInterceptors = getInstance().getInterceptors(type);
		for (EditInterceptorBase editInterceptor : editInterceptors) {
			if (editInterceptor.match(table, affectedDataRowsEditBefore, null)) {
				// The caller's output list is emptied before each matching interceptor writes into
				// it, and a copy of that output becomes the next one's input, so the list ends
				// holding the output of the last match.
				resultDataRowsEditAfter.clear();
				editInterceptor.beforeSaveEditOption(table, affectedDataRowsEditBefore, resultDataRowsEditAfter, operationGroup, params);
				// 准备下一个拦截器
				affectedDataRowsEditBefore = new ArrayList<DataRow>(resultDataRowsEditAfter);
			}
		}
	}
	
	/**
	 * 提供在保存数据之后的操作
	 * @param table - 当前待编辑的表
	 * @param affectedDataRowsEditBefore -- 编辑之前的数据集合
	 * @param resultDataRowsEditAfter  -- 编辑之后的数据集合
	 * @param operationGroup --操作日志
	 * @param editInterceptorType - 编辑操作的类型
	 */
	public void afterSaveEditOption(Table table, List<DataRow> affectedDataRowsEditBefore, List<DataRow> resultDataRowsEditAfter, OperationGroup operationGroup, EditInterceptorBase.EditInterceptorType editInterceptorType){
		List<EditInterceptorBase> editInterceptors = getInstance().getInterceptors(editInterceptorType);
		for (EditInterceptorBase editInterceptor : editInterceptors) {
			if (editInterceptor.match(table, affectedDataRowsEditBefore, null)) {
				// Each output list becomes the next input and a new empty list the next output.
				// The interceptor receives null params.
				editInterceptor.afterSaveEditOption(table, affectedDataRowsEditBefore, resultDataRowsEditAfter, operationGroup, null);
				// 准备下一个拦截器
				affectedDataRowsEditBefore = resultDataRowsEditAfter;
				resultDataRowsEditAfter = new ArrayList<DataRow>();
			}
		}
	}
	
	/**
	 * 执行编辑前的预处理，返回值为决定继续执行工作的依据
	 * @param table - 当前待编辑的表
	 * @param preTreatData - 编辑之前的数据集合
	 * @param editInterceptorType - 编辑操作的类型
	 * @return boolean -- 所有拦截器执行后数据条数未改变时返回true.
	 */
	public boolean beforeEditOperation(Table table, List<DataRow> preTreatData, EditInterceptorBase.EditInterceptorType editInterceptorType){
		List<EditInterceptorBase> editInterceptors = getInstance().getInterceptors(editInterceptorType);
		for (EditInterceptorBase editInterceptor : editInterceptors) {
			if (editInterceptor.match(table, preTreatData, null)) {
				// Only the row count is compared. Adding or removing rows returns false and skips
				// later interceptors. Changing or replacing rows without changing the count
				// passes.
				int countChanged = preTreatData.size();
				editInterceptor.beforeEditOperation(table, preTreatData, null);
				if(preTreatData.size() != countChanged){
					// 预处理改变了数据条数，放弃操作
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 第二阶段的编辑前处理，返回值为决定继续执行工作的依据
	 * @param table - 当前待编辑的表
	 * @param  affectedDataRowsEditBefore - 编辑之前的数据集合
	 * @param  resultDataRowsEditAfter - 编辑之后的数据集合
	 * @param editInterceptorType - 编辑操作的类型
	 * @return boolean -- 没有拦截器要求中止时返回true.
	 */
	public boolean beforeEditOperation2(Table table, List<DataRow> affectedDataRowsEditBefore, List<DataRow> resultDataRowsEditAfter, EditInterceptorBase.EditInterceptorType editInterceptorType){
		List<EditInterceptorBase> editInterceptors = getInstance().getInterceptors(editInterceptorType);
		for (EditInterceptorBase editInterceptor : editInterceptors) {
			if (editInterceptor.match(table, affectedDataRowsEditBefore, null)) {
				// The first interceptor that returns true aborts the edit, and later ones are not
				// asked.
				if (editInterceptor.beforeEditOperation2(table, affectedDataRowsEditBefore, resultDataRowsEditAfter, null)) {
					return false;
				}
			}
		}
		return true;
	}

	
}
