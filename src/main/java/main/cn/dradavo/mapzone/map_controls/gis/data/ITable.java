package main.cn.dradavo.mapzone.map_controls.gis.data;

import com.draderio.mapzone.data.core.Table;

/**
 * 
 * @Title: ITable.java
 * @Description: 表接口
 */
public interface ITable {
	/**
	 * @Title: getTable 
	 * @Description: 获取表   
	 * @return: Table      
	 */
	public Table getTable();
	
}
