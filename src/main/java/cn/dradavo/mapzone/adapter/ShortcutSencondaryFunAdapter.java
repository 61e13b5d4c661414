/*
 * Supplies the secondary function buttons of the shortcut layer and runs the action each button
 * names. The first constructor builds its items from the anonymous ExtraOptions: init pairs each
 * configured bottom menu name with an icon from the parallel names and photos lists, then appends
 * extra options from the configuration. The second constructor takes a ready item list. getView
 * binds each item to a TextIconFilterColorButton. A click hands the button's current text to
 * doOption, which picks the action by that text and forwards any name it does not handle to the
 * configured extra options.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.wiget.TextIconFilterColorButton;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

/**
 * 快捷按钮的数据填充适配器
 */
public class ShortcutSencondaryFunAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mainActivity;
    private ArrayList<String> names;// 底下显示的二级按钮的数据
    private ArrayList<Integer> photos;// 底下显示的二级按钮的图片数据
    private int normalColor;
    /**
     * Set only by the first constructor; the actions that open panels or dismiss the popup go
     * through it.
     */
    private ShortcutLayerManagerPopupWindow shortcutPopupWindow;
    private ExtraOptions extraOptions = new ExtraOptions() {

        @Override
        public void init() {
            // names and photos are rebuilt on each init, before any menu name is looked up in
            // them.
            initNamaAndphoto();
            int count;
            // A null bottomMenus list counts as empty, so then only the configured extra options
            // below are added.
            if (APPConfiguration.ShortCutLayer.bottomMenus == null) {
                count = 0;
            } else {
                count = APPConfiguration.ShortCutLayer.bottomMenus.size();
            }
            for (int i = 0; i < count; i++) {
                String bottomMenusName = APPConfiguration.ShortCutLayer.bottomMenus.get(i);
                // The GNSS item is labelled from the current auto-fix state, so it appears as
                // "清除修正" while fixing is active; its icon is still looked up under "GNSS修正".
                if (bottomMenusName.equals("GNSS修正")) {
                    // Each configured menu name must be one of those in names. Otherwise
                    // indexOf returns -1 and photos.get(-1) throws.
                    addExtraOption(new ShortcutToolBoxBean(photos.get(names.indexOf(bottomMenusName)),
                            ToolBoxHelper.isInGPSAutoFixing() ? "清除修正" : "GNSS修正", 0));
                } else {
                    addExtraOption(new ShortcutToolBoxBean(photos.get(names.indexOf(bottomMenusName)),
                            bottomMenusName, 0));
                }
            }

            // Configured extra options are added after the bottom menus, so they come last in the
            // list.
            if (APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions != null) {
                addExtraOptions(APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions.getExtraOptions());
            }
        }

        @Override
        public void doOption(Context context, String name, View view) {
            // The switch matches the text the button shows, not its bean, so a relabelled button
            // runs the case for its new label.
            switch (name) {
                case "创建图层":
                    ToolBoxHelper.createLayer(mainActivity);
                    break;

                case "高级管理":
                    shortcutPopupWindow.openLayerManager();
                    break;

                case "工程属性":
                    shortcutPopupWindow.openMapProperty();
                    break;

                case "一键透明":
                    // Transparency toggles only while a project is loaded; the button's selected
                    // state takes the value that transparent returns.
                    if (DataManager.getInstance().isLoadData()) {
                        ((TextIconFilterColorButton) (view)).setSelectState(ToolBoxHelper.transparent(mainActivity));
                    } else {
                        AlertDialogs.getInstance().showAlertDialog(context,
                                context.getResources().getString(R.string.app_name), "当前没有打开工程");
                    }
                    break;

                case "保存文档":
                    // Saving needs at least one data layer; the map document is written from the
                    // main map control's current state.
                    if (LayerManagerFragment.getBeanDataLayer().size() != 0) {
                        XmlMapManager.getInstance(mainActivity).saveXml(MapzoneApplication.getInstance().getMainMapControl());
                        Toast.makeText(mainActivity, "地图状态已经保存到地图文档", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "影像下载":
                    // The popup closes only when downloadMap returns true; otherwise it stays
                    // open.
                    if (ToolBoxHelper.downloadMap(mainActivity)) {
                        shortcutPopupWindow.dismiss();
                    }
                    break;

                case "GNSS修正":
                    // On success the label becomes "清除修正", so the next click on this button runs
                    // the clearing case below, and that case flips the label back.
                    if (ToolBoxHelper.autoFix(mainActivity)) {
                        ((TextView) view).setText("清除修正");
                    }
                    break;

                case "清除修正":
                    if (ToolBoxHelper.autofixClear(mainActivity)) {
                        ((TextView) view).setText("GNSS修正");
                    }
                    break;

                case "地图配准":
                    ToolBoxHelper.showParameterCalculation(mainActivity);
                    shortcutPopupWindow.dismiss();
                    break;

                case "数据备份":
                    // Casts the context to Activity, so a backup runs only if the adapter was
                    // built with an Activity.
                    ToolBoxHelper.backUpAlertDialog((Activity) mainActivity);
                    break;

                default:
                    // Names not handled above go to the configured extra options; with none
                    // configured, the click does nothing.
                    if (APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions != null) {
                        APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions.doOption(context, name, view);
                    }
                    break;
            }
        }
    };
    private int textSize;
    private List<ToolBoxBean> data;
    private int itemHeight;

    public ShortcutSencondaryFunAdapter(Context mainActivity, ShortcutLayerManagerPopupWindow shortcutPopupWindow) {
        this.mainActivity = mainActivity;
        this.inflater = LayoutInflater.from(mainActivity);
        this.normalColor = mainActivity.getResources().getColor(R.color.text_color_gray);
        this.shortcutPopupWindow = shortcutPopupWindow;
        this.textSize = mainActivity.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        // Items come from extraOptions, a field initialised before this constructor body runs.
        this.data = extraOptions.getExtraOptions();
        // Rows are 1.2 times the Activity-based item height, truncated to int: a height of 83
        // gives 99 (from 99.6). With a non-Activity context, rows use MATCH_PARENT instead.
        this.itemHeight = mainActivity instanceof Activity ? (int) (Constance.getItemHeight((Activity) mainActivity) * 1.2) : AbsListView.LayoutParams.MATCH_PARENT;
    }

    public ShortcutSencondaryFunAdapter(Context context, ArrayList<ToolBoxBean> data) {
        this.mainActivity = context;
        this.data = data;
        this.inflater = LayoutInflater.from(mainActivity);
        this.normalColor = mainActivity.getResources().getColor(R.color.text_color_gray);
        this.textSize = mainActivity.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        this.itemHeight = mainActivity instanceof Activity ? (int) (Constance.getItemHeight((Activity) mainActivity) * 1.2) : AbsListView.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ToolBoxBean getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        TextIconFilterColorButton itemView;
        if (contentView == null) {
            // Text size and layout params are set only on newly inflated views; recycled views
            // keep them and are only rebound below.
            itemView = (TextIconFilterColorButton) inflater.inflate(R.layout.shorcut_secondaryfunction_item, null);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            itemView.setLayoutParams(params);
        } else {
            itemView = (TextIconFilterColorButton) contentView;
        }
        ToolBoxBean toolBoxBean = getItem(position);
        int mode = 0;
        // Plain ToolBoxBean items use mode 0; only ShortcutToolBoxBean items carry their own mode.
        if (toolBoxBean instanceof ShortcutToolBoxBean) {
            mode = ((ShortcutToolBoxBean) toolBoxBean).getMode();
        }
        itemView.initView(true, mode, toolBoxBean.getImg(), toolBoxBean.getName());
        if (toolBoxBean.getName().equals("一键透明")) {
            // State is re-read on every bind, so a recycled button shows the saved transparency
            // and the current GNSS label rather than those of its previous item.
            itemView.setSelectState(MapzoneConfig.getInstance().getMapTransparent());
        } else if (toolBoxBean.getName().equals("GNSS修正") || toolBoxBean.getName().equals("清除修正")) {
            itemView.setText(ToolBoxHelper.isInGPSAutoFixing() ? "清除修正" : "GNSS修正");
        }

        itemView.setOnClickListener(onItemClickListener);

        return itemView;
    }

    /**
     * 点击二级功能按钮的监听
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View item) {
            TextView textView = (TextView) item;
            // This is the label that getView or doOption last set, so the current GNSS label
            // decides which of its two cases runs.
            String text = textView.getText().toString();
            extraOptions.doOption(mainActivity, text, item);
        }
    };

    /**
     * 初始化底部被固定了的二级功能按钮的两个数据
     */
    private void initNamaAndphoto() {
        // Order matters: the name at index i pairs with the icon at index i in photos, so both
        // lists must be extended together.
        names = new ArrayList<>();
        names.add("一键透明");
        names.add("GNSS修正");
        names.add("影像下载");
        names.add("地图配准");
        names.add("创建图层");
        names.add("高级管理");
        names.add("工程属性");
        names.add("保存文档");
        names.add("数据备份");

        photos = new ArrayList<>();
        photos.add(R.drawable.ic_shortcut_transparent_pressed);
        photos.add(R.drawable.ic_shortcut_autofix_pressed);
        photos.add(R.drawable.ic_shortcut_downloadmap_pressed);
        photos.add(R.drawable.ic_parameter_pressed);
        photos.add(R.drawable.ic_shortcut_createlayer_pressed);
        photos.add(R.drawable.ic_layer_manage_pressed);
        photos.add(R.drawable.ic_map_property_pressed);
        photos.add(R.drawable.ic_shortcut_savemap_pressed);
        photos.add(R.drawable.ic_shortcut_backup_pressed);
    }

}
