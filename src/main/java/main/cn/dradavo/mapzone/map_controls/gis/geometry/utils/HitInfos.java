/*
 * Wraps a native hit-result collection, giving its counts and each entry wrapped in a HitInfo.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import com.lorvetec.api.geometry.mzHitInfo;
import com.lorvetec.api.geometry.mzHitInfos;

public class HitInfos {
	private mzHitInfos m_HitInfos;
	
	public HitInfos(){
		m_HitInfos = new mzHitInfos();
	}
	
	public HitInfos(mzHitInfos hitInfos){
		m_HitInfos = hitInfos;
	}
	
	/**
	 * 获取HitInfo的个数
	 * @return int    返回类型
	 */
	public int getHitInfoCount(){
		// A null collection, possible through the second constructor, reports zero; getHitedCount
		// does the same.
		return m_HitInfos==null?0:m_HitInfos.GetHitInfoCount();
	}
	/**
	 * 获取HitInfo
	 * @param nIndex
	 * @return HitInfo    返回类型
	 */
	public HitInfo getHitInfo(int nIndex){
		mzHitInfo nativeHitInfo = m_HitInfos.GetHitInfo(nIndex);
		return new HitInfo(nativeHitInfo);
	}
	/**
	 * 获取选中的元素个数
	 * @return int    返回类型
	 */
	public int getHitedCount(){
		return m_HitInfos==null?0:m_HitInfos.GetHitedCount();
	}
}
