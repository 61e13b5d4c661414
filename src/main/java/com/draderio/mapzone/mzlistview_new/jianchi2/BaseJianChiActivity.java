/*
 * Android activity base that hosts one JianChiFragment and a row of four text menu buttons, which
 * switch the entry state or open a settings dialog. onCreate loads the JCConfig supplied by the
 * subclass and copies its table and field names into fields. It then builds settings from the ones
 * stored under getSettingKey, merged with values derived from existing rows, and builds the title,
 * menu and fragment. Changes from the dialog are saved and pushed into the fragment, and the
 * dialog can also delete rows for chosen codes.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.draderio.mapzone.mzlistview_new.jianchi.setting.JCSettingDialog;
import com.draderio.mapzone.widget.BaseActivity;

import java.util.List;

/**
 * 检尺
 */
public abstract class BaseJianChiActivity extends BaseActivity {
    /**
     * Assigned in initView; onMenuClick uses it, so clicks rely on initView having run.
     */
    private Vibrator vibrator;

    /**
     * 菜单按下事件
     */
    private  View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            onMenuClick(tv);
        }
    };

    /**
     * 菜单按下事件
     * @param tv 被按下的菜单
     */
    protected void onMenuClick(TextView tv) {
        // 40 ms of vibration on every menu press, including labels that match no case below.
        vibrator.vibrate(40);

        // Dispatch is on the visible label, so these strings must match those in addMenu exactly;
        // a relabeled button falls to default and only vibrates.
        switch (tv.getText().toString()) {
            case "检尺设置":
                showSettingDialog();
                break;
            case "加株":
                setState(JianChiFragment.STATE_ADD_ONE);
                break;
            case "减株":
                setState(JianChiFragment.STATE_SUB_ONE);
                break;
            case "输入":
                setState(JianChiFragment.STATE_INPUT);
                break;
            default:
                break;
        }
    }

    protected boolean keycodeBack(){
        return false;
    }

    /**
     * 显示配置对话框
     */
    public void showSettingDialog() {
        // Dictionary of the species field, passed to the dialog; it is null when the table is not
        // registered.
        Dictionary di = getDictionary(jcTableName, szFieldName);

        JCSettingDialog dialog = new JCSettingDialog(this, di, jcSettings);
        dialog.setSelectListen(new JCSettingDialog.onSetListen() {

            @Override
            public void onConfigChange(JCSettings newSettings) {
                // The settings are stored first, then replace the field. When a fragment exists,
                // they are also written into its arguments bundle, so a fragment rebuilt from its
                // arguments gets them too.
                newSettings.save(getSettingKey());
                jcSettings = newSettings;
                if (currentFragment != null) {
                    currentFragment.getArguments().putSerializable("jcSettings", newSettings);
                    currentFragment.setJCSettings(newSettings);
                    currentFragment.refresh();
                }
            }

            @Override
            public void clearData(List<String> clearDCLXs) {
                // A null or empty selection deletes nothing.
                if (clearDCLXs != null && clearDCLXs.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String dclx : clearDCLXs) {
                        sb.append(",'").append(dclx).append("'");
                    }
                    // substring(1) drops the leading comma, which the non-empty check guarantees,
                    // e.g. [A, B] gives ",'A','B'" and then "'A','B'". Codes go into the IN list
                    // as quoted strings.
                    String strDclxs = sb.toString().substring(1);

                    // The delete is limited to rows of the current foreign key value whose species
                    // field is one of the chosen codes.
                    String deleteSql = "DELETE FROM " + jcTableName
                            + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "'"

                            + " AND " + szFieldName + " in (" + strDclxs + ")";

                    // Uses the table's own data provider when the table is registered, otherwise
                    // the metadata provider.
                    Table table = DataManager.getInstance().getTable(jcTableName);
                    if (table != null) {
                        IDataProvider dp = table.getDataProvider();
                        dp.execSql(deleteSql);
                    } else {
                        IDataProvider dp = DataManager.getInstance().getMetaDataProvider();
                        dp.execSql(deleteSql);
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * 获得字典表
     * @param jcTableName   尺数据表名称
     * @param dclxField 字段名称
     * @return 字典表
     */
    protected Dictionary getDictionary(String jcTableName, String dclxField) {
        Table table = DataManager.getInstance().getTable(jcTableName);
        Dictionary di = null;
        if (table != null) {
            StructField dclxStructField = table.getStructField(dclxField);
            di = DataManager.getInstance().getDictionary(dclxStructField, "");
        }
        return di;
    }

    /**
     * 清除选中菜单
     */
    private void clearSelectMenu(String menu) {
        // Unselected look: white text at size 14 (TextView.setTextSize takes scaled pixels).
        TextView menuView = (TextView) getMenuView(menu);
        if (menuView != null) {
            menuView.setTextColor(Color.WHITE);
            menuView.setTextSize(14);
        }
    }

    /**
     * 选择菜单
     * @param menu 菜单名称
     */
    private void seleteMenu(String menu) {
        // Selected look: green text at size 16.
        TextView menuView = (TextView) getMenuView(menu);
        if (menuView != null) {
            menuView.setTextColor(Color.GREEN);
            menuView.setTextSize(16);
        }
    }

    /**
     * 检尺状态
     */
    protected void setState(int state) {
        // Inside initView this runs before the fragment exists, so at that point only the menu
        // highlight changes.
        if (currentFragment != null) {
            currentFragment.setState(state);
        }
        // All three state menus are reset first, so at most one is highlighted afterwards; an
        // unknown state leaves none highlighted.
        clearSelectMenu("输入");
        clearSelectMenu("加株");
        clearSelectMenu("减株");

        switch (state) {
            case JianChiFragment.STATE_ADD_ONE:
                seleteMenu("加株");
                break;
            case JianChiFragment.STATE_SUB_ONE:
                seleteMenu("减株");
                break;
            case JianChiFragment.STATE_INPUT:
                seleteMenu("输入");
                break;
            default:
                break;
        }
    }

    /**
     * Null until initView creates it; the fields below are filled in initData.
     */
    private JianChiFragment currentFragment;
    private JCSettings jcSettings;
    private JCConfig jcConfig;
    private IJCListen jcListen;

    private String jcTableName;
    private String szFieldName;

    private String typeFieldName;

    private String foreignKeyField;
    private String foreignKeyValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bzdjian_chi_single_tab);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null or empty settings reopen the dialog on every resume until the settings have
        // content.
        if(jcSettings == null || jcSettings.isEmpty()){
            showSettingDialog();
        }
    }

    /**
     * Stores the listener for createFragments and also forwards it to an existing fragment, so it
     * works before or after the fragment is created.
     */
    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        if (currentFragment != null) {
            currentFragment.setJcListen(jcListen);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // getJcConfig is declared NonNull and its getters are called without a check. initData
        // must run before initView, because initTitle and createFragments read these fields.
        jcConfig = getJcConfig();

        jcTableName = jcConfig.getTableName();
        szFieldName = jcConfig.getTreeSpeciesField();
        typeFieldName = jcConfig.getTypeField();

        foreignKeyField = jcConfig.getForeignKeyField();
        foreignKeyValue = jcConfig.getForeignKeyValue();

        // Must follow the assignments above, since getJCSettingByDB reads the table, field and key
        // values.
        jcSettings = getJcSettings();

    }

    /**
     * The stored min, max and offset act as defaults for the row-derived settings. The derived
     * settings win whenever they are not empty.
     */
    private JCSettings getJcSettings(){
        JCSettings jcSettings = JCSettings.getJCSettings(getSettingKey());
        JCSettings jcSettingsDB = getJCSettingByDB(
                jcSettings.getMinJJ(),jcSettings.getMaxJJ(),jcSettings.getOffset()
        );

        if (!jcSettingsDB.isEmpty()) {
            jcSettings = jcSettingsDB;
        }
        return jcSettings;
    }

    private JCSettings getJCSettingByDB(int defMinJJ, int defMaxJJ, int defOffset) {
        String tableName = this.jcTableName;
        //树种（组）字段名称
        String szField = this.szFieldName;

        String jjd = this.jcConfig.getDiameterClassField();

        JCSettings jcConfig = new JCSettings();
        Table displayTable = DataManager.getInstance().getTableByName(tableName);

        // Distinct species values among rows of the current foreign key value. Empty ones are
        // skipped and the rest are joined with commas, e.g. ["01", "", "03"] gives "01,03".
        List<String> codes = displayTable.queryUniqueValues(
                szField, foreignKeyField + "='" + foreignKeyValue + "'");
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (String code : codes) {
            if (!code.isEmpty()) {
                // The first flag puts commas only between kept codes, so skipped empty codes leave
                // no stray comma.
                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }

                sb.append(code);
            }
        }

        String szd = sb.toString();
        // With no codes, the freshly constructed JCSettings is returned untouched.
        if (!szd.isEmpty()) {
            jcConfig.setJCTreeCodes(szd);

            IDataProvider dp = displayTable.getDataProvider();
            // Both stay 0 when a query returns no rows; the MAX or MIN double is truncated, e.g.
            // 23.8 gives 23.
            int maxJJ = 0, minJJ = 0;
            String sqlMaxJJ = "SELECT MAX(" + jjd + ") AS MAX FROM " + tableName
                    + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "'";
            String sqlMinJJ = "SELECT MIN(" + jjd + ") AS MIN FROM " + tableName
                    + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "'";

            RecordSet rs = dp.rawQuery(sqlMaxJJ);
            if (rs != null && rs.size() > 0) {
                maxJJ = (int) rs.get(0).getDoubleValue("MAX");
            }

            rs = dp.rawQuery(sqlMinJJ);
            if (rs != null && rs.size() > 0) {
                minJJ = (int) rs.get(0).getDoubleValue("MIN");
            }
            // Never below the stored max: data max 30 with stored 26 gives 30.
            jcConfig.setMaxJJ(Math.max(maxJJ, defMaxJJ));

            // A data minimum of 0 or less counts as no data and keeps the stored value. Otherwise
            // the lower of the two is taken: data 6 with stored 8 gives 6, data 0 gives 8.
            int minValue = minJJ > 0 ? Math.min(minJJ, defMinJJ) : defMinJJ;

            //当前最小径级，已经修正
            jcConfig.setMinJJ(minValue);

            // The offset is taken from the stored settings unchanged.
            jcConfig.setOffset(defOffset);
        }

        return jcConfig;
    }

    /**
     * 添加菜单
     */
    protected void addMenu() {
        // Labels must match the cases in onMenuClick and the names passed to getMenuView in
        // setState.
        addMenuButton("减株", viewListen);
        addMenuButton("加株", viewListen);
        addMenuButton("输入", viewListen);
        addMenuButton("检尺设置", viewListen);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initTitle();
        addMenu();
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        setState(JianChiFragment.STATE_ADD_ONE);

        currentFragment = createFragments();

        if (currentFragment  != null) {
            // commitAllowingStateLoss lets the replace go ahead even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_mei_mu_jian_chi_frame_layout, currentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // The title stays unchanged when the table is not registered.
        Table table = DataManager.getInstance().getTable(jcTableName);
        if (table != null) {
            setTitle(table.toString());
        }
    }


    private JianChiFragment createFragments() {
        JianChiFragment fragment;
        if(jcConfig == null){
            return null;
        }else{
            // The field is replaced by the clone, and the fragment receives that same clone, so
            // the activity and fragment share it while the subclass's object is left alone.
            jcConfig = jcConfig.clone();

            fragment = JianChiFragment.newInstance(jcConfig, jcSettings);
            // May still be null here; setJcListen forwards a later listener to this fragment.
            fragment.setJcListen(jcListen);
        }

        return fragment;
    }

    /**
     * 获取尺配置
     * @return 检尺表配置
     */
    @NonNull
    public abstract JCConfig getJcConfig();

    /**
     * Key under which settings are loaded and saved.
     */
    protected abstract String getSettingKey();
}
