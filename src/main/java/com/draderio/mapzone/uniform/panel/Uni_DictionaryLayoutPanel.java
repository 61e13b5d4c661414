/*
 * Shows a popup that lays out dictionary items in a grid and reports the user's pick through a
 * listener. The constructor inflates the popup layout, fills the value and title views, wires the
 * finish, back and clear buttons, then builds the grid adapter, so showPanel only has to display
 * it. Tapping a cell stores that item, writes its name into the value view and notifies the
 * listener. Finish re-sends the stored item, clear blanks the value, sends null and closes, and
 * back only closes. The title picks between a six-column and a four-column grid and the matching
 * centered display call.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class Uni_DictionaryLayoutPanel extends Uni_BasePanel implements View.OnClickListener {
    /**
     * Last item tapped in the grid; it stays null until a cell is tapped, and it is what the
     * finish button reports.
     */
    private DictionaryItem item;
    /**
     * Must be set before any button or cell is tapped, because every notifying path calls it
     * without a null check.
     */
    private dicLayoutPanelListener panelListener;

    public interface dicLayoutPanelListener {
        /*	当属性面板关闭前调用此接口监听*/
        void closePanelListener(Uni_DictionaryLayoutPanel attributePanel, boolean changeValue, DictionaryItem item, String value);
    }
    private int width;
    private int height;
    private Context context;
    private Uni_PopupWindows dictionaryLayoutPanel;
    private View contentView;
    private GridView gridView;
    private TextView new_value;

    private UniCell cell;
    private String title;

    public Uni_DictionaryLayoutPanel(Context context, List<DictionaryItem> items, String old_value, String title) {
        this(context, items, null, old_value, title);
    }

    public Uni_DictionaryLayoutPanel(Context context, List<DictionaryItem> items, TextView new_value, String old_value, String title) {
        this.context = context;
        this.title = title;
        if (items != null) {
            // An ArrayList from the caller is kept as is, not copied; any other list is copied.
            // A null list keeps the empty default, so the grid shows no cells.
            this.items = items instanceof ArrayList ? (ArrayList<DictionaryItem>) items : new ArrayList<DictionaryItem>(items);
        }
        dictionaryLayoutPanel = new Uni_PopupWindows(context, false);
        dictionaryLayoutPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "dictionary_layout_panel"));
        contentView = dictionaryLayoutPanel.getContentView();
        gridView = (GridView) contentView.findViewById(Uni_ResourceUtil.getId(context, "species_composition_panel"));
        this.new_value = (TextView) contentView.findViewById(Uni_ResourceUtil.getId(context, "new_value"));
        // The old value stays shown until a cell is tapped or clear is pressed.
        this.new_value.setText(old_value);
        TextView tv_title = (TextView) contentView.findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_name"));
        tv_title.setText(title);

        Button btn_finish = (Button) dictionaryLayoutPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "finish_edit"));
        btn_finish.setOnClickListener(this);
        Button btn_title_back = (Button) dictionaryLayoutPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_back"));
        btn_title_back.setOnClickListener(this);
        Button panel_common_clear = (Button) dictionaryLayoutPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_clear"));
        panel_common_clear.setOnClickListener(this);

        // Runs last because it needs the grid view found above and the title stored at the start.
        this.initView();
    }

    /**
     * Titles that get the six-column style, joined by commas and matched as substrings.
     */
    private String row7_dictionary = "优势树种(组),角规径阶(cm),地类";

    /**
     * @return 是否启用正方形样式的面板
     */
    private boolean isSquarePanelStyle() {
        // String.contains is used, so a title such as "地类" returns true, while a null title makes
        // contains throw NullPointerException.
        return row7_dictionary.contains(title);
    }

    private ArrayList<DictionaryItem> items = new ArrayList();

    private void initView() {
        int size = 4;
        if (isSquarePanelStyle()) {
            size = 6;
        }
        gridView.setNumColumns(size);
        gridView.setAdapter(new GridViewAdapter(items));
    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();
        if (view_id == Uni_ResourceUtil.getId(context, "panel_common_title_back")) {
            dissmissPanel();
        } else if (view_id == Uni_ResourceUtil.getId(context, "finish_edit")) {
            // Reports the last tapped item, or null if none was tapped, with an empty value
            // string, and leaves the panel open.
            panelListener.closePanelListener(this, false, item, "");
        } else if (view_id == Uni_ResourceUtil.getId(context, "panel_common_clear")) {
            // Blanks the shown value, reports a null item, then closes the panel itself.
            this.new_value.setText("");
            panelListener.closePanelListener(this, false, null, "");
            dissmissPanel();
        }
    }

    @Override
    public void showPanel() {
        if (isSquarePanelStyle()) {
            // The auto-size centered display is used only for six-column titles; the others use
            // the plain centered display.
            Uni_ComponentUtil.showMenuInCenterWindowAutoSize(dictionaryLayoutPanel, 0, 0);
        } else {
            Uni_ComponentUtil.showMenuInCenterWindow(dictionaryLayoutPanel, 0, 0);
        }
    }

    @Override
    public void dissmissPanel() {
        dictionaryLayoutPanel.dismiss();
    }

    @Override
    public boolean isShowPanel() {
        return dictionaryLayoutPanel.isShowing();
    }


    public void setPanelListener(dicLayoutPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Non-static so that cell taps can reach the outer item, new_value and panelListener fields.
     */
    public class GridViewAdapter extends BaseAdapter implements View.OnClickListener {
        private List<DictionaryItem> itemDatas;
        private LayoutInflater inflater;

        public GridViewAdapter(List<DictionaryItem> itemDatas) {
            this.itemDatas = itemDatas;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return itemDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return itemDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            TextView textView;
            // The click listener is attached only when a row is inflated; recycled rows keep it,
            // and the setTag below binds each reuse to its current item.
            if (view == null) {
                view = inflater.inflate(R.layout.item_dictionary_panel, null);
                textView = (TextView) view.findViewById(R.id.tv_dictionary_item_panel);
                textView.setOnClickListener(this);
            } else {
                textView = (TextView) view.findViewById(R.id.tv_dictionary_item_panel);
            }
            // Reads the outer items field, not itemDatas; both are the same list because initView
            // passes items.
            DictionaryItem itemData = items.get(i);
            textView.setTag(itemData);
            textView.setText(itemData.toString());
            return view;
        }

        @Override
        public void onClick(View view) {
            // The tag set in getView identifies which item this cell shows.
            DictionaryItem tag = (DictionaryItem) view.getTag();
            item = tag;
            // Shows the item's name field, whereas the cell text comes from toString().
            new_value.setText(tag.name);
            // Notifies without dismissing, so the panel stays open unless the listener closes it.
            panelListener.closePanelListener(Uni_DictionaryLayoutPanel.this, false, tag, "");
        }
    }
}
