/*
 * Hooks that DataTransmissionNineteen calls around a download: extra query conditions, a start
 * step whose non-null result stops the automatic start, an end step whose result is passed back,
 * and a success step whose true result keeps the project from opening.
 */
package cn.dradavo.mapzone.util;

import android.app.AlertDialog;
import android.content.Context;

import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.tordedor.DataTransmissionCASToDistrict;

import java.util.List;
import java.util.Map;

public interface DataTransmissionNineTeenListener {
    /**
     * The caller ignores the returned map and relies on changes made to tableCondition in place.
     */
    Map<String, Object> getTablecondition(String code,
                                          Map<String, Object> tableCondition);

    boolean onDownLoadSuccess(String code, List<TreeAdapterBean> mDatas,
                              Context context);

    Map<String, Object> districtBefore(DataTransmissionCASToDistrict dataTransmissionCASToDistrict,
                                       boolean isDeleteOldFile);

    boolean districtAfter(final AlertDialog alertDialog,
                          DataTransmissionCASToDistrict dataTransmissionCASToDistrict,
                          Map<String, Object> selectZQMap,
                          String zdbFilePath, Context context);

}
