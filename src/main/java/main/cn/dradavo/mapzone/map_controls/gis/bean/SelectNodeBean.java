/*
 * Holds one node of a property panel tree: its description text, a coordinate system and a list of
 * detail beans. The constructor sets the first two. The detail list starts empty; the caller fills
 * it through the live list returned by getDescribeBean or replaces it whole with setDescribeBeen.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 属性面板樹節點bean，包含節點描述、節點詳情列表、坐標系等信息
 */
public class SelectNodeBean {

    private String nodeDescribe;
    private CoordinateSystem coordinateSystem;
    /**
     * Starting with an empty list keeps getDescribeBean non-null until a null list is passed to
     * the setter.
     */
    private List<SelectNodeDescribeBean> describeBean = new ArrayList<>();

    public SelectNodeBean(String nodeDescribe, CoordinateSystem coordinateSystem){
        this.nodeDescribe = nodeDescribe;
        this.coordinateSystem = coordinateSystem;
    }

    public String getNodeDescribe() {
        return nodeDescribe;
    }

    public void setNodeDescribe(String nodeDescribe) {
        this.nodeDescribe = nodeDescribe;
    }

    public List<SelectNodeDescribeBean> getDescribeBean() {
        return describeBean;
    }

    public void setDescribeBeen(List<SelectNodeDescribeBean> describeBean) {
        this.describeBean = describeBean;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }
}
