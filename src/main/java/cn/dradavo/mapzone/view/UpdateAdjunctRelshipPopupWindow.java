/*
 * Popup that lists the features from a sketch result so the user can choose which one keeps the
 * attributes. The constructor reads row ids from the result, wraps them as selectable objects on
 * the given layer and sizes the window from the item count. Tapping a row highlights that feature
 * and moves or redraws the map. The "选择" button on the selected row writes arg0, arg1 and
 * what="do" into the shared result object, then closes. show() deactivates the current map tool
 * and pushes the popup onto the application stack; closePopWindow undoes both. Static helpers
 * update attachment records, rename the attachment folder and rewrite a row's mzguid.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

/***
 * 附件关系更新
 *
 */
public class UpdateAdjunctRelshipPopupWindow extends PopupWindow implements View.OnClickListener,
                                              PopupWindow.OnDismissListener {

   /**
    * Activity上下文
    */
   private Context context;

   private float density;

   /**
    * 绘制组件需要被显示的界面
    */
   private View parent;

   private int width;
   private int height;
   private int maxheight;
   /**
    * Margin in pixels left on each side of the screen width.
    */
   private int windowSpace = 2;
   private Activity activity;
   private ListView listView;
   private List<MapSelectedObject> data;
   /**
    * -1 means no row chosen yet. The select button only appears on the chosen row, so onClick
    * always sees a real position.
    */
   private int selectPosition = -1;
   private MapSelectedObject mapSelectedObject;
   private PopListAdapter adapter;

   public UpdateAdjunctRelshipPopupWindow(Context context, View parent,
           SkecthEvent.SketchResultExtraInfo resultExtraInfo, ILayer layer) {
      this.context = context;
      this.parent = parent;
      this.activity = (Activity) context;
      // containerLayer and resultExtraInfo must be set before initData, which reads both.
      this.containerLayer = layer;
      this.resultExtraInfo = resultExtraInfo;
      initData();
      this.density = this.context.getResources().getDisplayMetrics().density;
      Point point = new Point();
      this.activity.getWindowManager().getDefaultDisplay().getSize(point);
      this.width = point.x - windowSpace *2;
      this.maxheight = (int) (215 * density);

      // One 48dp row per feature plus one for the title, capped at 215dp. Example at density 2: 3
      // features give 4*48*2=384 px, under the 430 px cap; 5 features give 576 px, which is cut to
      // 430.
      this.height = (int) Math.min((data.size() + 1) * 48
              * this.density, this.maxheight);

      this.setWidth(width);
      this.setHeight(this.height);
      // Not focusable and not closed by outside touches, so the popup stays until the user
      // chooses.
      this.setFocusable(false);
      this.setOutsideTouchable(false);
      this.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));

      this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      View view = createContentView();
      this.setContentView(view);

      this.setOnDismissListener(this);

   }

   private ILayer containerLayer;

   private SkecthEvent.SketchResultExtraInfo resultExtraInfo;

   private void initData() {
      MZLog.MZStabilityLog("");
      // Clearing what means the result is marked confirmed only when onClick sets it to "do".
      resultExtraInfo.what = null;
      List<MapSelectedObject> data = new ArrayList<MapSelectedObject>();
      String[] dataRowIds = (String[]) resultExtraInfo.getSketchResultExtraInfo();
      // Starts at index 1, so the first element of the id array is not listed. data.get(0) is
      // therefore dataRowIds[1].
      for (int i = 1; i < dataRowIds.length; i++) {
         MapSelectedObject selectedObject = new MapSelectedObject(containerLayer, dataRowIds[i]);
         data.add(selectedObject);
      }
      this.data = data;
   }

   private List<AdjunctBean> adjunctBeans;

   public void setAdjunctBeans(List<AdjunctBean> adjunctBeans) {
      this.adjunctBeans = adjunctBeans;
   }

   private View createContentView() {
      View view = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
      TextView tvTitle = (TextView) view.findViewById(R.id.editpop_layout_title);
      tvTitle.setText("选择保留属性要素");
      ImageButton btnClose = (ImageButton) view.findViewById(R.id.editpop_close);
      // The close button is hidden, so choosing a feature is the only way to finish.
      btnClose.setVisibility(View.GONE);
      listView = (ListView) view.findViewById(R.id.lv_custom_popup_merge);
      adapter = new PopListAdapter(data);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {

            // Tapping the row that is already selected does nothing.
            if (selectPosition != posi) {
               selectPosition = posi;
               mapSelectedObject = data.get(posi);
               adapter.notifyDataSetChanged();
               ILayer iLayer = mapSelectedObject.getContainer();
               final FeatureLayer lastSelectFeatureLayer = (FeatureLayer) iLayer;
               // Highlights are cleared first, so only the tapped feature stays highlighted.
               lastSelectFeatureLayer.clearHighlights();
               lastSelectFeatureLayer.setHighLight(mapSelectedObject.getId());
               GeometryDrawable geometryDrawable = lastSelectFeatureLayer.getGeometryDrawablesCache()
                       .get(mapSelectedObject.getId());
               // If the layer's drawable cache has no entry for this id, the map moves to the
               // feature's geometry. Otherwise it is redrawn from the cache so the new highlight
               // shows.
               if (geometryDrawable == null) {
                  // 定位到当前对象
                  IGeometry t = (IGeometry) mapSelectedObject.getDataRow().getGeometry();
                  MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(t);
               } else {
                  MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
                          .reRedrawUseCache();
               }
            }
         }
      });
      return view;
   }

   View.OnClickListener closePopListner = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         closePopWindow();
      }
   };

   public void closePopWindow() {
      // dismiss() fires onDismiss, which clears the highlight. The tool stopped in show() is then
      // activated again.
      MapzoneApplication.getInstance().removeStack(this);
      this.dismiss();
      // 跳回绘制样式
      final MapControl mapControl = MapzoneApplication.getInstance()
              .getMainMapControl();
      mapControl.getCurrentTool().active(mapControl);
   }

   public void onKeyBackCode() {
      // The back key does not close the popup; it only prompts the user to pick a feature.
      AlertDialogs.getInstance().showCustomViewDialog(context, "请选择保留主属性的要素");
   }

   public void show() {
      final MapControl mapControl = MapzoneApplication.getInstance()
              .getMainMapControl();
      // The map tool stays inactive while the popup is open, until closePopWindow activates it
      // again.
      mapControl.getCurrentTool().deActive();// 停掉当前工具
      MapzoneApplication.getInstance().addStack(this);
      this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
   }

   @Override
   public void onClick(View v) {
      // When a row other than the first is chosen, the two rows' geometries are swapped. In both
      // branches arg0 carries an id taken from the first listed feature.
      if (selectPosition != 0) {
         MapSelectedObject selectedObject = data.get(selectPosition);
         resultExtraInfo.arg0 = updateupdateAdjunctRelship(data.get(0).getDataRow(),
                 selectedObject.getDataRow());

      } else {
         resultExtraInfo.arg0 = data.get(0).getId();
      }
      // arg1 is the layer's feature class name. what="do" marks the result as confirmed for
      // whoever reads resultExtraInfo.
      resultExtraInfo.arg1 = ((FeatureLayer) containerLayer).getFeatureClass().getName();
      resultExtraInfo.what = "do";
      closePopWindow();
   }

   /**
    * 更新数据库
    */
   private static void updateAdjunctRelshipInDB(String tableName, String oriMZHUID, String newMZGUID, List<AdjunctBean> adjunctBeans) {
      // Attachments are grouped by type: 1 photo, 2 video and 3 audio, matching the folder names
      // 照片, 视频 and 录音. Other types are skipped. Each group that is present gets one update call.
      Condition.ConditionBuilder builder = new Condition.ConditionBuilder();
      Condition.ConditionBuilder whereBuilder = new Condition.ConditionBuilder();
      StringBuilder photoIDs = new StringBuilder("mzguid in(");
      StringBuilder videoIDs = new StringBuilder("mzguid in(");
      StringBuilder audioIDs = new StringBuilder("mzguid in(");
      boolean hasPhoto = false;
      boolean hasVideo = false;
      boolean hasAudio = false;
      for (AdjunctBean adjunctBean : adjunctBeans) {
         switch (adjunctBean.getAdjunctType()) {
            case 1:
               photoIDs.append("'").append(adjunctBean.getMZGUID()).append("',");
               hasPhoto = true;
               break;
            case 2:
               videoIDs.append("'").append(adjunctBean.getMZGUID()).append("',");
               hasVideo = true;
               break;
            case 3:
               audioIDs.append("'").append(adjunctBean.getMZGUID()).append("',");
               hasAudio = true;
               break;
         }
      }
      if (hasPhoto) {
         // Drops the trailing comma and closes the list. Example: photo ids a and b give "mzguid
         // in('a','b')".
         photoIDs.delete(photoIDs.length() - 1, photoIDs.length()).append(")");
         // The update sets the main-body guid to newMZGUID and ADJUNCT_PATH to
         // /table/newMZGUID/<type folder>.
         builder.setMainBodyGuid(newMZGUID).getCondition().getWhereCause()
                 .append(", ADJUNCT_PATH='/").append(tableName)
                 .append("/").append(newMZGUID).append("/").append("照片'");
         whereBuilder.setSqlCase(photoIDs.toString());
         AdjunctManager.getInstance()
                 .updateAdjuncts(whereBuilder.getCondition(), builder.getCondition());
      }
      if (hasVideo) {
         videoIDs.delete(videoIDs.length() - 1, videoIDs.length()).append(")");
         builder.setMainBodyGuid(newMZGUID).getCondition().getWhereCause()
                 .append(", ADJUNCT_PATH='/").append(tableName)
                 .append("/").append(newMZGUID).append("/").append("视频'");
         whereBuilder.setSqlCase(videoIDs.toString());
         AdjunctManager.getInstance()
                 .updateAdjuncts(whereBuilder.getCondition(), builder.getCondition());
      }
      if (hasAudio) {
         audioIDs.delete(audioIDs.length() - 1, audioIDs.length()).append(")");
         builder.setMainBodyGuid(newMZGUID).getCondition().getWhereCause()
                 .append(", ADJUNCT_PATH='/").append(tableName)
                 .append("/").append(newMZGUID).append("/").append("录音'");
         whereBuilder.setSqlCase(audioIDs.toString());
         AdjunctManager.getInstance()
                 .updateAdjuncts(whereBuilder.getCondition(), builder.getCondition());
      }

   }

   /**
    * 更新文件系统
    */
   private static boolean updateAdjunctFileName(String tableName, String oriMZHUID, String newMZGUID) {
      // The folder is <parent of the last mzmap path>/附件/<table>/<old guid>.
      String oriAdjunctDirName = new File(MapzoneConfig.getInstance().getLastMzmapPath())
              .getParent() + "/附件/" + tableName + "/" + oriMZHUID;
      // String.replace swaps every occurrence of the old guid in the whole path, not only the last
      // segment.
      String newAdjunctDirName = oriAdjunctDirName.replace(oriMZHUID, newMZGUID);
      File oriFileDir = new File(oriAdjunctDirName);
      // Returns false if the folder does not exist or the rename fails.
      return oriFileDir.exists() && oriFileDir.renameTo(new File(newAdjunctDirName));
   }

   /**
    * Swaps geometries between the first row and the selected row and saves both. The first row
    * keeps its attributes but takes the chosen shape. The map then refreshes in the background,
    * and the method returns the first row's id.
    */
   private static String updateupdateAdjunctRelship(DataRow oriDataRow, DataRow selectDataRow) {
      MZLog.MZStabilityLog("");
      IGeometry newGeometry = (IGeometry) selectDataRow.getGeometry();
      IGeometry oriGeometry = (IGeometry) oriDataRow.getGeometry();
      selectDataRow.setGeometry(oriGeometry);
      selectDataRow.save();
      oriDataRow.setGeometry(newGeometry);
      oriDataRow.save();
      MapzoneApplication.getInstance().getMainMapControl().getGeoMap().refreshAsync();
      return oriDataRow.getId();
   }

   /**
    * 更新矢量表的mzguid
    */
   public static void updateupdateAdjunctRelship(String tableName, String oriPkuid,
           String oriMZHUID) {
      Table table = DataManager.getInstance().getTable(tableName);
      // Takes the first row whose pk_uid equals oriPkuid. The id is placed in the query text as
      // is.
      DataRow oriDataRow = table.Query("*", "pk_uid=" + oriPkuid).get(0);
      oriDataRow.setValue("mzguid", oriMZHUID);
      oriDataRow.save();
   }

   /**
    * Each row shows the object's toString on a checkbox. Only the selected row is checked and
    * shows a button wired to the popup's onClick.
    */
   private class PopListAdapter extends BaseAdapter {
      private LayoutInflater inflater;
      private List<MapSelectedObject> selectedObjects;

      // 构造函数
      public PopListAdapter(List<MapSelectedObject> selectedObjects) {
         this.selectedObjects = selectedObjects;
         inflater = LayoutInflater.from(context);
      }

      @Override
      public int getCount() {
         return selectedObjects == null ? 0 : selectedObjects.size();
      }

      @Override
      public MapSelectedObject getItem(int position) {
         return selectedObjects.get(position);
      }

      @Override
      public long getItemId(int position) {
         // Item ids are not used; rows are identified by position only.
         return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;

         if (convertView == null) {
            convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
            holder = new ViewHolder();

            holder.btnSelect = (Button) convertView
                    .findViewById(R.id.editpop_item_select);
            holder.ivArrow = (CheckBox) convertView
                    .findViewById(R.id.editpop_item_arrow);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }
         MapSelectedObject selectedObject = selectedObjects.get(position);
         if (selectPosition == position) {
            holder.ivArrow.setChecked(true);
            holder.btnSelect.setVisibility(View.VISIBLE);
            holder.btnSelect.setOnClickListener(UpdateAdjunctRelshipPopupWindow.this);
            holder.btnSelect.setText("选择");
         } else {
            holder.ivArrow.setChecked(false);
            // INVISIBLE keeps the button's space, so rows keep the same layout whether or not they
            // are selected.
            holder.btnSelect.setVisibility(View.INVISIBLE);
         }

         holder.ivArrow.setText(selectedObject.toString());
         return convertView;
      }

      class ViewHolder {
         private CheckBox ivArrow;
         private Button btnSelect;
      }
   }

   @Override
   public void onDismiss() {
      closePop();
   }

   private void closePop() {
      // 跳回绘制样式
      if (mapSelectedObject != null) {
         ILayer container = mapSelectedObject.getContainer();
         final FeatureLayer lastSelectFeatureLayer = (FeatureLayer) container;
         lastSelectFeatureLayer.clearHighlights();
         MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
      }
   }
}
