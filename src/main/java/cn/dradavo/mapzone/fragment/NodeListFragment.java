/*
 * Shows the vertices of the first geometry selected on the map as a grouped, expandable list,
 * draws them on a node overlay layer, and can export them to a text file. onCreateView starts a
 * CommonTask whose doingOperate step calls getGeometryPoint to flatten the geometry into
 * selectNodeBeen and coordinateSystem and hands that list to the overlay, and whose resultOperate
 * step builds the list view from the same fields. Clicking a vertex updates both the overlay and
 * the adapter with the same group and child indexes. The overlay layer is added when the task runs
 * and removed in onDestroy, which runs after close removes the fragment.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.NodeListAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeDescribeBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

//节点列表
public class NodeListFragment extends Fragment {
    /**
     * Map taken from the application singleton in onCreateView; onDestroy uses it too, so
     * onCreateView must have run first.
     */
    private GeoMap geoMap;
    /**
     * Set by getGeometryPoint from the selected geometry; the adapter and export both use it to
     * decide how many decimals to print.
     */
    private CoordinateSystem coordinateSystem;//构建Geometry的坐标系
    /**
     * One entry per ring, line or point group, in the order getGeometryPoint visits them; list
     * group positions index straight into it, and so do overlay group positions.
     */
    private List<SelectNodeBean> selectNodeBeen;

    /**
     * Takes no arguments; all state is filled later from the map's current selection.
     */
    public static NodeListFragment createInstance() {
        return new NodeListFragment();
    }

    /**
     * The view is returned at once, but its list is only filled once the task's resultOperate step
     * calls initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_node_list_layout, null);
        MapzoneApplication.getInstance().addStack(this);
        geoMap = MapzoneApplication.getInstance().getGeoMap();
        CommonTask commonTask = new CommonTask(getContext(), "请稍等", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                //获取地图中选中对象
                List<MapSelectedObject> mapSelectedObjects = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects();
                // Only the first selected object is used; an empty selection list makes get(0)
                // throw IndexOutOfBoundsException.
                IGeometry geometry = mapSelectedObjects.get(0).getGeometry();//第一个选中对象的图形
                getGeometryPoint(geometry);
                // The overlay layer is created before the node list is passed to it, because
                // getNodeOverlayLayer is called on the very next line.
                geoMap.addNodeOverlayLayer();
                geoMap.getNodeOverlayLayer().setSelectNodeBeen(selectNodeBeen);
                return null;
            }

            @Override
            public boolean resultOperate(Context context, Object data) {
                // By this point doingOperate has filled selectNodeBeen and coordinateSystem, which
                // initView passes to the adapter.
                initView(contentView);
                //刷新地图
                MapzoneApplication.getInstance().getGeoMap().refreshAsync();
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        commonTask.execute();
        MZLog.MZStabilityLog("NodeListFragment，节点列表");
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Undoes the addNodeOverlayLayer call from the task, then redraws so the vertex markers
        // disappear from the map.
        geoMap.removeNodeOverlayLayer();
        geoMap.refreshAsync();
        super.onDestroy();
    }

    /**
     * Wires the adapter, vertex clicks, and the back and export buttons onto the inflated layout.
     */
    private void initView(View contentView) {
        ExpandableListView lvList = contentView.findViewById(R.id.lv_list_node_list);
        final NodeListAdapter adapter = new NodeListAdapter(selectNodeBeen, getContext(), coordinateSystem);
        lvList.setAdapter(adapter);
        lvList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // The overlay and the adapter get the same pair of indexes, so the map highlight
                // and the list highlight stay in step.
                geoMap.getNodeOverlayLayer().setSelectNodeIndexAndRefresh(groupPosition, childPosition);
                adapter.setSelectNode(groupPosition, childPosition);
                adapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        // While every group is still collapsed, the list's item count equals the number of groups,
        // so this loop expands each group once; for a polygon with two holes that is three groups.
        int count = lvList.getCount();
        for (int i = 0; i < count; i++) {
            lvList.expandGroup(i);
        }
        contentView.findViewById(R.id.btn_back_node_list_fragment).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });
        contentView.findViewById(R.id.btn_export).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                export();
            }
        });
    }

    /**
     * Asks for a file name in a dialog, then writes every group and its vertices as
     * comma-separated lines when the dialog's button listener fires.
     */
    private void export() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.singleline_edittext_layout, null);
        final EditText etScaleValue = contentView.findViewById(R.id.singleline_edittext_et);
        TextView tvNameLabel = contentView.findViewById(R.id.tv_name_lable);
        tvNameLabel.setText("请输入导出文件名:");
        AlertDialogs.getInstance().showCustomViewDialog(getContext(), contentView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                String name = etScaleValue.getText().toString();
                // Files go into a folder named after the current data name, under the node path
                // from MapzoneConfig; mkdirs creates any missing parent folders.
                File exportPath = new File(MapzoneConfig.getInstance().getMZNodePath() + "/" + MapzoneConfig.getInstance().getDataName());
                if (!exportPath.exists()) {
                    exportPath.mkdirs();
                }
                long time = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date d1 = new Date(time);
                // The typed name is followed by an underscore and a timestamp in the form year,
                // month, day, hour, minute, second, so exporting twice with the same name gives
                // two files.
                File exportFile = new File(exportPath.getAbsolutePath() + "/" + name + "_" + format.format(d1) + ".txt");
                FileWriter writer = null;
                try {
                    exportFile.createNewFile();
                    writer = new FileWriter(exportFile);
                    // Header row for the id, x and y columns; every line ends with CRLF.
                    writer.write("序号,x坐标,y坐标\r\n");
                    writer.flush();
                    for (int i = 0; i < selectNodeBeen.size(); i++) {
                        // Each group begins with its own label line, followed by its vertex rows.
                        writer.write(selectNodeBeen.get(i).getNodeDescribe() + "\r\n");
                        List<SelectNodeDescribeBean> describeBeans = selectNodeBeen.get(i).getDescribeBean();
                        DecimalFormat df = null;
                        // Geographic coordinates get eight decimals and projected ones two; for
                        // example 120.123456789 prints as 120.12345679, and 3512345.678 prints as
                        // 3512345.68.
                        if (coordinateSystem.isGeographicCoordinateSystem()) {
                            df = new DecimalFormat("#.00000000");
                        } else {
                            df = new DecimalFormat("#.00");
                        }

                        for (int j = 0; j < describeBeans.size(); j++) {
                            SelectNodeDescribeBean describeBean = describeBeans.get(j);
                            // One row per vertex, with its id counting up from 1 inside its group,
                            // for example 2,3512345.68,412345.10.
                            writer.write(describeBean.getId() + "," + df.format(describeBean.getX()) + "," + df.format(describeBean.getY()) + "\r\n");
                        }
                        writer.flush();
                    }
                    writer.close();
                    // The success message is shown only after every group has been written.
                    AlertDialogs.getInstance().showCustomViewDialog(getContext(), "导出成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IO error, the message includes the exception text; the finally block
                    // still closes the writer, and the dialog is then dismissed either way.
                    AlertDialogs.getInstance().showCustomViewDialog(getContext(), "导出失败" + e.toString());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds selectNodeBeen from scratch on each call and records the geometry's coordinate
     * system; each ring, line or lone point becomes one group whose vertex ids start at 1. A
     * geometry of any type not checked below leaves the list empty.
     */
    public void getGeometryPoint(IGeometry geometry) {
        selectNodeBeen = new ArrayList<>();
        coordinateSystem = geometry.getCoordinateSystem();
        // A single point gives one group that holds one vertex with id 1.
        if (geometry instanceof GeoPoint) {
            SelectNodeBean selectNodeBean = new SelectNodeBean("第1个外边界", coordinateSystem);
            GeoPoint geoPoint = (GeoPoint) geometry;
            SelectNodeDescribeBean point = new SelectNodeDescribeBean(1, geoPoint.getX(), geoPoint.getY());
            selectNodeBean.getDescribeBean().add(point);
            selectNodeBeen.add(selectNodeBean);
        } else if (geometry instanceof GeoMultiPoint) {
            GeoMultiPoint geoMultiPoint = (GeoMultiPoint) geometry;
            int count = geoMultiPoint.getGeoPointCount();
            SelectNodeBean selectNodeBean = null;
            for (int i = 0; i < count; i++) {
                selectNodeBean = new SelectNodeBean("第" + (i + 1) + "个外边界", coordinateSystem);
                GeoPoint geoPoint = geoMultiPoint.getGeoPoint(i);
                SelectNodeDescribeBean point = new SelectNodeDescribeBean(1, geoPoint.getX(), geoPoint.getY());
                selectNodeBean.getDescribeBean().add(point);
                selectNodeBeen.add(selectNodeBean);
            }
        } else if (geometry instanceof GeoMultiLine) {
            GeoMultiLine multGeoLine = (GeoMultiLine) geometry;
            int lineCount = multGeoLine.getGeoLineCount();
            for (int i = 0; i < lineCount; i++) {
                SelectNodeBean selectNodeBean = new SelectNodeBean("第" + (i + 1) + "个外边界", coordinateSystem);
                GeoLine geoLine = multGeoLine.getGeoLine(i);
                int count = geoLine.getPointCount();
                for (int j = 0; j < count; j++) {
                    GeoPoint geoPoint = geoLine.getPoint(j);
                    SelectNodeDescribeBean point = new SelectNodeDescribeBean(j + 1, geoPoint.getX(), geoPoint.getY());
                    selectNodeBean.getDescribeBean().add(point);
                }
                selectNodeBeen.add(selectNodeBean);
            }
        } else if (geometry instanceof GeoLine) {
            SelectNodeBean selectNodeBean = new SelectNodeBean("第1个外边界", coordinateSystem);
            GeoLine geoLine = (GeoLine) geometry;
            int count = geoLine.getPointCount();
            for (int i = 0; i < count; i++) {
                GeoPoint geoPoint = geoLine.getPoint(i);
                SelectNodeDescribeBean point = new SelectNodeDescribeBean(i + 1, geoPoint.getX(), geoPoint.getY());
                selectNodeBean.getDescribeBean().add(point);
            }
            selectNodeBeen.add(selectNodeBean);
        } else if (geometry instanceof GeoPolygon) {
            GeoPolygon geoPolygon = (GeoPolygon) geometry;
            mzRing ring = geoPolygon.GetExteriorRing();
            int count = ring.getPointCount();
            SelectNodeBean selectNodeBean = new SelectNodeBean("第1个外边界", coordinateSystem);
            for (int i = 0; i < count; i++) {
                mzPoint point = ring.GetPoint(i);
                SelectNodeDescribeBean describeBean = new SelectNodeDescribeBean(i + 1, point.getX(), point.getY());
                selectNodeBean.getDescribeBean().add(describeBean);
            }
            selectNodeBeen.add(selectNodeBean);

            int innerCount = geoPolygon.getInnerRingCount();
            // Hole labels give the boundary number and then the hole number, both counted from 1.
            for (int i = 0; i < innerCount; i++) {
                SelectNodeBean selectNodeBean1 = new SelectNodeBean("第1个外边界，第" + (i + 1) + "个岛洞", coordinateSystem);
                mzRing mzRing = geoPolygon.GetInnerRing(i);
                int innerRingCount = mzRing.getPointCount();
                for (int j = 0; j < innerRingCount; j++) {
                    mzPoint mzPoint = mzRing.GetPoint(j);
                    SelectNodeDescribeBean describeBean = new SelectNodeDescribeBean(j + 1, mzPoint.getX(), mzPoint.getY());
                    selectNodeBean1.getDescribeBean().add(describeBean);
                }
                selectNodeBeen.add(selectNodeBean1);
            }
        } else if (geometry instanceof GeoMultiPolygon) {
            GeoMultiPolygon multiPolygon = (GeoMultiPolygon) geometry;
            int polygonCount = multiPolygon.getPolygonCount();
            for (int i = 0; i < polygonCount; i++) {
                GeoPolygon geoPolygon = multiPolygon.getPolygon(i);
                mzRing ring = geoPolygon.GetExteriorRing();
                int count = ring.getPointCount();
                SelectNodeBean selectNodeBean = new SelectNodeBean("第" + (i + 1) + "个外边界", coordinateSystem);
                for (int j = 0; j < count; j++) {
                    mzPoint point = ring.GetPoint(j);
                    SelectNodeDescribeBean describeBean = new SelectNodeDescribeBean(j + 1, point.getX(), point.getY());
                    selectNodeBean.getDescribeBean().add(describeBean);
                }
                selectNodeBeen.add(selectNodeBean);

                int innerCount = geoPolygon.getInnerRingCount();
                for (int j = 0; j < innerCount; j++) {
                    SelectNodeBean selectNodeBean1 = new SelectNodeBean("第" + (i + 1) + "个外边界，第" + (j + 1) + "个岛洞", coordinateSystem);
                    mzRing mzRing = geoPolygon.GetInnerRing(j);
                    int innerRingCount = mzRing.getPointCount();
                    for (int k = 0; k < innerRingCount; k++) {
                        mzPoint mzPoint = mzRing.GetPoint(k);
                        SelectNodeDescribeBean describeBean = new SelectNodeDescribeBean(k + 1, mzPoint.getX(), mzPoint.getY());
                        selectNodeBean1.getDescribeBean().add(describeBean);
                    }
                    selectNodeBeen.add(selectNodeBean1);
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity. commitAllowingStateLoss
     * lets the removal go through even after the activity has saved its state.
     */
    public void close() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

}
