/*
 * Shows the layers of a template, each as a row with an icon chosen by geometry type and the
 * layer's name. The class fills the getMyView, onMClick and onMContainerClick hooks of
 * MListAdapter and uses its context, data and hasMore fields. onMClick opens a one-entry popup
 * menu; its delete entry asks for confirmation, then removes the layer from the data list and
 * refreshes. onMContainerClick acts only while isContainerClickNeed is true, and then starts
 * CreateLayerActivity for a result with request code 12.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;

/**
 * 模板详细信息记录
 *
 */
public class MapTemplateDetailAdapter extends MListAdapter<DTLayer> {

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvShow;
    }

    /**
     * 是否可响应container点击事件 默认不响应
     */
    public boolean isContainerClickNeed = false;

    public MapTemplateDetailAdapter(Context context, List<DTLayer> data) {
        super(context, data);
        // MapTemplatesListAdapter sets hasMore back to false on the detail adapter it builds.
        hasMore = true;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_textview_array_adapter, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.pop_iv);
            holder.tvShow = (TextView) convertView.findViewById(R.id.pop_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DTLayer myLayer = data.get(position);
        holder.tvShow.setText(myLayer.getName());
        // ViewUtils maps the layer's geometry type to the drawable shown as the row icon.
        holder.ivIcon.setImageResource(ViewUtils.getBackgroundResource(myLayer.getGeometryType()));
        return convertView;
    }

    @Override
    protected void onMClick(View v, final int position) {
        // The icon list and the label list are parallel. Index 0 pairs the delete icon with the
        // delete label, and that same index arrives as pos 0 in the listener below.
        ArrayList<Integer> image = new ArrayList<Integer>();
        image.add(R.drawable.ic_sketch_delete_pressed);
        ArrayList<String> memuStrs = new ArrayList<String>();
        memuStrs.add("删除");
        new MListPopupWindow(context, v, image, memuStrs, true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0:// 删除
                        // position was captured when the menu opened, and the removal below uses
                        // it only after confirmation. It therefore indexes the list as it stands
                        // at confirm time.
                        String content = "是否删除图层：" + MapTemplateDetailAdapter.this.data.get(position).getName();
                        AlertDialogs.getInstance().showCustomViewDialog(MapTemplateDetailAdapter.this.context, Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener(View v, Dialog dialog) {
                                dialog.dismiss();
                                // Any button other than cancel confirms the delete. The dialog
                                // closes in both cases.
                                if (v.getId() != R.id.dialog_cancel) {
                                    MapTemplateDetailAdapter.this.data.remove(position);
                                    MapTemplateDetailAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    protected void onMContainerClick(View v, int positon) {
        if (!isContainerClickNeed) {
            return;
        }
        // The context must be a BaseActivity or this cast throws ClassCastException. The result
        // returns to that activity's onActivityResult with request code 12.
        Intent intent = new Intent(context, CreateLayerActivity.class);
        ((BaseActivity) context).startActivityForResult(intent, 12);
    }

}
