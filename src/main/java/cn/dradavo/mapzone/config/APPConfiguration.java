/*
 * Holds process-wide feature switches, grouped in nested classes by screen, that other code reads
 * to decide which menus, buttons and settings appear. Every field is static and non-final, so a
 * value set once stays in effect for the whole process until it is set again. Most flags start
 * false; the exceptions are defaultUseAutoBackupZdb, ShortCutLayer's flags other than
 * isShowCreateButton, MainPager.isShowQuery and every MainBottomEditingToolbar flag, which start
 * true. DetailSettings maps table names, ignoring case, to detail screen classes and falls back to
 * DetailsActivity. CheckRule copies its display mode into Constance.showType.
 */
package cn.dradavo.mapzone.config;

import android.view.View;

import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.wiget.BaseSettingItem;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP参数配置文件
 */

public class APPConfiguration {

    /**
     * 项目配置
     */
    public static class ProjectConfig {
        /**
         * 是否允许加载本地数据配置的升级
         */
        public static boolean isAllowLoadLocalDataConfigUpgrade = false;

        /**
         * 是否允许在线下载数据配置的升级
         */
        public static boolean isAllowAutoDownloadDataConfigUpgrade = false;

        /**
         * 默认是否使用自动备份zdb
         */
        public static boolean defaultUseAutoBackupZdb = true;
    }


    /**
     * 设置界面
     */
    public static class Settings {

        /**
         * Every flag in this group starts false, and nothing in this class sets them, so each
         * stays off until assigned elsewhere.
         */
        public static boolean isShowLoginUrl = false;
        public static boolean isShowWebTileSetting = false;
        public static boolean isShowOfflineWebTileSetting = false;
        public static boolean isShowGnssSetting = false;
        public static boolean isShowGnssIconSetting = false;
        public static boolean isShowMapCenterSetting = false;
        public static boolean isShowIdentifySetting = false;
        public static boolean isShowScreenRotateSetting = false;
        public static boolean isShowPhotoLayerSetting = false;
        public static boolean isShowSketchSetting = false;
        public static boolean isShowSketchGnssSetting = false;
        public static boolean isShowSketchOtherSetting = false;
        public static boolean isShowPanelTextSizeSetting = false;
        public static boolean isShowPanelExitLogin = false;
    }

    /**
     * 1.项目管理
     */
    public static class ProjectManagement {

        /**
         * Both start false.
         */
        public static boolean isShowCreate = false;
        public static boolean isShowDownload = false;

        //分析数据
        public static boolean isAnalyData = false;

        /**
         * Starts false.
         */
        public static boolean isShowDuCahDataLoad = false;

        /**
         * Stays null until assigned, so readers need a null check.
         */
        public static ExtraOptions toolBoxExtraOptions;
    }

    /**
     * 1.1 项目命令菜单
     */
    public static class ProjectProperties {
        public static boolean isShowImportShape = false;
        public static boolean isShowExportShape = false;
        public static boolean isShowCreateIncrement = false;
        public static boolean isShowDictionaryManage = false;
        public static boolean isShowDataUpdate = false;
        public static boolean isShowDataBackUp = false;
        public static boolean isShowDataExport = false;
        public static boolean isShowDataUpLoad = false;
        public static boolean isShowTrackUpLoad = false;
        public static boolean isShowDataSubmit = false;
        public static boolean isShowDuCahDataUpLoad = false;
        /**
         * One shared, unsynchronized list that starts empty; whatever is added stays for the whole
         * process.
         */
        public static ArrayList<String> operate = new ArrayList<>();

        /**
         * Null until assigned.
         */
        public static ExtraOptions toolBoxExtraOptions;
    }

    // 2.图层管理设置(快捷图层管理)
    public static class ShortCutLayer {
        /**
         * Starts false, unlike the remaining flags in this class.
         */
        public static boolean isShowCreateButton = false;

        public static ExtraOptions shortcutLayerExtraOptions;

        /**
         * Shared list that starts empty and is changed in place.
         */
        public static ArrayList<String> bottomMenus = new ArrayList<>();

        /**
         * These six flags start true.
         */
        public static boolean isShowMapCheckButton = true;
        public static boolean isOpenDistanceRangeControlGNSSAutoFix = true;
        public static boolean layerIsVisible = true;
        public static boolean layerIsSelected = true;
        public static boolean layerIsEdit = true;
        public static boolean layerIsDimension = true;
    }

    //2.1 图层字段
    public static class LayerField {
        /**
         * Starts false.
         */
        public static boolean isShowCreateFieldMenu = false;
    }

    //2.2 图层设置
    public static class LayerSettings {

        // 更多-图层组统计
        public static boolean isShowMoreGroupStatisticsButton = false;

        /**
         * The four flags below start false.
         */
        public static boolean isShowFieldSetting = false;

        public static boolean isShowLabelSetting = false;

        public static boolean isShowSymbolSetting = false;

        public static boolean isShowAdvanceSetting = false;
    }

    /**
     * 3 高级设置界面
     */
    public static class AdvanceSettings {

        /**
         * Every flag in this class starts false.
         */
        public static boolean isShowBriefInfoSetting = false;

        public static boolean isShowAdjucntNaming = false;

        public static boolean isShowQueryConditionField = false;

        public static boolean isShowQueryResultField = false;

        public static boolean isShowIdentitySetting = false; // 标识登记

        public static boolean isShowDataLockSetting = false; // 数据锁

        public static boolean isShowDisableBeyongBound = false; // 禁止绘制到边界外

        public static boolean isShowDisableTopologySetting = false; // 禁止线、面绘制重叠

        public static boolean isShowDisableSelfIntersect = false; // 禁止自相交

        public static boolean isShowAreaAutoFillField = false; // 面积字段自动填充

        public static boolean isShowLengthAutoFillField = false; // 长度字段自动填充

        public static boolean isShowCoorAutoFillField = false; // 坐标字段自动填充

        public static boolean isShowMultipleChoiceField = false; // 复选子表

        public static boolean isShowAutoFillFields = false; //自动填充字段

    }

    /**
     * 4 更多设置
     */
    public static class MoreSettings {

        /**
         * Every boolean in this class starts false.
         */
        public static boolean isShowMoreSettings = false;
        public static boolean isShowToolView = false;
        public static boolean isShowLogin = false;

        /**
         * A shared mutable list that starts empty; items added anywhere appear for the rest of the
         * process.
         */
        public static List<BaseSettingItem> extraPreferences = new ArrayList<>();
        public static boolean isShowPhotoGraph = false;
        public static boolean isShowPhoto = false;
        public static boolean isShowCompass = false;
        public static boolean isShowTrackRecord = false;
        public static boolean isShowNavigation = false;
        public static boolean isShowMeasurement = false;
        public static boolean isShowGNSS = false;


        public static boolean isShowGNSSParam = false;
        public static boolean isShowQRCode = false;
        public static boolean isShowLocation = false;
        public static boolean isShowOfflineMap = false;
        public static boolean isShowMapCache = false;
        public static boolean isShowRollingShutter = false;
        public static boolean isShowSetting = false;
        public static boolean isShowAbout = false;
        public static boolean isShowUpdate = false;

        public static boolean isShowAuthorization = false;
        public static boolean isShowMoreVerifyAuthorization = false;


        /**
         * Null until assigned.
         */
        public static ExtraOptions toolBoxExtraOptions;

    }

    /**
     * 授权申请
     */
    public static class Authorization {

        /**
         * Starts false.
         */
        public static boolean isAllowUsedTryOutAuthorization = false;
    }

    /**
     * 5 主界面地图工具栏设置
     */
    public static class MainPager {

        /**
         * Starts false, like the delete button flag below.
         */
        public static boolean isShowCreateButton = false;

        public static boolean isShowDeleteButton = false;

        // 菜单列表
        public static final ArrayList<String> menuList = new ArrayList<>();

        /**
         * Starts false.
         */
        public static boolean isShowStatisticsButton = false;

        /**
         * Starts null; code that attaches it must handle the unset case.
         */
        public static View.OnClickListener statisticsButtonListener = null;

        /**
         * Both undo and redo flags start false.
         */
        public static boolean isShowUnDoButton = false;

        public static boolean isShowReDoButton = false;

        public static boolean isShowSelectActionRegion = false; // 地图选择工具栏选择动作下列表点选切换为网格

        public static boolean isShowSelectActionAdd = false; // 地图选择工具栏选择动作下列表点选切换为加选

        public static boolean isShowSelectActionClear = false; // 地图选择工具栏选择动作下列表点选切换为清除选择

        public static boolean isShowRegionLocation = false; // 地图选择工具栏网格模式下定位

        /**
         * The only flag in MainPager that starts true.
         */
        public static boolean isShowQuery = true; // 地图选择工具栏是否显示查询要素按钮
    }

    /**
     * 更多设置中的授权事件
     */
    public static class MainMoreSetting {
        /**
         * Null until assigned.
         */
        public static View.OnClickListener authorizationListener = null;
    }

    /**
     * 主界面底部编辑工具栏设置
     */
    public static class MainBottomEditingToolbar {
        /**
         * Every flag in this class starts true.
         */
        public static boolean isShowProperty = true;
        public static boolean isShowDeburring = true;
        public static boolean isShowSegmentation = true;
        public static boolean isShowMerge = true;
        public static boolean isShowPhoto = true;
        public static boolean isShowNavigation = true;
        public static boolean isShowMoreTools = true;

        /**
         * These three start true as well.
         */
        public static boolean isShowCopyGeometry = true;
        public static boolean isShowCopyValue = true;
        public static boolean isShowPasteValue = true;

        /**
         * Both start true.
         */
        public static boolean isShowSelectSplit = true; //分割可选面另个选择工具
        public static boolean isShowNodeList = true; //节点列表
    }

    //详细信息界面
    public static class DetailSettings {
        /**
         * Null means unset; both lookups then return DetailsActivity.class.
         */
        private static Class defaultActivity;

        /**
         * All six flags start false.
         */
        public static boolean isShowCamera = false;
        public static boolean isShowPhotos = false;
        public static boolean isShowDataCheck = false;
        public static boolean isShowGetAreaLength = false;
        public static boolean isShowGetCoordinate = false;
        public static boolean isShowDetailAutoFillFields = false;

        /**
         * Keys are stored lowercased, so lookups ignore case.
         */
        private static Map<String, Class> settingsMap = new HashMap<>();

        /**
         * Passing null restores the DetailsActivity fallback, since both getters treat null as
         * unset.
         */
        public static void setDefaultActivity(Class sourceClass) {
            defaultActivity = sourceClass;

        }

        /**
         * Returns the set class, or DetailsActivity.class while it is null.
         */
        public static Class getDefaultActivity() {
            return defaultActivity == null ? DetailsActivity.class : defaultActivity;
        }

        /**
         * 更新属性activity
         *
         * @param key         表名
         * @param sourceClass 该表使用的详细信息界面
         */
        public static void updateSettings(String key, Class sourceClass) {
            // A null key throws NullPointerException from toLowerCase; a second call for the same
            // key replaces the first. For example, after updateSettings("ROAD", X),
            // getActivityClass("Road") returns X.
            settingsMap.put(key.toLowerCase(), sourceClass);
        }

        public static Class getActivityClass(String key) {
            // Lowercases the key the same way updateSettings does; a null key throws
            // NullPointerException.
            Class activityClass = settingsMap.get(key.toLowerCase());
            if (activityClass == null) {
                // An unregistered table gets the same result as getDefaultActivity.
                return defaultActivity == null ? DetailsActivity.class : defaultActivity;
            }
            // A class registered for this table wins over the default.
            return activityClass;
        }

        /**
         * Null until assigned.
         */
        public static DetailsMenuOptions detailsMenuOptions;
    }


    /**
     * 检查规则
     */
    public static class CheckRule {
        /**
         * The two display modes accepted by setShowType.
         */
        public static final int SHOW_TYPE_ALL_CHECKRULE = 0;//显示所有规则
        public static final int SHOW_TYPE_UNPASS_CHECKRULE = 1;//显示不合规规则

        /**
         * Starts at SHOW_TYPE_ALL_CHECKRULE.
         */
        private static int showType = SHOW_TYPE_ALL_CHECKRULE;

        public static void setShowType(int type) {
            // Any int is accepted without a range check, and it is written both here and to
            // Constance.showType, so code reading Constance sees the same mode.
            showType = type;
            Constance.showType = type;// 规则状态
        }
    }
}
