/*
 * Turns a tree of DictionaryItem nodes into the flat row list a ListView shows, and changes that
 * list when rows are tapped. setData flattens the roots depth-first into showItems, optionally
 * after expanding every parent, while setFilterItems and setShowItems swap in a ready-made list.
 * getView draws each row from showItems with level-based indentation, an expand or collapse icon,
 * and a highlight chosen by modeType. Row taps first go to OnItemClickListen, which can intercept
 * them; otherwise the node is expanded or collapsed by inserting or removing its rows in showItems
 * directly, followed by a refresh.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * TreeDictionaryAdapter:字典树适配器
 */
public class TreeDictionaryAdapter extends BaseAdapter {

    /** 默认条目高度 */
    public static final int DEFAULT_ITEM_HEIGHT = 36;

    /** 默认对齐缩进 */
    private int tab;
    /** item高度 */
    private int itemHeight;
    /** 上下文 */
    private Context mContext;
    /** 按钮监听 */
    private OnItemClickListen onItemListen;
    /** 用于保存 父对象的位置信息 */
    private static final int TAG_KEY_POSITION = 0x08000000;
    /** item源数据 */
    private ArrayList<DictionaryItem> items;
    /** 最终显示的item */
    private List<DictionaryItem> showItems = new ArrayList<DictionaryItem>();
    /** 判断 是否处于过滤模式 */
    private boolean isShowFilterData = false;
    /** 是否显示 item上的更多按钮 */
    private boolean isShowMenuBtn = false;

    /**
     * Replaced as a whole by upDateMultipleValue, and read only in MODE_MULTIPLE, where rows it
     * contains (by equals) are highlighted.
     */
    private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();// 多选模式选择的数据

    public static final int MODE_SINGLE_DEFAULT = 0;// 单项 模式 默认样式
    public static final int MODE_SINGLE_HINT = 1;// 单项 模式 提示样式
    /**
     * getView compares modeType against these values; any other value gets the default background
     * only.
     */
    public static final int MODE_MULTIPLE = 3;// 多项 模式

    /** 上次选结果 */
    private DictionaryItem choiceItem;

    /** 选择模式 */
    private int modeType = MODE_SINGLE_DEFAULT;
    /** 选择方式 */
    private int showType;

    /**
     * Read only in MODE_SINGLE_HINT to highlight the row with the same id; no refresh is triggered
     * here, and every row tap overwrites it.
     */
    public void setChoiceItem(DictionaryItem choiceItem) {
        this.choiceItem = choiceItem;
    }

    /** 点击事件监听器 */
    public static interface OnItemClickListen {

        /**
         *
         * onItemClick:item点击
         *
         * @param item
         *            点击的item
         * @return isInterceptEvent 点击事件 是否拦截 true-拦截 ，false-不拦截
         */
        public boolean onItemClick(DictionaryItem item);

        /**
         *
         * onItemMenuClick:更多按钮
         *
         * @param v
         * @param item
         *            点击的item
         * @return isInterceptEvent 点击事件 是否拦截 true-拦截 ，false-不拦截
         */
        public boolean onItemMenuClick(View v, DictionaryItem item);
    }

    /**
     *
     * Create a new instance of TreeDictionaryAdapter
     *
     * @param _context
     *            显示上下文
     */
    public TreeDictionaryAdapter(Context _context, OnItemClickListen onItemListen) {
        // Defaults: 36dp rows, no menu button and a 12dp indent per level.
        this(_context, onItemListen, DEFAULT_ITEM_HEIGHT, false, 12);
    }

    /**
     *
     * Create a new instance of TreeDictionaryAdapter
     *
     * @param _context
     *            显示上下文
     * @param _onItemListen
     *            按钮点击监听
     * @param _itemHeight
     *            item高度 dp
     * @param _isShowMenuBtn
     *            用于 是否显示 item上的更多按钮
     * @param _tab
     *            子节点左缩进 dp
     */
    public TreeDictionaryAdapter(Context _context, OnItemClickListen _onItemListen, int _itemHeight,
            boolean _isShowMenuBtn, int _tab) {
        mContext = _context;
        onItemListen = _onItemListen;

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;// 屏幕密度
        // Converts dp to pixels, truncating: at density 1.5 a 12dp tab becomes 18px and a 36dp row
        // becomes 54px.
        tab = (int) (_tab * density);
        itemHeight = (int) (_itemHeight * density);

        isShowMenuBtn = _isShowMenuBtn;
        // vibrate() uses this on every row tap, so it must be set before any click arrives.
        vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    // --------------------------------------------------- 各种设置方法 ----------------------------------------------------
    private Vibrator vibrator;

    /** 点击按钮快捷键 震动 */
    public void vibrate() {
        vibrator.vibrate(BasePanelFragment.VIBRATOR_TIME);
    }

    /**
     *
     * setFilterItems:过滤后展示项
     *
     * @param items
     */
    public void setFilterItems(List<DictionaryItem> items) {
        // 更新items
        for (DictionaryItem d : items) {
            // These are the same objects as in the tree, so the expanded flag stays set and a
            // later setData flattening will also show their children.
            d.setExpanded(true);
        }
        isShowFilterData = true;
        // The caller's list itself is kept; expand and collapse taps later insert into and remove
        // from it.
        showItems = items;
    }

    /**
     *
     * setShowItems:设置状态改变的 数据
     *
     * @param items
     */
    public void setShowItems(List<DictionaryItem> items) {
        // Leaves the filter flag unchanged and does not refresh, so the caller must call
        // notifyDataSetChanged.
        showItems = items;
    }

    @Override
    public int getCount() {
        return showItems.size();
    }

    @Override
    public DictionaryItem getItem(int position) {
        return showItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 下拉树条目
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_tree_dic_panel, parent, false);
            holder = new ViewHolder();

            // Row height is fixed in pixels; inflating with the parent but without attaching gives
            // the view layout params to change.
            convertView.getLayoutParams().height = itemHeight;
            holder.text = (TextView) convertView.findViewById(R.id.buss_tree_item_value);
            holder.icon = (ImageView) convertView.findViewById(R.id.buss_tree_item_icon);
            /* 初始化多选按钮点击监听 */
            if (isShowMenuBtn) {
                ViewGroup btnMenu = (ViewGroup) convertView.findViewById(R.id.fl_btn_menu_tree_dic_item);
                btnMenu.setVisibility(View.VISIBLE);
                // menuListen finds the row through the integer position tag set on this button in
                // each bind.
                btnMenu.setOnClickListener(menuListen);
                holder.btnMenu = btnMenu;
            }

            // The holder uses the untagged slot, while the position goes under TAG_KEY_POSITION,
            // so both can live on the same view.
            convertView.setTag(holder);
            // 重写 点击事件
            convertView.setOnClickListener(iconClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DictionaryItem item = getItem(position);

        // Set on every bind, because a recycled view may have shown another position earlier, and
        // iconClickListener reads this to find the item.
        convertView.setTag(TAG_KEY_POSITION, position);
        if (holder.btnMenu != null) {
            holder.btnMenu.setTag(position);
        }
        // 设置数据
        holder.text.setText(StructField.getShowText(showType, item));

        // In filter mode rows have no icon or indent, so hierarchy is not shown.
        if (isShowFilterData) {
            holder.icon.setVisibility(View.INVISIBLE);
            convertView.setPadding(0, 0, 0, 0);
            convertView.setBackgroundResource(R.drawable.panel_btn_list_item);
        } else {
            // 设置缩进(对其) 根节点 level=1
            convertView.setPadding(tab * (item.getLevel() - 1), 0, 0, 0);

            // 父节点
            if (item.isParent()) {

                // 展开状态
                if (item.isExpanded()) {
                    holder.icon.setImageResource(R.drawable.ic_gird_item_expand);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_gird_item_collapse);
                }
                holder.icon.setVisibility(View.VISIBLE);

            }
            // 叶子节点
            else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            int defaultID = R.drawable.panel_btn_list_item;
            // Reset on every bind because a recycled view may still carry the highlight color from
            // the row it showed before.
            convertView.setBackgroundResource(defaultID);

            if (MODE_SINGLE_HINT == modeType) {

                // Only the row whose id matches the last chosen item is tinted.
                if (choiceItem != null && item.id == choiceItem.id) {
                    // 提示上次选择的结果
                    convertView.setBackgroundColor(0x8800ccff);
                }
            } else if (MODE_MULTIPLE == modeType) {
                // 多选 高亮
                if (multipleResult.contains(item)) {

                    // contains uses DictionaryItem.equals, so highlighting depends on how that
                    // class defines equality.
                    convertView.setBackgroundColor(0x8800ccff);
                }
            }
        }

        return convertView;
    }

    /**
     *
     * setData:设置 源数据
     *
     * @param dictionaryItems
     *            条目
     */
    public void setData(ArrayList<DictionaryItem> dictionaryItems) {
        setData(dictionaryItems, false);
    }

    /**
     *
     * setData:设置 源数据
     *
     * @param dictionaryItems
     *            条目
     * @param isOpenTree
     *            是否全部打开
     */
    public void setData(ArrayList<DictionaryItem> dictionaryItems, boolean isOpenTree) {
        items = dictionaryItems;
        isShowFilterData = false;
        if (isOpenTree) {
            // Expansion mutates the items themselves before flattening, so every parent's children
            // appear in the result.
            openAllTree(dictionaryItems);
        }
        // getShowItems also assigns the field internally; this assignment stores the same list.
        showItems = getShowItems(dictionaryItems);
        // 更新listView
        notifyDataSetChanged();
    }

    /**
     *
     * openAllTree:递归打开所有树
     *
     * @param items
     */
    private void openAllTree(ArrayList<DictionaryItem> items) {
        // Only parents are marked and recursed into; leaves are left as they are.
        for (DictionaryItem item : items) {
            if (item.isParent()) {
                item.setExpanded(true);
                openAllTree(item.getChildren());
            }
        }
    }

    /**
     *
     * getShowItems:得到满足展开条件的条目
     *
     * @return
     */
    private List<DictionaryItem> getShowItems(ArrayList<DictionaryItem> dictionaryItems) {
        // A new list is built each time, so earlier lists given via setShowItems or setFilterItems
        // are no longer touched.
        showItems = new ArrayList<DictionaryItem>();
        for (DictionaryItem Items : dictionaryItems) {
            // 得到所有展开后的 node节点
            getExpandedItem(showItems, Items);
        }
        return showItems;
    }

    /**
     *
     * getExpandedItem:得到展开的item
     *
     * @param itemList
     *            存储展开的map 递归时对象保持存在
     * @param item
     *            从item查找 可以展开的item
     */
    private void getExpandedItem(List<DictionaryItem> itemList, DictionaryItem item) {
        // Pre-order: a parent is added before its children, and a collapsed parent's subtree is
        // skipped. Example: expanded root A with collapsed parent B and leaf C gives A, B, C.
        if (item.isParent()) {
            // item 为父节点 则展示添加到 容器中
            itemList.add(item);
            // 判断是否需要 查找子项
            if (item.isExpanded()) {
                // 得到子项集合
                ArrayList<DictionaryItem> children = item.getChildren();
                for (DictionaryItem c : children) {
                    // 递归查找
                    getExpandedItem(itemList, c);
                }
            }
        } else {
            // 叶子 item
            itemList.add(item);
        }
    }

    // --------------------------------------------------- 监听事件 -------------------------------------------------------
    /** 点击菜单按钮 监听 */
    private View.OnClickListener menuListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 获取tag标识
            Object tag = v.getTag();
            // 如果不是标识中断
            if (tag == null || !(tag instanceof Integer)) {
                // Ignores views without an integer position tag.
                return;
            }
            // 获取其 点击项
            int position = (int) tag;
            if (onItemListen != null) {
                // The position is the one stored at the last bind, indexing the current showItems.
                DictionaryItem item = showItems.get(position);
                onItemListen.onItemMenuClick(v, item);
            }
        }
    };

    /** 选项展开监听 */

    private View.OnClickListener iconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Vibrates on every tap, including ones the listener then intercepts.
            vibrate();
            int position = (int) v.getTag(TAG_KEY_POSITION);

            // 获取被点击的项
            DictionaryItem item = showItems.get(position);

            // Recorded before the listener runs, so hint highlighting follows the latest tap even
            // when intercepted.
            choiceItem = item;
            if (onItemListen != null) {
                boolean isInterceptEvent = onItemListen.onItemClick(item);
                // An intercepted tap leaves the expanded state and the list unchanged and skips
                // the refresh.
                if (isInterceptEvent) {
                    // 事件被拦截 展开状态不变
                    return;
                }
            }

            // 得到下一级的位置 为并位于 被点击的下级
            int nextPosition = position + 1;
            // 是否处于开关状态
            if (item.isExpanded()) {
                // 点击后closed
                item.setExpanded(false);
                // Collapsing removes the rows after the tapped one while their level is deeper.
                // Example: tapped row at position 2 with level 2, then levels 3, 4, 2: the two
                // deeper rows are removed and the loop stops at the level-2 row, now at position
                // 3.
                int level = item.getLevel();
                // 收缩
                if (nextPosition < getCount()) {
                    // 检查之后的item
                    while (true) {
                        DictionaryItem di = showItems.get(nextPosition);
                        if (level >= di.getLevel()) {
                            // 不是同根的子叶
                            break;
                        }
                        // 清除当前显示的列表 仅仅是显示的列表中
                        di = showItems.remove(nextPosition);
                        // Removed descendants are also collapsed, so reopening the parent shows
                        // only its direct children.
                        di.setExpanded(false);
                        // Each removal shortens the list; once nextPosition reaches the end there
                        // is nothing left to check.
                        if (nextPosition == getCount()) {
                            // 已到最后一条
                            break;
                        }
                    }
                }
            } else {
                // Only direct children are inserted, whatever their own expanded flag says.
                item.setExpanded(true);
                // 展现下级列表
                ArrayList<DictionaryItem> children = item.getChildren();
                // 位于尾部直接添加
                if (nextPosition == getCount()) {
                    // Tapped row is last, so the children can simply be appended.
                    showItems.addAll(children);
                } else {
                    // Children are inserted at successive positions to keep their order: tapping
                    // position 1 with three children puts them at 2, 3 and 4.
                    int childrenSize = children.size();
                    // 首先添加下一级
                    for (int i = 0; i < childrenSize; i++) {
                        // 插入到非末尾
                        showItems.add(nextPosition + i, children.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }
    };

    /**
     *
     * upDateMultipleValue:更改 已选中的多项UI状态
     *
     * @param result
     */
    public void upDateMultipleValue(ArrayList<DictionaryItem> result) {
        // Keeps the given list itself; it only affects drawing in MODE_MULTIPLE.
        multipleResult = result;
        notifyDataSetChanged();
    }

    /**
     *
     * setChoiceMode:选择模式
     *
     * @param choiceMode
     *            MODE_SINGLE_DEFAULT、MODE_SINGLE_HINT 或 MODE_MULTIPLE
     */
    public void setChoiceMode(int choiceMode) {
        // Redraws so the highlight style of every visible row follows the new mode.
        modeType = choiceMode;
        notifyDataSetChanged();
    }

    /**
     *
     * setShowType:保存选择方式
     *
     * @param showType
     *            void
     */
    public void setShowType(int showType) {
        // Passed to StructField.getShowText for each row's label; no refresh is done here.
        this.showType = showType;
    }

    /**
     * btnMenu stays null when the menu button is not shown, which getView checks before tagging
     * it.
     */
    public static class ViewHolder {

        public TextView text;
        public ImageView icon;
        public ViewGroup btnMenu;

    }

}
