/*
 * Builds a dialog for picking a coordinate system, with one tab per ellipsoid from
 * CoordinateSystemRepository across the top and that ellipsoid's coordinate systems listed below.
 * show inflates the layout and calls initViews, which builds the tabs through initTitleLayout and
 * fills the adapter for the first tab. Clicking a tab moves the highlight drawables from the
 * previous tab, tracked in lastTabIndex, and reloads the list, which clears the selection. The
 * confirm button asks the adapter for the selected row and passes it, as a CoordinateSystem, to
 * the OnButtonClickListener.
 */
package cn.dradavo.mapzone.wiget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;

public class CoordinateSystemChooseDialog {
    /**
     * Ellipsoids in repository order; tab i and the Integer tag on tab i both refer to element i.
     */
    private List<CoordinateSystemRepository.EllipsoidBean> ellipsoidBeans;

    private LinearLayout titleLayout;
    private TextView[] tabs;
    /**
     * Index of the highlighted tab; the click handler compares against it and undoes that tab's
     * highlight.
     */
    private int lastTabIndex;
    /**
     * Base thickness in pixels for the separator and underline drawables, read from a dimension.
     */
    private int lineSize;

    private OnButtonClickListener listener;
    private CoordinateSystemListAdapter adapter;

    private Context context;


    public CoordinateSystemChooseDialog(Context context) {
        this.context = context;
        ellipsoidBeans = CoordinateSystemRepository.getInstance().getEllipsoidBeans();
        this.lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 初始化视图
     */
    public void initViews(View contentView) {
        // Assumes at least one ellipsoid, since tabs[0] and ellipsoidBeans.get(0) are used without
        // checks.
        titleLayout = (LinearLayout) contentView.findViewById(R.id.coordinate_tab_content);
        initTitleLayout(titleLayout);
        //布局完成后选中第一个标签
        titleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The underline needs the tab's measured width, which is zero until layout. So the
                // first tab is highlighted in a global-layout callback that removes itself after
                // one run.
                Drawable verticalLine =  getVerticalLine();
                tabs[0].setTextColor(getContext().getResources().getColor(R.color.text_normal));
                tabs[0].setCompoundDrawables(null, null, verticalLine, getSelectLine(tabs[0].getWidth()));

                titleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        ListView lvShow = (ListView) contentView.findViewById(R.id.coordinate_list);

        adapter = new CoordinateSystemListAdapter(getContext());
        // No item callback is set, so selection changes only show in the list and are read back
        // when confirming.
        adapter.setOnItemClickListen(null);
        lvShow.setAdapter(adapter);
        lvShow.setOnItemClickListener(adapter);
        // Starts on the first tab, so lastTabIndex is reset to 0.
        lastTabIndex = 0;
        // Loading data resets the adapter's selection to none.
        adapter.updataData(getCoordinateSystems(ellipsoidBeans.get(0)));
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab's tag is its index, set in initTitleLayout; clicking the current tab does
            // nothing.
            int currentTabIndex = (Integer) v.getTag();
            if (currentTabIndex != lastTabIndex) {
                // The previous tab keeps only a right separator and gets the gray text color; the
                // clicked tab gets the separator plus an underline, in the normal text color.
                tabs[lastTabIndex].setCompoundDrawables(null, null, getVerticalLine(), null);
                tabs[lastTabIndex].setTextColor(
                        getContext().getResources().getColor(R.color.text_color_gray));
                ((TextView) v).setCompoundDrawables(null, null,
                        getVerticalLine(), getSelectLine(v.getWidth()));
                ((TextView) v).setTextColor(
                        getContext().getResources().getColor(R.color.text_normal));
                adapter.updataData(
                        getCoordinateSystems(ellipsoidBeans.get(currentTabIndex)));
                lastTabIndex = currentTabIndex;
            }
        }
    };

    /**
     * 初始化标题栏的布局
     * @param titleLayout
     */
    public void initTitleLayout(LinearLayout titleLayout) {
        // With a null or empty list, no tabs are created and tabs stays null.
        if (ellipsoidBeans != null && ellipsoidBeans.size() > 0) {
            int tabsCount = ellipsoidBeans.size();
            tabs = new TextView[tabsCount];
            // A width of 0 with weight 1 shares the row equally among the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            Drawable verticalLine =  getVerticalLine();
            for (int i = 0; i < tabsCount; i++) {
                // Tab labels drop "坐标系" and "经纬度" from the ellipsoid names.
                TextView tvTab = new TextView(getContext());
                tvTab.setText(ellipsoidBeans.get(i).getName().replace("坐标系", "").
                        replace("经纬度", ""));
                tvTab.setTag(Integer.valueOf(i));
                tvTab.setOnClickListener(tabClickListener);
                tvTab.setGravity(Gravity.CENTER);
                tvTab.setTextColor(getContext().getResources().getColor(R.color.text_color_gray));
                tabs[i] = tvTab;
                titleLayout.addView(tvTab, params);
                // Every tab but the last gets a right-side separator; one drawable instance is
                // shared by all of them.
                if (i < tabsCount - 1) {
                    tvTab.setCompoundDrawables(null, null, verticalLine, null);
                }
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        View contentView = createContentView(getContext());
        // The negative button carries the confirm handler, and the positive button has none.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("选择坐标系")
                .setView(contentView).setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, the click just dismisses.
                        if (listener != null) {
                            CoordinateSystem selectCoordinateSystem = adapter
                                    .getSelectCoordinateSystem();
                            // With nothing selected, a toast is shown and the listener is not
                            // called.
                            if (selectCoordinateSystem == null) {
                                Toast.makeText(getContext(), "请选择一个坐标系。", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            listener.onConfirm(selectCoordinateSystem);
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(true).create();
        alertDialog.show();
    }

    private View createContentView(Context context) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_coordinate_system_choese_layout, null);
        initViews(contentView);
        return contentView;
    }

    /**
     * Thin gray vertical line, inset at top and bottom. For example, lineSize 2 and a layer height
     * of 48 give bounds from (0,4) to (2,32).
     */
    private Drawable getVerticalLine() {
        Drawable verticalLine = new ColorDrawable(Color.parseColor("#DDDDDD"));
        verticalLine.setBounds(0, 2 * lineSize, lineSize,
                (int)getContext().getResources().getDimension(R.dimen.line_height_layer)  - 8*lineSize);
        return verticalLine;
    }

    /**
     * Blue bar set as the bottom compound drawable under the tab text. For example, width 200 and
     * lineSize 2 give left 2, right 184 and height 6.
     */
    private Drawable getSelectLine(int width) {
        Drawable selectLine = new ColorDrawable(Color.parseColor("#0F88EB"));
        selectLine.setBounds(1* lineSize, 0, width-8*lineSize, 3*lineSize);
        return selectLine;
    }
    /**
     * Flattens an ellipsoid's entries into list rows. An entry with a single srid gives one row;
     * any other entry expands into one row per srid in its range.
     */
    private ArrayList<SimpleSridNameInfobean> getCoordinateSystems(
            CoordinateSystemRepository.EllipsoidBean ellipsoidBean) {
        ArrayList<SimpleSridNameInfobean> coordinateSystems = new ArrayList<SimpleSridNameInfobean>();
        List<CoordinateSystemRepository.SridNameBean> sridNameBeans = ellipsoidBean
                .getSridNameBeans();
        for (CoordinateSystemRepository.SridNameBean sridNameBean : sridNameBeans) {
            int srid = sridNameBean.getSingleSrid();
            if (srid != -1) {
                String singleCoordName = sridNameBean.getSingleCoordName();
                    // Rows with this name get their srid appended in parentheses.
                    if ("Web墨卡托投影".equals(singleCoordName) ) {
                        singleCoordName = singleCoordName + "(" + srid + ")";
                    }
                coordinateSystems.add(new SimpleSridNameInfobean(srid, singleCoordName));
            } else {
                List<SimpleSridNameInfobean> itemList = getSridNameFromSrid(sridNameBean);
                if (itemList != null) {
                    coordinateSystems.addAll(itemList);
                }
            }
        }
        return coordinateSystems;
    }

    private List<SimpleSridNameInfobean> getSridNameFromSrid(CoordinateSystemRepository.SridNameBean sridNameBean) {
        List<SimpleSridNameInfobean> itemList = new ArrayList<SimpleSridNameInfobean>();
        // Both range ends are excluded: sridBegin 100 and sridEnd 104 give rows 101, 102 and 103.
        for (int i = sridNameBean.sridBegin + 1; i < sridNameBean.sridEnd; i++) {
            itemList.add(new SimpleSridNameInfobean(i, sridNameBean.getName(i)));
        }
        return itemList;
    }

    public interface OnButtonClickListener {
        void onConfirm(CoordinateSystem selectedSR);
    }

    /**
     * Holds the rows for the current tab and a single selected position, with -1 meaning none; it
     * also serves as the list's click listener.
     */
    private class CoordinateSystemListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private List<SimpleSridNameInfobean> data;
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        private int itemHeight;

        public CoordinateSystemListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // The context must be an Activity, because it is cast for the item height lookup.
            itemHeight = Constance.getItemHeight((Activity)context);
        }

        public void setOnItemClickListen(onItemClickListen itemListen) {
            this.itemListen = itemListen;
        }

        private onItemClickListen itemListen;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public CoordinateSystem getItem(int position) {
            // Builds a new CoordinateSystem from the row's srid on each call rather than storing
            // one.
            return CoordinateSystem.create(data.get(position).srid);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Fresh rows get the fixed item height; recycled rows keep it along with their
                // holder.
                convertView = inflater.inflate(R.layout.coordinate_list_item, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.coordinate_name);
                holder.ivSelected = convertView.findViewById(R.id.coordinate_select);
                convertView.setTag(holder);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = itemHeight;
                convertView.setLayoutParams(layoutParams);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String coordinateSystem = data.get(position).name;
            holder.tvName.setText(coordinateSystem);
            holder.tvName.setTag(position);
            // Only the selected row shows its check view; recycled rows are reset so stale marks
            // don't carry over.
            if (position == selectedPosition) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            View ivSelected;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the selected row again changes nothing. Otherwise the new position is
            // stored, the optional callback gets the CoordinateSystem, and the list redraws its
            // marks.
            if (position != selectedPosition) {
                selectedPosition = position;
                if (itemListen != null) {
                    itemListen.onItemClickListen(getItem(position));
                }
                notifyDataSetChanged();
            }
        }

        public CoordinateSystem getSelectCoordinateSystem() {
            return selectedPosition == -1 ? null : getItem(selectedPosition);
        }

        /**
         * Replacing data always drops the selection, since positions refer to the old list.
         */
        public void updataData(List<SimpleSridNameInfobean> data) {
            selectedPosition = -1;
            this.data = data;
            notifyDataSetChanged();
        }
    }

    public interface onItemClickListen {
        boolean onItemClickListen(CoordinateSystem item);
    }

    /**
     * One list row: the srid used to build the CoordinateSystem, and the display name.
     */
    private class SimpleSridNameInfobean {
        int srid;
        String name;

        public SimpleSridNameInfobean(int srid, String name) {
            this.srid = srid;
            this.name = name;
        }
    }

}
