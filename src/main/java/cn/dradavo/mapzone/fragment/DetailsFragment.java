/*
 * Shows a read-only form for one map feature picked by an identify operation and lets the user
 * switch among the picked layers through a popup menu. setData must supply the parent view, map
 * control and pick results before the view is created, because onCreateView selects the first
 * result at once. Selecting a result highlights it on the map control's identify overlay, sets the
 * title, and rebuilds the form for that table and PK_UID. The fragment takes the top slot of the
 * application stack and frees it when closed.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.draderio.mapzone.uniform.view.UniFormView;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.map.LayerPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.PickObject;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class DetailsFragment extends Fragment {
    private MapControl mapControl;
    private View parentView;
    private View iSearchView;
    private TextView tvTable;
    private ScrollView scrollView;
    /**
     * Pick results, one per layer; the first is shown when the view is created, and the popup menu
     * lists all of them by container name.
     */
    private ArrayList<LayerPickObject> searchBean;
    private PickObject currentSearchBean;
    private String tableName;
    private String PK_UID;

    public void setData(View parentView, MapControl mapControl, ArrayList<LayerPickObject> searchBean) {
        this.parentView = parentView;
        this.mapControl = mapControl;
        this.searchBean = searchBean;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iSearchView = inflater.inflate(R.layout.fragment_detail_layout, container, false);
        iSearchView.findViewById(R.id.rl_close_detail_fragment).setOnClickListener(closeListen);
        iSearchView.findViewById(R.id.rlbtn_switch_detail_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        tvTable = iSearchView.findViewById(R.id.tv_table_name_detail_fragment);
        scrollView = iSearchView.findViewById(R.id.auto_from_detail_fragment);
        initData();
        addStack();
        MZLog.MZStabilityLog("DetailsFragment，详情界面");
        return iSearchView;
    }

    /**
     * Replaces an identify or details fragment at stack index 0 rather than stacking another one
     * on top of it.
     */
    private void addStack() {
        MapzoneApplication instance = MapzoneApplication.getInstance();
        Object stack = instance.getStack(0);
        if (stack != null && (stack instanceof IdentifyFragment || stack instanceof DetailsFragment)) {
            instance.removeStack(0);
        }
        instance.addStack(this);
    }

    private void showMenu() {
        PopupMenu popup = new PopupMenu(parentView.getContext(),parentView);
        Menu menu = popup.getMenu();
        int size = searchBean.size();
        for (int i = 0; i < size; i++) {
            LayerPickObject item = searchBean.get(i);
            menu.add(item.getContainerName());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The menu item title is the container name, and the first result with that name
                // is selected.
                String tableName = menuItem.getTitle()+"";
                setCurrentSearchBeanByAliasName(tableName);
                return false;
            }
        });
        popup.show();
    }

    private void initData() {
        // With no pick results the form area stays empty and the title unset.
        if (searchBean == null || searchBean.size() < 1) {
            return;
        }
        setCurrentSearchBean(searchBean.get(0));
    }

    private void setCurrentSearchBeanByAliasName(String aliasName) {
        int size = searchBean.size();
        for (int i = 0; i < size; i++) {
            LayerPickObject entitysbean = searchBean.get(i);
            if (entitysbean.getContainerName().equals(aliasName)) {
                setCurrentSearchBean(entitysbean);
                break;
            }
        }
    }



    /**
     * Clears any earlier form first, so with no table or key the area is left blank.
     */
    private void initFormView() {
        scrollView.removeAllViews();
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(PK_UID)) {
            return;
        }
        UniFormView uniFormView = new UniFormView(getContext());
        uniFormView.setPadding(8, 8, 8, 8);
        TableFormParser tableFormParser = new TableFormParser();

        // The number of fields per row comes from the screen width.
        tableFormParser.setFieldCountInPerRow(getRowWidth(uniFormView));  //每行的字段个数
        UniForm uniForm = tableFormParser.ParserFrom(tableName);

        uniFormView.setReadOnly(true);
        uniFormView.prepareView(uniForm);
        uniFormView.setFormViewListener(DEFAULT_FORM_LISTEN);
        // The key is added to the filter without quotes.
        uniFormView.loadData(tableName, "PK_UID = " + PK_UID);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(uniFormView, layoutParams);
    }

    /**
     * Divides the screen width in pixels by 260 dp converted to pixels; e.g. density 2 and width
     * 1080 give 1080 / 520 = 2 fields per row.
     */
    private int getRowWidth(UniFormView uniFormView) {
        int rowWidth = 1;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float scale = getContext().getResources().getDisplayMetrics().density;
        int fragmentWidth = dm.widthPixels;
        int screenWidth = (int) (260 * scale);
        rowWidth = (fragmentWidth / screenWidth);
        return rowWidth;
    }

    public void setCurrentSearchBean(LayerPickObject entitysbean) {
        // Selecting the result already shown does nothing, so the form is not rebuilt needlessly.
        if (entitysbean == null || currentSearchBean == entitysbean) {
            return;
        }
        currentSearchBean = entitysbean;
        // Highlights the selected feature on the map before the form is loaded.
        mapControl.getIdentifyOverlayLayer().setIdentifyObject(entitysbean);
        tableName = entitysbean.getContainerName();
        setTitle(entitysbean.getContainerName());
        PK_UID = entitysbean.getID();
        initFormView();
    }

    private void setTitle(String title) {
        tvTable.setText(title);
    }


    private View.OnClickListener closeListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onKeyCodeBackEvent();
        }
    };

    //fragment回退
    public boolean onKeyCodeBackEvent() {
        // Frees stack slot 0 taken in addStack, then returns true only if the fragment was
        // attached and its removal was queued.
        MapzoneApplication.getInstance().removeStack(0);
        boolean isPreFragment = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            isPreFragment = true;
        }
        return isPreFragment;
    }

    /**
     * A listener whose methods all do nothing and whose boolean methods return false, for a form
     * shown read-only.
     */
    public static IUniFormViewListener DEFAULT_FORM_LISTEN = new IUniFormViewListener() {
        @Override
        public boolean beforeCellChanged(UniValueCell cell) {
            return false;
        }

        @Override
        public void afterCellChanged(UniCell cell, String newValue) {


        }

        @Override
        public void onclickLabelCell(UniLabelCell labelCell, View labelView) {
        }

        @Override
        public boolean onCellChanging(UniValueCell cell, String newValue) {
            return false;
        }

        public void onPreDrawCell(UniCell cell, View cellView) {

        }
        public void onClickUnEditableCell(UniValueCell valueCell){}
        public void openFragment(Uni_BaseFragment fragment){
        }
        public void openPanel(Uni_BasePanel panel){
        }

    };
}
