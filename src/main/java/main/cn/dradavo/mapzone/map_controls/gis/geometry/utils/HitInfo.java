package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import com.lorvetec.api.geometry.mzHitInfo;

public class HitInfo {
	private mzHitInfo m_mzHitInfo;
	/**
	 * Every getter calls the wrapped object, so hitInfo must not be null.
	 */
	public HitInfo(mzHitInfo hitInfo){
		m_mzHitInfo = hitInfo;
	}
	/**
	 * 判断选中是否是点
	 * @return boolean    返回类型
	 */
	public boolean isAtPoint(){
		return m_mzHitInfo.IsAtPoint();
	}
	/**
	 * 获取选中点的序号
	 * @return int    返回类型
	 */
	public int getPointIndex(){
		return m_mzHitInfo.GetPointIndex();
	}
	/**
	 * 获取选中的线Path的索引
	 * @return int    返回类型
	 */
	public int getPathIndex(){
		return m_mzHitInfo.GetPathIndex();
	}
	/**
	 * 获取选中面Ring的索引
	 * @return int    返回类型
	 */
	public int getPolygonIndex(){
		return m_mzHitInfo.GetPolygonIndex();
	}
}
