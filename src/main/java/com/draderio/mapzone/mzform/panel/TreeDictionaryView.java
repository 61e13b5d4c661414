/*
 * Shows a dictionary as an expandable tree list with an on-screen keyboard below for typing a
 * filter. The constructor builds a TreeDictionaryAdapter from the first-grade items with every
 * parent expanded, then puts the number keyboard into the keyboard container. Each key press reads
 * the current filter text from KeyboardListen, changes it, and passes it to filterData. filterData
 * reports the new text, restores the full tree when it is empty, and otherwise shows the
 * ChineseCharList.filterDictionary result and reports its first leaf. Taps on leaf rows are sent
 * to KeyboardListen.onItemClick and intercepted, while taps on parents fall through to the
 * adapter's expand and collapse.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel2.utils.ChineseCharList;

import java.util.ArrayList;
import java.util.List;

public class TreeDictionaryView extends FrameLayout implements IDictionaryView {
    /** 数字键盘 */
    public static final int KEYBOARD_TYPE_NUMBER = 1;
    /** 字母键盘 */
    public static final int KEYBOARD_TYPE_LETTER = 2;
    /**
     * The inflated layout holding the tree list and the keyboard container.
     */
    private View contextView;
    private TreeDictionaryAdapter adapter;
    private Dictionary dictionary;
    private FrameLayout flKeyboard;
    /** 当前键盘类型 */
    private int keyBoardType = KEYBOARD_TYPE_NUMBER;
    /** 当前字段的显示方式 */
    private int showType;

    /**
     * Uses 1 as the default item show type.
     */
    public TreeDictionaryView(Context context, Dictionary fieldDesc, KeyboardListen keyboardListen) {
        this(context, fieldDesc, keyboardListen, 1);
    }

    @Override
    public void switchKeyboard() {

    }

    @Override
    public void clear() {

        // An empty filter takes the path that rebuilds the full, fully expanded tree.
        filterData("");
    }

    /** 进入下一项 */
    private void next() {
        // Moving to the next input is left to the listener; without one it does nothing.
        if (keyboardListen != null) {
            keyboardListen.next();
        }
    }

    private KeyboardListen keyboardListen;

    /**
     * Field initializers such as treeItemListen run before this body, so they exist when initView
     * passes them on. initView must run before initKeyboard because it assigns flKeyboard, which
     * showKeyboard fills.
     */
    public TreeDictionaryView(Context context, Dictionary fieldDesc, KeyboardListen keyboardListen, int _showType) {
        super(context);
        dictionary = fieldDesc;
        showType = _showType;
        setBackgroundColor(Color.WHITE);
        this.keyboardListen = keyboardListen;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        initView();
        // 初始化 键盘
        initKeyboard();
    }

    /**
     * 初始化 键盘
     * void
     */
    private void initKeyboard() {
        // keyBoardType is only read here, so with its initial value the number keyboard is shown
        // first.
        if (KEYBOARD_TYPE_NUMBER == keyBoardType) {
            // 初始化数字键盘
            showKeyboard(getNumberPanel(), false);
        } else if (KEYBOARD_TYPE_LETTER == keyBoardType) {
            // 初始化 字母键盘
            showKeyboard(getLetterPanel(), false);
        }
    }

    /**
     * Used when switching keyboards: the filter is cleared and the stored next-button visibility
     * is applied to the new panel's button.
     */
    private void showKeyboard(View panel) {
        showKeyboard(panel, true);
        setShowNextButton(showNextButton);
    }

    private void showKeyboard(View panel, boolean isNeedToClearFilter) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 移除所有
        flKeyboard.removeAllViews();
        // 显示键盘
        flKeyboard.addView(panel, lp);
        // The listener is told about every keyboard swap, including the first one made during
        // construction.
        if (keyboardListen != null) {
            // 通知 键盘事件改变
            keyboardListen.onKeyboardChange();
        }
        if (isNeedToClearFilter) {
            // Clearing goes through filterData, so the listener also gets onFilterChange("") and
            // the full tree is restored.
            filterData("");
        }
    }

    /** 下一个输入框 按钮 */
    private View nextButton;
    private boolean showNextButton = true;

    /**
     *
     * setShowNextButton:显示隐藏 下一个输入按钮
     *
     * @param isShow
     * void
     */
    public void setShowNextButton(boolean isShow) {
        // Stored so that a later keyboard switch applies it to the newly fetched panel's button.
        showNextButton = isShow;
        if (nextButton != null) {
            nextButton.setVisibility(showNextButton ? View.VISIBLE : View.GONE);
        }
    }

    /** 数字键盘 点击监听 */
    private View.OnClickListener numberPanelListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            vibrate();
            // The filter text is held by the listener, so without one no key can be handled.
            if (keyboardListen == null) {
                return;
            }
            String filterStr = keyboardListen.getFilterStr();
            int id = v.getId();
            if (id == R.id.change_to_letter) {
                showKeyboard(getLetterPanel());
            }
            // 进入下一项
            else if (id == R.id.btn_next_dictionary_number_panel) {
                next();
            }
            // 后退
            else if (id == R.id.backspace) {
                if (TextUtils.isEmpty(filterStr)) {
                    return;
                }
                // Drops the last character, for example "ab" to "a"; an empty filter is left
                // alone.
                filterStr = filterStr.substring(0, filterStr.length() - 1);
                filterData(filterStr);
            }
            // 清空
            else if (id == R.id.btn_clear_dictionary_number_panel) {
                if (TextUtils.isEmpty(filterStr)) {
                    return;
                }
                filterStr = "";
                filterData(filterStr);
            }
            // 添加输入
            else {
                // Remaining keys are digits and the double-zero key, whose label is appended: "1"
                // then "00" gives "100"; a null filter counts as empty.
                TextView textView = (TextView) v;
                filterStr = (filterStr == null ? "" : filterStr) + textView.getText().toString();
                filterData(filterStr);
            }
        }
    };

    public void filterData(String filterStr) {
        // 埋点通知 输入值改变
        if (keyboardListen != null) {
            keyboardListen.onFilterChange(filterStr);
        }
        if (TextUtils.isEmpty(filterStr)) {
            // setData with true leaves filter mode and expands every parent again.
            adapter.setData(dictionary.getFirstGradeItems(), true);
            return;
        }
        // 获取过滤集合
        List<DictionaryItem> filterResults = ChineseCharList.filterDictionary(dictionary.getDictionaryItems(),
                filterStr);
        if (keyboardListen != null) {
            // Reports the first leaf of the results, which is null when there is none.
            keyboardListen.afterFilterFirstItem(getFirstLeafNode(filterResults));
        }
        // 直接渲染 过滤后的集合
        adapter.setShowItems(filterResults);
        // setShowItems does not refresh and does not set the adapter's filter flag, so rows are
        // redrawn here with tree indentation and icons.
        adapter.notifyDataSetChanged();
    }

    /**
     *
     * getFirstLeafNode:获得 第一条 无根节点数据
     *
     * @param filterResults
     * @return DictionaryItem
     */
    private DictionaryItem getFirstLeafNode(List<DictionaryItem> filterResults) {
        if (filterResults == null)
            return null;
        for (DictionaryItem i : filterResults) {
            // Returns the first leaf in list order.
            if (i.isLeafNode()) {
                return i;
            }
        }
        return null;
    }

    /**树监听事件 */
    private TreeDictionaryAdapter.OnItemClickListen treeItemListen = new TreeDictionaryAdapter.OnItemClickListen() {

        @Override
        public boolean onItemClick(DictionaryItem item) {
            // Leaves are chosen and the tap is intercepted; parents return false so the adapter
            // toggles them.
            if (item.isLeafNode()) {
                // 子节点无法 选择下一级
                // 点击了系统条目
                if (keyboardListen != null) {
                    keyboardListen.onItemClick(item);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemMenuClick(View v, DictionaryItem item) {
            // Never intercepts; the adapter here is built without menu buttons.
            return false;
        }
    };

    /** 字母键盘 点击监听 */
    private View.OnClickListener letterPanelListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            vibrate();
            if (keyboardListen == null) {
                return;
            }
            String filterStr = keyboardListen.getFilterStr();
            int id = v.getId();
            // Letter keys with no dedicated branch fall to the last case and append their label.
            if (id == R.id.btn_next_dictionary_letter_panel) {
                next();
            }
            // 切换
            else if (id == R.id.change_to_num) {
                showKeyboard(getNumberPanel());
            }
            // 退格
            else if (id == R.id.backspace_letter) {
                if (TextUtils.isEmpty(filterStr)) {
                    return;
                }
                filterStr = filterStr.substring(0, filterStr.length() - 1);
                filterData(filterStr);
            }
            // 添加输入
            else {
                TextView textView = (TextView) v;
                filterStr = filterStr + textView.getText().toString();
                filterData(filterStr);
            }
        }
    };
    /** 字母键盘 */
    private View letterPanel;

    /**
     *
     * getLetterPanel:返回 字母键盘
     *
     * @return View
     */
    public View getLetterPanel() {
        // Inflated and wired once; the next button is refreshed on every call because isLastInput
        // can change between calls.
        if (letterPanel == null) {
            letterPanel = LayoutInflater.from(getContext()).inflate(R.layout.tree_dictionary_letter_keyboard,
                    flKeyboard, false);

            int[] ids = { R.id.letter_q, R.id.letter_w, R.id.letter_e, R.id.letter_r, R.id.letter_t, R.id.letter_y,
                    R.id.letter_u, R.id.letter_i, R.id.letter_o, R.id.letter_p, R.id.letter_a, R.id.letter_s,
                    R.id.letter_d, R.id.letter_f, R.id.letter_g, R.id.letter_h, R.id.letter_j, R.id.letter_k,
                    R.id.letter_l, R.id.letter_z, R.id.letter_x, R.id.letter_c, R.id.letter_v, R.id.letter_b,
                    R.id.letter_n, R.id.letter_m, R.id.change_to_num, R.id.backspace_letter,
                    R.id.btn_next_dictionary_letter_panel, };
            findViewAndSetListen(letterPanel, ids, letterPanelListen);
        }
        initNextButton(letterPanel, R.id.btn_next_dictionary_letter_panel);
        // Updated whenever a panel is fetched, so it tracks the panel last handed to showKeyboard.
        isNumberPanelShowing = false;
        return letterPanel;
    }

    /**数字键盘 */
    private View numberPanel;

    /**  是否 显示字数键盘:让外部知道是否需要切换键盘*/
    public boolean isNumberPanelShowing = false;

    /**
     *
     * getNumberPanel:返回数字键盘
     *
     * @return View
     */
    private View getNumberPanel() {
        // Same lazy pattern as the letter panel: inflated once, then reused on every switch.
        if (numberPanel == null) {
            numberPanel = LayoutInflater.from(getContext()).inflate(R.layout.tree_dictionary_number_keyboard,
                    flKeyboard, false);
            int[] ids = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
                    R.id.num8, R.id.num9, R.id.change_to_letter, R.id.backspace, R.id.btn_double_zero_dictionary_number_panel,
                    R.id.btn_clear_dictionary_number_panel, R.id.btn_next_dictionary_number_panel };
            // The double-zero key is wired too and falls into the append branch.
            findViewAndSetListen(numberPanel, ids, numberPanelListen);
        }
        initNextButton(numberPanel, R.id.btn_next_dictionary_number_panel);
        isNumberPanelShowing = true;
        return numberPanel;
    }

    /**
     *
     * initNextButton:刷新 下一个 按钮
     *
     * @param view
     * @param id void
     */
    private void initNextButton(View view, int id) {
        // The panel's button becomes the one setShowNextButton acts on.
        final TextView btnNext = (TextView) view.findViewById(id);
        nextButton = btnNext;
        if (btnNext.getTag() == null) {
            // The original label is kept in the tag on first use so it can be restored when this
            // stops being the last input.
            btnNext.setTag(btnNext.getText());
        }
        // On the last input the button is relabelled and closes the panel through the listener
        // instead of moving on.
        if (keyboardListen != null && keyboardListen.isLastInput()) {
            btnNext.setText("完成");
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    keyboardListen.close();
                }
            });
        } else {
            btnNext.setText((CharSequence) btnNext.getTag());
            // The id tells which panel's listener to restore, since that listener handles the next
            // action.
            btnNext.setOnClickListener(id == R.id.btn_next_dictionary_number_panel ? numberPanelListen
                    : letterPanelListen);
        }
    }

    /**
     *
     * initView:初始化 数据
     *
     * TreeDictionaryView
     */
    private void initView() {
        // 展面板上下文
        contextView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tree_dictionary, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 设置布局上下文
        addView(contextView, params);

        // The list showing the adapter rows.
        ListView lvTreeList = (ListView) contextView.findViewById(R.id.lv_dic_items_tree_dictionary);

        // 初始化 适配器
        adapter = new TreeDictionaryAdapter(getContext(), treeItemListen);
        // 设置显示方式
        adapter.setShowType(showType);
        // Data is set before attaching, so the list first shows the fully expanded tree.
        adapter.setData(dictionary.getFirstGradeItems(), true);
        lvTreeList.setAdapter(adapter);

        // 字典键盘 容器
        flKeyboard = (FrameLayout) contextView.findViewById(R.id.fl_dic_items_tree_dictionary);
    }

    /**
     *
     * findViewAndSetListen:查找组的按钮 并且设置监听
     *
     * @param parent 父节点
     * @param ids void
     */
    public void findViewAndSetListen(View parent, int[] ids, View.OnClickListener listen) {
        View v;
        for (int i : ids) {
            // Ids missing from the layout are skipped.
            v = parent.findViewById(i);
            if (v != null) {
                // 设置监听
                v.setOnClickListener(listen);
            }
        }
    }

    // ----------------------------------------------------- 震动接口 ----------------------------------------------------

    private Vibrator vibrator;

    /** 点击按钮 震动 */
    public void vibrate() {
        // Shared by both keyboards and the last-input button; the vibrator is set in the
        // constructor.
        vibrator.vibrate(BasePanelFragment.VIBRATOR_TIME);
    }

    @Override
    public int getKeyboardHeight() {
        // Always reports 0.
        return 0;
    }

    /**
     *
     * onMultipleValueChange:多项选择 更改
     *
     * @param result
     */
    @Override
    public void onMultipleValueChange(ArrayList<DictionaryItem> result) {
        // Refreshes highlighting, which shows only in multiple mode.
        adapter.upDateMultipleValue(result);
    }

    /**
     *
     * setChoiceMode:设置 选择模式
     *
     * @param choiceMode 0-单选，1-多选
     */
    @Override
    public void setChoiceMode(int choiceMode) {
        // Any value other than CHOICE_MODE_MULTIPLE maps to the default single style, so the hint
        // style is never chosen here.
        choiceMode = DictionaryPanelFragment.CHOICE_MODE_MULTIPLE == choiceMode ? TreeDictionaryAdapter.MODE_MULTIPLE : TreeDictionaryAdapter.MODE_SINGLE_DEFAULT;
        adapter.setChoiceMode(choiceMode);
    }

    /**
     *
     * setFieldShowType:设置 条目显示方式
     *
     * @param showType void
     */
    public void setFieldShowType(int showType) {
        this.showType = showType;
        // The adapter exists once construction is done, so this guard matters only for earlier
        // calls.
        if (adapter != null) {
            adapter.setShowType(showType);
            adapter.notifyDataSetChanged();
        }
    }
}
