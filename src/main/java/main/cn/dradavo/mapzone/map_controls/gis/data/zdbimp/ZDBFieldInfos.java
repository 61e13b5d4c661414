/*
 * Adapts the native mzFieldInfos collection to the IFieldInfos abstraction. Field infos go in as
 * ZDBFieldInfo wrappers and are unwrapped into the native list. They come out as fresh wrappers
 * around native entries. The native collection itself is exposed so
 * ZDBWorkspace.createFeatureClass can hand it to the data source.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.spatialdatabase.mzFieldInfo;
import com.lorvetec.api.spatialdatabase.mzFieldInfos;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;

public class ZDBFieldInfos extends IFieldInfos {
    private mzFieldInfos m_mzFieldInfos;

    public ZDBFieldInfos() {
        m_mzFieldInfos = new mzFieldInfos();
    }

    public ZDBFieldInfos(mzFieldInfos mzfieldInfos) {
        m_mzFieldInfos = mzfieldInfos;
    }

    /**
     * 添加字段信息
     *
     * @param fieldInfo 字段信息
     */
    public void addFieldInfo(IFieldInfo fieldInfo) {
        // Only ZDBFieldInfo instances are accepted; any other IFieldInfo implementation fails this
        // cast with a ClassCastException.
        ZDBFieldInfo zdbFieldInfo = (ZDBFieldInfo) fieldInfo;
        mzFieldInfo mzfieldInfo = zdbFieldInfo.getInternalFieldInfo();
        m_mzFieldInfos.AddFieldInfo(mzfieldInfo);
    }

    /**
     * 获取字段数量
     *
     * @return
     */
    public int getFieldInfoCount() {
        return m_mzFieldInfos.GetFieldInfoCount();
    }

    /**
     * 通过索引获取字段信息
     *
     * @param nIndex 索引
     * @return
     */
    public IFieldInfo getFieldInfoByIndex(int nIndex) {
        mzFieldInfo mzfieldInfo = m_mzFieldInfos.GetFieldInfoByIndex(nIndex);
        // A new wrapper is built on every call, so two calls with the same index return distinct
        // wrapper objects.
        return new ZDBFieldInfo(mzfieldInfo);
    }

    /**
     * 获取内部字段信息集
     *
     * @return
     */
    public mzFieldInfos getInnerFieldInfos() {
        return m_mzFieldInfos;
    }

}
