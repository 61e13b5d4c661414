/*
 * Lists templates, marks the selected one with a check box, and feeds the selected template's
 * layers into a second list. selectedPosition starts at 0. setDetailList builds a
 * MapTemplateDetailAdapter for that template and attaches it to the given ListView. Tapping a
 * different row updates selectedPosition, pushes that template's layers into the detail adapter
 * through appendData, and redraws. getSelectDtTemplate returns the selected template, or null when
 * the index is past the end.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;

/**
 * 模板列表项记录
 *
 */
public class MapTemplatesListAdapter extends MListAdapter<DTTemplate> {

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvShow;
        CheckBox vIsSelected;
    }

    private ListView lvMapTemplateDetail;
    /**
     * 数据适配器
     */
    private MapTemplateDetailAdapter detailAdapter;
    /**
     * 当前选中的模板项
     */
    private int selectedPosition = 0;

    public MapTemplatesListAdapter(Context context, List<DTTemplate> data) {
        super(context, null);
        this.data = data;
        hasMore = false;
    }

    /**
     * 关联图层信息列表
     *
     * @param lvMapTemplateDetail 图层列表记录
     */
    public void setDetailList(ListView lvMapTemplateDetail) {
        // When the view is non-null, data must already hold the template at selectedPosition,
        // because getDetail indexes it; an empty list would throw here.
        this.lvMapTemplateDetail = lvMapTemplateDetail;
        if (lvMapTemplateDetail != null) {
            detailAdapter = new MapTemplateDetailAdapter(context, getDetail(selectedPosition));
            // This overrides the hasMore = true that the MapTemplateDetailAdapter constructor
            // sets.
            detailAdapter.hasMore = false;
            lvMapTemplateDetail.setAdapter(detailAdapter);
        }
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_textview_array_adapter, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.pop_iv);
            holder.tvShow = (TextView) convertView.findViewById(R.id.pop_text);
            holder.vIsSelected = (CheckBox) convertView.findViewById(R.id.pop_item_selectedidentify);
            // The check box is made visible only when the row is inflated, since a recycled row
            // keeps its visibility.
            holder.vIsSelected.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == data.size() - 1) {
        }

        DTTemplate dtTemplate = data.get(position);
        holder.tvShow.setText(dtTemplate.getName());
        // Set on every bind so a recycled row never keeps another row's tick.
        holder.vIsSelected.setChecked(selectedPosition == position);
        return convertView;
    }

    @Override
    protected void onMClick(View v, final int positon) {
    }

    @Override
    protected void onMContainerClick(View v, int positon) {
        // Tapping the row that is already selected does nothing.
        if (positon != selectedPosition) {
            selectedPosition = positon;
            // detailAdapter exists only after setDetailList has received a non-null ListView, so
            // checking that view also guards against a null detailAdapter.
            if (lvMapTemplateDetail != null) {
                detailAdapter.appendData(getDetail(selectedPosition), true);
            }
            notifyDataSetChanged();
        }
    }

    private List<DTLayer> getDetail(int postion) {
        return data.get(postion).getDtLayers();
    }

    /**
     * 获取已选择的模板
     */
    public DTTemplate getSelectDtTemplate() {
        // With an empty template list, selectedPosition 0 >= size 0, so the method yields null
        // instead of throwing.
        return (selectedPosition >= data.size() ? null : data.get(selectedPosition));
    }
}
