/*
 * Lists the unique-value renderer's items, sorted by expression, as rows that show a symbol
 * preview, a value and a label. Tapping a preview hands the item to the hosting
 * FeatureLayerRendererActivity for symbol editing. A row's menu button opens a one-entry popup
 * that deletes that item, and tapping a row body toggles its checkbox so deleteSelect can remove
 * all checked items after a confirm dialog. Both delete paths remove items from a renderer,
 * refresh the list and write the main map control's state back to XML through XmlMapManager.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.FeatureLayerRendererActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.view.RenderTestView;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

public class OthersRenderAdapter extends MListAdapter<FeatureRendererItem> {
    private Context context;
    private UniqueValueFeatureRender renderer;
    /**
     * The list returned by renderer.getFeatureRendererItems(), sorted in place by the constructor;
     * getCount, getItem and getMyView all read from it.
     */
    private List<FeatureRendererItem> otherRenderList;
    /**
     * When set and its sCodeTablePK is non-empty, rows show the item's expression as the value
     * instead of its label name.
     */
    private StructField selectField;

    public OthersRenderAdapter(Context context, UniqueValueFeatureRender renderer) {
        super(context, renderer.getFeatureRendererItems());
        this.context = context;
        this.renderer = renderer;
        this.otherRenderList = renderer.getFeatureRendererItems();
        hasMore = true;

        // Orders by String.compareTo on the expressions, so ordering is by character rather than
        // by number: "10" sorts before "9". Every expression must be non-null.
        Comparator<FeatureRendererItem> com = new Comparator<FeatureRendererItem>() {
            @Override
            public int compare(FeatureRendererItem lhs, FeatureRendererItem rhs) {
                return lhs.getExpression().compareTo(rhs.getExpression());
            }
        };
        Collections.sort(otherRenderList, com);
    }

    public StructField getSelectField() {
        return selectField;
    }

    public void setSelectField(StructField selectField) {
        this.selectField = selectField;
    }

    @Override
    public int getCount() {
        return otherRenderList.size();
    }

    @Override
    public FeatureRendererItem getItem(int position) {
        return otherRenderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.other_render_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fieldValue = (TextView) convertView.findViewById(R.id.render_field_value);
            viewHolder.fieldName = (TextView) convertView.findViewById(R.id.render_field_name);
            viewHolder.fieldRender = convertView.findViewById(R.id.render_field_render);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FeatureRendererItem item = this.otherRenderList.get(position);
        viewHolder.fieldRender.setiSymbol(item.getSymbol());

        if (selectField != null && !TextUtils.isEmpty(selectField.sCodeTablePK)) {//如果字段存在编码表关联
            viewHolder.fieldValue.setText(item.getExpression());
        } else {
            viewHolder.fieldValue.setText(item.getLabelName());
        }
        // The name column always shows the label, so without a code table both columns show the
        // same text.
        viewHolder.fieldName.setText(item.getLabelName());

        viewHolder.fieldRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context passed to the constructor must be a FeatureLayerRendererActivity or
                // this cast throws when the preview is clicked.
                FeatureLayerRendererActivity renderActivity = (FeatureLayerRendererActivity) context;
                renderActivity.startEditSymbol(item, false);
            }
        });
        return convertView;
    }

    @Override
    protected void onMClick(View v, int positon) {
        clickIndex = positon;
        showMorePop(v, positon, data.get(positon));
    }

    /**
     * Builds a popup with one icon and one label; index 0 is the only handled choice, and it
     * deletes the item captured when the popup opened.
     */
    private void showMorePop(View v, final int positon, final FeatureRendererItem featureRendererItem) {
        ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_delete_black);
        final ArrayList<String> memuStrs = new ArrayList<>();
        memuStrs.add("删 除");

        new MListPopupWindow(context, v, image, memuStrs, true, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ArrayList<FeatureRendererItem> delRendererArray = new ArrayList<FeatureRendererItem>();
                        delRendererArray.add(featureRendererItem);

                        // Removes the item from this adapter's renderer first, so the refresh and
                        // the XML save that follow both see the list without it.
                        OthersRenderAdapter.this.renderer.delRendererItem(delRendererArray);
                        notifyDataSetChanged();
                        XmlMapManager.getInstance(context).saveXml(MapzoneApplication.getInstance().getMainMapControl());

                        break;


                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onMContainerClick(View v, int position) {
        // Row body taps toggle the checkbox with id mlist_item_cb inside the tapped row view, so v
        // must contain that id.
        CheckBox cb = (CheckBox) v.findViewById(R.id.mlist_item_cb);
        cb.toggle();
    }

    //删除选中
    public void deleteSelect(final View.OnClickListener closeListen) {
        //没有选中
        if (selectIndex.size() == 0) {
            // With nothing selected, only a prompt is shown and nothing is deleted.
            AlertDialogs.getInstance().showCustomViewDialog(context, "请先选择删除项。");
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "是否删除？", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {
                    dialog.dismiss();
                    // The dialog is dismissed for any button; only the cancel button skips the
                    // delete.
                    if (v.getId() == R.id.dialog_cancel) {
                        return;
                    } else {
                        List<FeatureRendererItem> renderList = getSelect();
                        FeatureLayerRendererActivity ac = (FeatureLayerRendererActivity) context;
                        // Checked items are removed through the activity's current renderer, which
                        // is why context must be a FeatureLayerRendererActivity here as well.
                        ac.getRenderer().delRendererItem(renderList);
                        selectIndex.clear();
                        XmlMapManager.getInstance(context).saveXml(MapzoneApplication.getInstance().getMainMapControl());
                        setState(STATE_NORMAL);
                        // closeListen receives a null view, so it must not use its argument.
                        closeListen.onClick(null);
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Caches the three row views on the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView fieldValue;
        TextView fieldName;
        RenderTestView fieldRender;
    }
}
