/*
 * Base for vector layers that keeps selection and highlight state. Each state is held twice: a
 * list in insertion order and a HashMap keyed by id for fast membership tests. select, deSelect,
 * setHighLight and setUnHighLight update both, and skip ids already present or not present.
 * Selections are cleared when the layer is hidden or made unselectable. Subclasses implement hit
 * testing and envelope selection; snapping, accurate snapping and path finding return nothing by
 * default.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 矢量数据库图层; 添加数据库中几何数据方法;
 *
 */
public abstract class VectorLayer extends ILayer {
    /**
     * 已选择对象列表
     */
    protected ArrayList<MapSelectedObject> selectedObjects = new ArrayList<MapSelectedObject>();

    /**
     * 加快查找速度
     */
    protected Map<String, String> selectFeatures = new HashMap<String, String>();

    /**
     * 已高亮显示的对象的ID列表
     */
    protected ArrayList<String> highLightObjects = new ArrayList<String>();

    public abstract MapSelectedObject labelHitTest(PointF pixcel);


    /**
     * 清除所有选择
     */
    public boolean clearSelections() {
        // The flag is taken before clearing, so it tells whether anything was selected.
        boolean result = selectFeatures.size() > 0 || selectedObjects.size() > 0;
        selectFeatures.clear();
        selectedObjects.clear();
        return result;
    }

    /**
     * 清除所有的高亮显示
     */
    public void clearHighlights() {
        highLightFeatures.clear();
        highLightObjects.clear();
    }

    /**
     * 获取已选择的对象
     *
     * @return
     */
    public ArrayList<MapSelectedObject> getSelections() {
        // Returns the list itself, so changes made to it bypass selectFeatures.
        return this.selectedObjects;
    }

    /**
     * 选中指定图元
     *
     * @param id 要素
     */
    public void select(String id) {
        // The map check keeps duplicates out; calling select("5") twice adds only one object.
        if (!selectFeatures.containsKey(id)) {
            selectFeatures.put(id, id);
            selectedObjects.add(new MapSelectedObject(this, id));
        }
    }

    @Override
    public void setLayerVisible(boolean visible) {
        super.setLayerVisible(visible);
        // Hiding clears the selection; showing the layer again does not bring it back.
        if (!visible) {
            clearSelections();
        }
    }

    public abstract MapSelectedObject mapSelectOne(Envelope envelope);

    /***
     * 在当前图层根据点击参数选择一个，有标注的要优先取到，返回所选MapSelectedObject;
     * Pixcel 为当前点击点
     */
    public abstract MapSelectedObject mapLabelSelectOne(PointF pixcel);

    /***
     * 选出Envelope覆盖下的所有对象
     *
     * @param envelope
     * @return List
     */
    public abstract List<MapSelectedObject> mapSelect(Envelope envelope, SelectMode mode);

    /**
     * 取消选中指定要素
     *
     * @param id 要素
     */
    public void deSelect(String id) {
        if (selectFeatures.containsKey(id)) {
            selectFeatures.remove(id);
            int index = -1;
            for (MapSelectedObject mso : selectedObjects) {
                index++;
                // Returning right after remove ends the for-each loop; going on iterating would
                // throw ConcurrentModificationException.
                if (mso.getId().equals(id)) {
                    selectedObjects.remove(index);
                    return;
                }
            }
        }
    }

    /**
     * 获取已高亮显示的对象的ID列表
     *
     * @return
     */
    public ArrayList<String> getHighLightObjects() {
        return this.highLightObjects;
    }

    /**
     * 高亮显示指定要素
     *
     * @param id
     */
    public void setHighLight(String id) {
        if (!highLightFeatures.containsKey(id)) {
            highLightFeatures.put(id, id);
            highLightObjects.add(id);
        }
    }

    //加快查找速度
    protected Map<String, String> highLightFeatures = new HashMap<String, String>();

    /**
     * 取消高亮显示指定要素
     *
     * @param id 要素
     */
    public void setUnHighLight(String id) {
        if (highLightFeatures.containsKey(id)) {
            highLightFeatures.remove(id);
            int index = -1;
            for (String mso : highLightObjects) {
                index++;
                if (mso.equals(id)) {
                    // The same early return as in deSelect keeps the iterator from running on
                    // after the list has changed.
                    highLightObjects.remove(index);
                    return;
                }
            }
        }
    }

    private boolean isSelectable = true;

    /**
     * 当前是否可选择
     */
    @Override
    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * 设置是否可选，不可选时清除所有选择
     *
     * @param selectable 可选择
     */
    @Override
    public void setIsSelectable(boolean selectable) {
        isSelectable = selectable;
        // Making the layer unselectable clears its selection; making it selectable again restores
        // nothing.
        if (!isSelectable) {
            clearSelections();
        }
    }

    /***
     *  MapSelect
     * @param idList
     * @return
     */
    public List<MapSelectedObject> mapSelect(List<String> idList) {
        String id = null;
        for (int i = 0; i < idList.size(); i++) {
            id = idList.get(i);
            select(id);
        }
        // Returns the whole selection, including objects selected earlier, not only those in
        // idList.
        return selectedObjects;
    }

    private boolean isEditable = true;

    /**
     * 图层是否可编辑<p>
     * 图层默认：可编辑。<p>
     *
     * @return
     */
    @Override
    public boolean isEditable() {
        return isEditable;
    }

    @Override
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Reported by isSnapEnabled; true unless a subclass changes it.
     */
    protected boolean isSnapVertex = true;

    public boolean isSnapEnabled() {
        return isSnapVertex;
    }

    /**
     * 捕捉方法
     *
     * @param snapEnv      捕捉的范围
     * @param snapInfoList 捕捉记录列表
     * @return 是否有捕捉到的记录加入列表
     */
    public boolean snap(Envelope snapEnv, List<SnapInfo> snapInfoList) {
        // By default nothing is snapped and the list is left unchanged.
        return false;
    }

    /**
     * 路径规划
     *
     * @param ptStart
     * @param ptStop
     * @return 坐标点组
     */
    public List<GeoPoint> pathFind(GeoPoint ptStart, GeoPoint ptStop) {
        // By default returns a new empty list.
        return new ArrayList<GeoPoint>();
    }

    /**
     * 精确捕捉
     *
     * @param testPoint
     * @param snapInfoList
     * @param mapCoordinateSystem 精确捕捉到的最接近点加入到列表
     * @return 列表中是否有最接近的点
     */
    public boolean accurateSnap(GeoPoint testPoint, List<SnapInfo> snapInfoList, CoordinateSystem mapCoordinateSystem) {
        // By default finds no point and leaves the list unchanged.
        return false;
    }
}
