/*
 * Builds an administrative-region tree from the dictionary table FL_SYS_BACKUPDICTS and the region
 * layers described by the open project's RegionRelation. Every dictionary query is prefixed with
 * QUERY_FILTER, which limits rows to the relation's domain name. A child list is the set of
 * dictionary rows under a parent code, kept only when the code also appears among the distinct
 * values of the child level's layer field. The map-centre lookup finds the first visible region
 * layer whose feature contains the centre point. It then splits that feature's code into prefix
 * codes and links dictionary nodes into a chain from the top level down.
 */
package cn.dradavo.mapzone.zq;

import android.text.TextUtils;

import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ZQHelper;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.bean.RegionLayerBean;
import com.draderio.mapzone.data.bean.RegionRelation;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ZQFilterHelper extends ZQConstance {
    private static ZQFilterHelper instance;
    public RegionRelation regionRelation;
    /**
     * select * from "区域表"  where 域名称条件，必须增加域名称条件筛选条件，不然字典表就没法查询能查询所有域的区域，就没法筛选数据了
     */
    public String QUERY_FILTER;

    /**
     * Built lazily. The region relation and QUERY_FILTER are captured at construction, so the
     * instance is built anew when the open project's properties hold another relation.
     */
    public static ZQFilterHelper getInstance() {
        RegionRelation current = DataManager.getInstance().getProperties().getRegionRelation();
        // Compares by reference, so a relation object with the same content but a different
        // identity still causes a rebuild; the second check inside the lock stops two threads from
        // both building an instance.
        if (instance == null || instance.regionRelation != current) {
            synchronized (ZQHelper.class) {
                if (instance == null || instance.regionRelation != current) {
                    instance = new ZQFilterHelper();
                }
            }
        }
        return instance;
    }

    private ZQFilterHelper() {
        MZLog.MZStabilityLog("");
        DataProperties temDataProperties = DataManager.getInstance().getProperties();
        // Captured once here and never refreshed; initQueryFilter reads it, so it must be set
        // before that call.
        regionRelation = temDataProperties.getRegionRelation();
        initQueryFilter();
    }

    public RegionRelation getRegionRelation() {
        return regionRelation;
    }

    /**
     * 获取区域顶级
     */
    public int getTopLevel() {
        // Returns -1 when the project has no relation, so getRoot would then query I_JB=-1.
        return regionRelation == null ? -1 : regionRelation.getTopLevel();
    }

    /**
     * 获取区域底级
     */
    public int getBottomLevel() {
        return regionRelation == null ? -1 : regionRelation.getBottomLevel();
    }

    private void initQueryFilter() {
        MZLog.MZStabilityLog("");
        String domainName = regionRelation.getDomainName();
        // An empty domain name gives an empty filter; domain "D" gives [C_DOMAINNAME]='D', which
        // later queries extend with AND clauses.
        QUERY_FILTER = TextUtils.isEmpty(domainName) ? "" : "[C_DOMAINNAME]='" + domainName + "'";
    }

    /**
     * 获取根节点
     */
    public ADBean getRoot() {
        MZLog.MZStabilityLog("");
        Table temTable = DataManager.getInstance().getTable("FL_SYS_BACKUPDICTS");
        String temFilter = QUERY_FILTER + " AND I_JB=" + getTopLevel();
        RecordSet temRecordSet = temTable.Query("I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME", temFilter);
        // If several rows sit at the top level, only the first returned row becomes the root; no
        // rows gives null.
        return temRecordSet.size() == 0 ? null : getADBean(temRecordSet.get(0));
    }

    /**
     * Returns the children of the node coded pParentCode at level pGradeLevel. If either the
     * dictionary result or the layer's code list is empty, the result is an empty list. Every kept
     * child is flagged as a parent, and the contains check scans the code list once per dictionary
     * row.
     */
    public ArrayList<Node> getNodeListByCode(int pGradeLevel, String pParentCode) {
        MZLog.MZStabilityLog("");
        ArrayList<Node> nodeParent = new ArrayList<>();
        //查询字典表获取子节点
        RecordSet dictionaryRS = getDataRowByDictionaryTable(pGradeLevel, pParentCode);
        //查询区域表，获取出区域表上含有的区域编码，这里是为了解决字典表有的数据在区域表上不存在的问题
        ArrayList<String> layerUniqueCodeList = getLayerZQRecordSet(pGradeLevel, pParentCode);

        if (dictionaryRS.size() != 0 && !layerUniqueCodeList.isEmpty()) {
            for (int i = 0; i < dictionaryRS.size(); i++) {
                DataRow temDataRow = dictionaryRS.get(i);
                String temCode = temDataRow.getValue("C_CODE");
                if (layerUniqueCodeList.contains(temCode)) {
                    ADBean temADBean = getADBean(temDataRow);
                    temADBean.setParent(true);
                    nodeParent.add(temADBean);
                }
            }
        }
        return nodeParent;
    }

    private RecordSet getDataRowByDictionaryTable(int pGradeLevel, String pParentCode) {
        MZLog.MZStabilityLog("");
        // The subquery finds the I_ID of the parent row by level and code inside the domain, and
        // the outer filter selects rows whose I_PARID equals it. For example, level 2 and code
        // "1234" returns the rows whose parent is the level-2 row coded 1234.
        String temFilter = QUERY_FILTER + " and  I_PARID = (SELECT I_ID FROM FL_SYS_BACKUPDICTS where" + QUERY_FILTER + " AND I_JB=" + pGradeLevel + " AND C_CODE = '" + pParentCode + "'" + ")";
        return DataManager.getInstance()
                .getTable("FL_SYS_BACKUPDICTS")
                .Query("I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME", temFilter);
    }

    /**
     * 获取区域表的所有不重复区域代码
     */
    private ArrayList<String> getLayerZQRecordSet(int pGradeLevel, String pParentCode) {
        MZLog.MZStabilityLog("");
        ArrayList<String> uniqueValues = new ArrayList<>();

        //根据字典表层级获取区域层级
        RegionLayerBean temRegionLayerBean = getChildLevel(pGradeLevel);
        //获取区域层级的图层的区域编码所在的字段
        if (temRegionLayerBean != null) {
            String temLayerName = temRegionLayerBean.getLayerName();
            String temFieldName = temRegionLayerBean.getFieldName();
            RecordSet temRecordSet = getUniqueValuesRS(temLayerName, temFieldName);
            if (temRecordSet != null) {
                ArrayList<DataRow> temDataRows = temRecordSet.getDataRows();
                for (DataRow temDataRow : temDataRows) {
                    // Each distinct field value becomes one entry, and getNodeListByCode compares
                    // these entries against dictionary C_CODE values.
                    String temValue = temDataRow.getValue(temFieldName);
                    uniqueValues.add(temValue);
                }
            }
        }
        return uniqueValues;
    }

    private RecordSet getUniqueValuesRS(String layerName, String fieldName) {
        RecordSet rs = null;
        MZLog.MZStabilityLog("");
        if (!TextUtils.isEmpty(layerName) && !TextUtils.isEmpty(fieldName)) {
            Table temTable = DataManager.getInstance().getTable(layerName);
            if (temTable != null) {
                String temSQL = "SELECT DISTINCT " + fieldName + " FROM  "
                        + (layerName.indexOf('[') < 0 ? "[" + layerName + "]" : layerName);
                IDataProvider temIDataProvider = temTable.getDataProvider();
                rs = temIDataProvider.rawQuery(temSQL);
            }
        }
        // Null when either name is empty or the table is not found, and the caller treats that as
        // no codes.
        return rs;
    }


    private RegionLayerBean getChildLevel(int gradeLevel) {
        MZLog.MZStabilityLog("");
        RegionLayerBean temRegionLayerBean;
        // With a bottom level of 5, level 5 gives null and level 3 gives the layer bean for level
        // 4.
        if (gradeLevel >= regionRelation.getBottomLevel()) {
            temRegionLayerBean = null;
        } else {
            int temChildLevel = gradeLevel+1;
            temRegionLayerBean = regionRelation.getLayerBeanByLevel(temChildLevel);
        }
        return temRegionLayerBean;
    }


    /**
     * 根据区域编码获取区域信息
     */
    public ArrayList<Node> getNodeListByCode(String code) {
        // Looks a code up across all levels in the domain, so the list can hold several nodes if
        // the code repeats; it is null only when the table is missing.
        MZLog.MZStabilityLog("");
        Table temTable = DataManager.getInstance().getTable("FL_SYS_BACKUPDICTS");
        if (temTable == null) {
            return null;
        }
        String temFilter = QUERY_FILTER + " AND C_CODE='" + code + "'";
        RecordSet temRecordSet = temTable.Query("I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME", temFilter);
        ArrayList<Node> nodeParent = new ArrayList<>();
        for (int i = 0; i < temRecordSet.size(); i++) {
            DataRow temDataRow = temRecordSet.get(i);
            ADBean temADBean = getADBean(temDataRow);
            temADBean.setParent(true);
            nodeParent.add(temADBean);
        }
        return nodeParent;
    }


    private ADBean getADBean(DataRow dataRow) {
        long id = dataRow.getLongValue("I_ID");
        long parentId = dataRow.getLongValue("I_PARID");
        String code = dataRow.getValue("C_CODE");
        String name = dataRow.getValue("C_DESCRIBE");
        int gradeLevel = dataRow.getIntValue("I_JB");
        // Only the id, parent id, code, description and level columns are mapped into the bean.
        return new ADBean(
                id, parentId, code, name, gradeLevel);
    }

    /**
     * 定位行政区域
     * 根据层级获取到拥有定位要素的图层名称
     */
    public DataRow getLocationDataRow(ADBean selectADBean) {
        MZLog.MZStabilityLog("");
        DataRow temLocationDataRow = null;
        int temLevel = selectADBean.getOwnLevel();
        // The bean's own level picks the layer; the feature whose code field equals the bean's
        // code is returned, taking the first row on duplicates, or null when nothing matches.
        RegionLayerBean temRegionLayerBean = regionRelation.getLayerBeanByLevel(temLevel);
        if (temRegionLayerBean != null) {
            String temTableName = temRegionLayerBean.getLayerName();
            String temFieldName = temRegionLayerBean.getFieldName();
            //定位时适用于机构编码唯一
            String temFilter = temFieldName + " ='" + selectADBean.getCode() + "'";

            Table temTable = DataManager.getInstance().getTable(temTableName);
            if (temTable != null) {
                RecordSet temRecordSet = temTable.Query("*", temFilter);
                if (temRecordSet.size() != 0) {
                    temLocationDataRow = temRecordSet.get(0);
                }
            }
        }
        return temLocationDataRow;
    }

    /**
     * 根据地图中心点获取中心点所在的区域
     */
    public ADBean getZQInfoByCenterPoint(MapControl pMapControl) {
        MZLog.MZStabilityLog("");
        GeoPoint temGeoPoint = createMapCenterPointGeometry(pMapControl);
        ADBean temADBean = null;
        // The first layer in this order that passes isContainsLevel and has a feature containing
        // the centre point decides the result; the break stops the search there.
        List<RegionLayerBean> temLayerBeanList = regionRelation.sortRegionLayerList(2);
        if (temLayerBeanList != null) {
            for (RegionLayerBean temRegionLayerBean : temLayerBeanList) {
                int level = temRegionLayerBean.getLevel();
                String temTableName = temRegionLayerBean.getLayerName();
                if (isContainsLevel(level)) {
                    DataRow temDataRow = getContainsData(pMapControl, temGeoPoint, temTableName);
                    if (temDataRow != null) {
                        String temFieldName = temRegionLayerBean.getFieldName();
                        String temCode = temDataRow.getValue(temFieldName);
                        // For the 12-digit code "123456789012" this yields "12", "1234", "123456",
                        // "123456789", "123456789012".
                        String[] temZQCodes = obtainDistrict(temCode);
                        //该循环保证树形结构正确
                        for (int i = temZQCodes.length - 1; i > -1; i--) {
                            String temzqCode = temZQCodes[i];
                            if (temzqCode.equals("-1")) {
                                continue;
                            }
                            //根据区域编码获取字典表中的区域记录
                            temADBean = buildADBean(temzqCode, temADBean);
                        }
                        break;
                    }
                }
            }
        }
        return temADBean;
    }

    private boolean isContainsLevel(int level) {
        return level >= getTopLevel() && level <= getBottomLevel();
    }

    private String[] obtainDistrict(String temCode) {
        MZLog.MZStabilityLog("");
        boolean isLongZQCode = true;
        //目前固定存12位
        String[] temZQCodes = new String[]{"-1", "-1", "-1", "-1", "-1"};
        if (isLongZQCode) {
            // Codes of length 5, 7, 8, 10, 11 or above 12 match no branch and leave every slot at
            // -1, so no node is built.
            if (temCode.length() <= 2) {
                temZQCodes[0] = temCode.substring(0, 2);
            } else if (temCode.length() <= 4) {
                temZQCodes[0] = temCode.substring(0, 2);
                temZQCodes[1] = temCode.substring(0, 4);
            } else if (temCode.length() == 6) {
                temZQCodes[0] = temCode.substring(0, 2);
                temZQCodes[1] = temCode.substring(0, 4);
                temZQCodes[2] = temCode.substring(0, 6);
            } else if (temCode.length() == 9) {
                temZQCodes[0] = temCode.substring(0, 2);
                temZQCodes[1] = temCode.substring(0, 4);
                temZQCodes[2] = temCode.substring(0, 6);
                temZQCodes[3] = temCode;
            } else if (temCode.length() == 12) {
                temZQCodes[0] = temCode.substring(0, 2);
                temZQCodes[1] = temCode.substring(0, 4);
                temZQCodes[2] = temCode.substring(0, 6);
                temZQCodes[3] = temCode.substring(0, 9);
                temZQCodes[4] = temCode;
            }
        }
        return temZQCodes;
    }


    private ADBean buildADBean(String zqCode, ADBean childADBean) {
        MZLog.MZStabilityLog("");
        // When the code has no dictionary row, or several, childADBean is returned unchanged, so
        // that level is skipped and the chain still continues upward.
        if (!TextUtils.isEmpty(zqCode)) {
            //因为根据区域编码去字典表查询，获取不到行政区域名称，只能按查询条件获取。
            ArrayList<Node> temNodeList = getNodeListByCode(zqCode);
            if (temNodeList != null && temNodeList.size() == 1) {
                ADBean temADBean = (ADBean) temNodeList.get(0);
                if (childADBean != null) {
                    temADBean.addChild(childADBean);
                }
                childADBean = temADBean;
            }
        }
        return childADBean;
    }

    /**
     * 创建地图中心点的要素
     */
    private GeoPoint createMapCenterPointGeometry(MapControl pMapControl) {
        MZLog.MZStabilityLog("");
        // Copies the centre's X, Y and the coordinate system's SRID into a fresh mzPoint wrapped
        // in the same coordinate system.
        GeoPoint temGeoPoint = pMapControl.getCenterPoint();
        CoordinateSystem temCoordinateSystem = temGeoPoint.getCoordinateSystem();
        mzPoint temMzPoint = new mzPoint();
        temMzPoint.setX(temGeoPoint.getX());
        temMzPoint.setY(temGeoPoint.getY());
        temMzPoint.setSrid(temCoordinateSystem.getSrid());

        return new GeoPoint(temCoordinateSystem, temMzPoint);
    }

    private DataRow getContainsData(MapControl pMapControl, GeoPoint pGeoPoint, String pTableName) {
        DataRow temDataRow = null;
        MZLog.MZStabilityLog("");
        GeoMap temGeoMap = pMapControl.getGeoMap();
        if (temGeoMap != null) {
            FeatureLayer temFeatureLayer = temGeoMap.getFeatureLayerByTableName(pTableName);
            // Only layers visible at the current map transform are hit-tested; a missing or hidden
            // layer yields null, so the caller moves to the next layer.
            if (temFeatureLayer != null && temFeatureLayer.getLayerVisibleByMVTForm(temGeoMap.getTransform())) {
                temDataRow = SketchPretreatment.getContainsData(temFeatureLayer, pGeoPoint);
            }
        }
        return temDataRow;
    }

}
