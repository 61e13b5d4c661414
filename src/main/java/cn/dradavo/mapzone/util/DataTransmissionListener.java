/*
 * Callback contract with one boolean method that takes the district code, the district tree nodes,
 * the table requests and a context, and is described as reporting whether a download succeeded.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;

import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.tornelor.ExTableRequest;

import java.util.List;

public interface DataTransmissionListener {
    /**
     * 判断下载是否成功
     * @param districtCode
     * @param mDatas
     * @param context
     */
    public boolean onDownLoadSuccess(String districtCode , List<TreeAdapterBean> mDatas , List<ExTableRequest> mTables, Context context);

}
