package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import android.support.annotation.NonNull;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 编辑拦截器基类
 */
public abstract class EditInterceptorBase {
	
	/**
	 * 拦截器名称,具有唯一性
	 */
	private final String interceptorName; 
	/**
	 * 拦截器类型
	 */
	private final EditInterceptorType editType;
	/**
	 * 拦截器的索引
	 */
	private int index;
	
	/**
	 * May be null, because the geometry interceptors pass null here despite the annotation.
	 */
	protected final MapControl mapControl;
	
	/**
	 * The manager uses this name as the key for its duplicate check.
	 */
	public String getInterceptorName() {
		return interceptorName;
	}
		
	/**
	 * Registration runs before any subclass constructor body, so subclass fields are not yet set
	 * when the manager stores this object. The manager ignores an interceptor whose name is
	 * already registered, so each instance needs its own name.
	 */
	protected EditInterceptorBase(@NonNull MapControl mapControl, @NonNull String editInterceptorName, EditInterceptorType editInterceptorType){
		this.interceptorName = editInterceptorName;
		this.editType = editInterceptorType;
		this.mapControl = mapControl;
		// 注册当前的编辑拦截器
		EditInterceptorManager.getInstance().register(this);
	}
	
	/**
	 * The type selects the one manager list this interceptor is stored in, and so the only kind of
	 * edit it runs for.
	 */
	public EditInterceptorType getType(){
		return editType;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public int getIndex(){
		 return index;
	}
	
	/**
	 * 定义拦截器类型
	 */
	public enum EditInterceptorType{
		/**
		 * 要素新增编辑类型
		 */
		InterceptorAdd, 
		/**
		 * 要素删除编辑类型
		 */
		InterceptorDelete, 
		/**
		 * 要素修改编辑类型
		 */
		InterceptorModify,
		/**
		 * 要素合并编辑类型
		 */
		InterceptorMerge,
		/**
		 * 要素分割编辑类型
		 */
		InterceptorSplit,
		/**
		 * 其他编辑类型
		 */
		InterceptorOther
	}
	/**
	 * 在执行拦截器的各处理方法前调用
	 * <br> 根据条件判断此拦截器是否需要运行
	 * @param table - 需要编辑的表
	 * @param preTreatData - 待编辑的要素
	 * @param params - 额外的参数
	 * @return boolean - 需要执行返回true.
	 */
	public abstract boolean match(Table table, List<DataRow> preTreatData, List<Object> params);
	/**
	 * 此方法在编辑前调用，对待编辑的要素进行预处理
	 * @param table - 需要编辑的表
	 * @param affectedDataRowsEditBefore - 待编辑的要素
	 */
	public abstract void beforeEditOperation(Table table, List<DataRow> affectedDataRowsEditBefore, List<Object> editInterceptors);

	/**
	 * 编辑前的第二阶段处理
	 * @param table
	 * @param affectedDataRowsEditBefore - 编辑前的要素
	 * @param resultDataRowsEditAfter -- 编辑后的要素
	 * @return 拦截器处理完成之后，如果不需要继续运行后续的处理，此方法返回true;否则为false
	 */
	public abstract boolean beforeEditOperation2(Table table, List<DataRow> affectedDataRowsEditBefore, List<DataRow> resultDataRowsEditAfter, List<Object>  editInterceptors);
	
		/**
		 * 对table执行编辑时发生错误的处理
		 * @param table -- 需要编辑的表
		 * @param ex 发生的异常信息
		 */
	public abstract void editOperationException(Table table, RuntimeException ex);
	
		/**
		 * 编辑完成之后，执行本方法
		 * @param table -- 需要编辑的表
		 * @param affectedDataRowsEditBefore - 编辑前的要素
		 * @param affectedDataRowsEditAfter -- 额外的参数
		 */
	public abstract void afterEditOperation(Table table, List<DataRow> affectedDataRowsEditBefore, List<Object> affectedDataRowsEditAfter);
	
		/**
		 * 在保存数据前执行本方法；输出记录的操作日志，请使用operationGroup，输出的数据集合，请使用resultDataRowsEditAfter
		 * @param table - 当前待编辑的表
		 * @param affectedDataRowsEditBefore -- 输入的数据集合
		 * @param resultDataRowsEditAfter -- 输出的数据集合
		 * @param operationGroup -- 操作日志组记录
		 * @param params 传递的参数
		 */
	public abstract void beforeSaveEditOption(Table table, List<DataRow> affectedDataRowsEditBefore, List<DataRow> resultDataRowsEditAfter, OperationGroup operationGroup, List<Object> params);

		/**
		 * 在保存数据之后的操作
		 * @param table - 当前待编辑的表
		 * @param affectedDataRowsEditBefore - 编辑之前的数据集合
		 * @param resultDataRowsEditAfter -- 编辑之后的数据集合
		 * @param operationGroup - 操作日志组记录
		 * @param params - 输入的参数
		 */
	public abstract void afterSaveEditOption(Table table, List<DataRow> affectedDataRowsEditBefore, List<DataRow> resultDataRowsEditAfter, OperationGroup operationGroup, List<Object> params);


	
}
