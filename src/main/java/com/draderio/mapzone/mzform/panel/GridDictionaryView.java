/*
 * Shows a dictionary's leaf items in a grid. When there are more than 16 items it also shows an
 * on-screen number keyboard, which can be swapped for a letter keyboard, to build a filter string.
 * On each key press the view reads the current filter string from the KeyboardListen, edits it and
 * passes it to filterData. filterData reports the string back, filters the full leaf list through
 * ChineseCharList, reports the first match and refreshes the adapter. The listener holds the
 * filter text, while this view holds the keyboards and the grid and reports keyboard swaps, size
 * changes, item taps and next requests.
 */
package com.draderio.mapzone.mzform.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel2.utils.ChineseCharList;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典专用的GridDicView。
 * 如果数据大于16条则显示数字键盘用于筛选字典数据，筛选后的第一条字典项目通知给监听。
 */
@SuppressLint("ViewConstructor")
public class GridDictionaryView extends FrameLayout implements IDictionaryView {
    /**
     * 单选
     */
    private static final int CHOICE_MODE_SINGLE = 0;
    /**
     * 多选
     */
    private static final int CHOICE_MODE_MULTIPLE = 1;
    /**
     * Receives every event from this view and supplies the current filter string that each key
     * press edits.
     */
    private KeyboardListen keyboardListen;
    private View contextView;
    /**
     * Holds at most one keyboard panel at a time, because every path that adds a panel first
     * removes all views. Its visibility drives isShowKeyboard and getKeyboardHeight.
     */
    private ViewGroup keyboardLayout;
    //私有集合变量,程序中不操作
    private ArrayList<DictionaryItem> allLeafNodes;
    /**
     * Shows the currently filtered subset of allLeafNodes. filterData and setFieldShowType update
     * it.
     */
    private DicGridAdapter dicAdapter;
    private int choiceMode = CHOICE_MODE_SINGLE;
    /**
     * Obtained once in the constructor and used by vibrate for feedback on every key and grid tap.
     */
    private Vibrator vibrator;
    /**
     * The number and letter panels are inflated lazily and cached, so their click listeners are
     * attached only once and switching keyboards reuses the same views.
     */
    private View numberPanel;
    private View letterPanel;
    private View btnNext;
    private Dictionary dictionary;

    /**
     * Display mode passed to the adapter; the three-argument constructor sets it to 1.
     */
    private int showType;

    public GridDictionaryView(@NonNull Context context, Dictionary dictionary, KeyboardListen keyboardListen) {
        this(context, dictionary, keyboardListen, 1);
    }

    public GridDictionaryView(@NonNull Context context, Dictionary dictionary, KeyboardListen keyboardListen, int showType) {
        super(context);
        this.dictionary = dictionary;
        this.showType = showType;
        // Loaded once. Every filter runs against this full list, so deleting a character widens
        // the results again.
        allLeafNodes = dictionary.getAllLeafNode();
        this.keyboardListen = keyboardListen;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Runs last because initGridView hands allLeafNodes and showType to the adapter, so both
        // must already be set.
        initView();
    }

    private void showKeyboard(View keyboard) {
        showKeyboard(keyboard, true);
    }

    /**
     * Replaces whatever keyboard is shown with the given one and notifies the listener. When
     * isClear is true it resets the filter to the empty string, so a swap between the number and
     * letter keyboards starts a fresh filter; the one-argument form passes true.
     */
    private void showKeyboard(View keyboard, boolean isClear) {
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        keyboardLayout.removeAllViews();
        keyboardLayout.addView(keyboard, param);
        if (keyboardListen != null) {
            keyboardListen.onKeyboardChange();
        }
        if (isClear) {
            filterData("");
        }
    }

    private void next() {
        if (keyboardListen != null) {
            keyboardListen.next();
        }
    }

    /**
     * Starts empty and is given to the adapter at creation. Later selections go through
     * onMultipleValueChange, which passes the caller's list to the adapter without storing it in
     * this field.
     */
    private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();

    /**
     * 初始化视图
     */
    private void initView() {
        // Inflated without a parent, so the layout params are supplied when the view is added.
        contextView = LayoutInflater.from(getContext()).inflate(R.layout.layout_grid_dictionary, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contextView, params);
        keyboardLayout = contextView.findViewById(R.id.fl_dictionary_filter_keyboard);
        btnNext = contextView.findViewById(R.id.btn_next_dictionary_panel);
        // This standalone next button is visible only while no keyboard panel is shown, because
        // each keyboard has its own next key.
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardListen != null)
                    keyboardListen.next();
            }
        });
        initGridView();
        initPanel();
    }

    private void initGridView() {
        GridView gv_dic = contextView.findViewById(R.id.gv_dic);
        dicAdapter = new DicGridAdapter(getContext(), allLeafNodes);
        dicAdapter.setShowType(showType);
        // Hands the adapter the selection list so it can mark chosen items.
        dicAdapter.updateMultiple(multipleResult);
        gv_dic.setAdapter(dicAdapter);
        gv_dic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vibrate();
                DictionaryItem selectDictItem = dicAdapter.getItem(position);
                keyboardListen.onItemClick(selectDictItem);
            }
        });
    }

    /**
     * 添加键盘
     */
    private void addPanelView(View panel) {
        // Hides the standalone next button because the keyboard supplies its own. It then reports
        // a size change, since getKeyboardHeight now returns a non-zero value.
        btnNext.setVisibility(GONE);
        keyboardLayout.setVisibility(VISIBLE);
        keyboardLayout.removeAllViews();
        keyboardLayout.addView(panel);
        if (keyboardListen != null)
            keyboardListen.onSizeChange();
    }

    /**
     * 移除键盘
     */
    private void removePanelView() {
        // Mirror of addPanelView: shows the standalone next button again, and the size change lets
        // the host shrink to the grid alone.
        btnNext.setVisibility(VISIBLE);
        keyboardLayout.removeAllViews();
        keyboardLayout.setVisibility(GONE);
        if (keyboardListen != null)
            keyboardListen.onSizeChange();
    }

    /**
     * 更新GridView中的数据
     *
     * @param listDic 参数字典数据
     */
    private void updateGridView(ArrayList<DictionaryItem> listDic) {
        dicAdapter.setShowDicItems(listDic);
    }

    private void initPanel() {
        // With 17 or more leaf items the number keyboard is added at start; with 16 or fewer no
        // panel is added here.
        if (allLeafNodes.size() > 16) {
            addPanelView(getNumberPanel());
        }
    }

    public void vibrate() {
        vibrator.vibrate(BasePanelFragment.VIBRATOR_TIME);
    }

    /**
     * Inflated with attachToRoot false so addPanelView or showKeyboard can add it. Keys without
     * their own branch in numberPanelListen, the digits and double zero, append their text.
     */
    public View getNumberPanel() {
        if (numberPanel == null) {
            numberPanel = LayoutInflater.from(getContext()).inflate(R.layout.panel_dictionary_number_keyboard, keyboardLayout, false);
            int[] ids = new int[]{R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.change_to_letter, R.id.backspace
                    , R.id.btn_double_zero_dictionary_number_panel, R.id.btn_clear_dictionary_number_panel, R.id.btn_next_dictionary_number_panel};
            findViewAndSetListen(numberPanel, ids, numberPanelListen);
        }
        return numberPanel;
    }

    public View getLetterPanel() {
        if (letterPanel == null) {
            letterPanel = LayoutInflater.from(getContext()).inflate(R.layout.panel_dictionary_letter_keyboard, keyboardLayout, false);
            int[] ids = new int[]{R.id.letter_q, R.id.letter_w, R.id.letter_e, R.id.letter_r, R.id.letter_t, R.id.letter_y, R.id.letter_u, R.id.letter_i, R.id.letter_o, R.id.letter_p,
                    R.id.letter_a, R.id.letter_s, R.id.letter_d, R.id.letter_f, R.id.letter_g, R.id.letter_h, R.id.letter_j, R.id.letter_k, R.id.letter_l, R.id.letter_z,
                    R.id.letter_x, R.id.letter_c, R.id.letter_v, R.id.letter_b, R.id.letter_n, R.id.letter_m, R.id.change_to_num, R.id.backspace_letter, R.id.btn_next_dictionary_letter_panel};
            findViewAndSetListen(letterPanel, ids, letterPanelListen);
        }
        return letterPanel;
    }

    /**
     * Ids that the layout lacks are skipped, so an id list may name keys that a layout does not
     * contain.
     */
    public void findViewAndSetListen(View parentView, int[] ids, OnClickListener listen) {
        for (int id : ids) {
            View view = parentView.findViewById(id);
            if (view != null)
                view.setOnClickListener(listen);
        }
    }

    /**
     * Builds the new filter from the listener's current string. For example "12" with backspace
     * becomes "1", and "1" with the double-zero key becomes "100". Backspace or clear on an empty
     * string returns without refiltering. Any listed key without its own branch is cast to
     * TextView, so it must be one.
     */
    private OnClickListener numberPanelListen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            vibrate();
            if (keyboardListen == null)
                return;
            String filterStr = keyboardListen.getFilterStr();
            int id = v.getId();
            if (id == R.id.change_to_letter) {
                showKeyboard(getLetterPanel());
            } else if (id == R.id.btn_next_dictionary_number_panel) {
                next();
            } else {
                if (id == R.id.backspace) {
                    if (TextUtils.isEmpty(filterStr)) {
                        return;
                    }
                    filterStr = filterStr.substring(0, filterStr.length() - 1);
                } else if (id == R.id.btn_clear_dictionary_number_panel) {
                    if (TextUtils.isEmpty(filterStr)) {
                        return;
                    }
                    filterStr = "";
                } else {
                    TextView view = (TextView) v;
                    filterStr = filterStr + view.getText().toString();
                }
                filterData(filterStr);
            }
        }
    };

    /**
     * Same scheme as the number keyboard but without a clear key. For example "z" plus the h key
     * gives "zh", which filterData then matches through ChineseCharList.
     */
    private OnClickListener letterPanelListen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            vibrate();
            if (keyboardListen == null)
                return;
            String filterStr = keyboardListen.getFilterStr();
            int id = v.getId();
            if (id == R.id.btn_next_dictionary_letter_panel) {
                next();
            } else if (id == R.id.change_to_num) {
                showKeyboard(getNumberPanel());
            } else {
                if (id == R.id.backspace_letter) {
                    if (TextUtils.isEmpty(filterStr)) {
                        return;
                    }
                    filterStr = filterStr.substring(0, filterStr.length() - 1);
                } else {
                    TextView view = (TextView) v;
                    filterStr = filterStr + view.getText().toString();
                }
                filterData(filterStr);
            }
        }
    };


    /**
     * Reports the new string first so the listener's copy matches what getFilterStr will return on
     * the next key. The full leaf list is then filtered; the first match is reported only when the
     * result is non-empty, and the adapter always receives the result and redraws.
     */
    public void filterData(String filterStr) {
        keyboardListen.onFilterChange(filterStr);
        List<DictionaryItem> filterItems = ChineseCharList.filterDictionary(allLeafNodes, filterStr);
        if (filterItems != null && filterItems.size() > 0) {
            keyboardListen.afterFilterFirstItem(filterItems.get(0));
        }
        dicAdapter.setShowDicItems(filterItems);
        dicAdapter.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Resets the filter to the empty string through the same path as typing.
        filterData("");
        dicAdapter.notifyDataSetChanged();
    }

    @Override
    public void switchKeyboard() {
        // Showing always brings back the number panel, even if the letter panel was shown last.
        if (keyboardLayout.getVisibility() == VISIBLE) {
            removePanelView();
        } else {
            addPanelView(getNumberPanel());
        }
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        dicAdapter.setChoiceMode(choiceMode);
    }

    @Override
    public void onMultipleValueChange(ArrayList<DictionaryItem> multipleResult) {
        dicAdapter.updateMultiple(multipleResult);
    }

    public boolean isShowKeyboard() {
        return keyboardLayout.getVisibility() == VISIBLE;
    }

    @Override
    public int getKeyboardHeight() {
        // A fixed 150dp converted to pixels rather than a measured height; for example, density
        // 2.0 gives 300 px. Returns 0 when the keyboard is hidden.
        return isShowKeyboard() ? (int) (getContext().getResources().getDisplayMetrics().density * 150) : 0;
    }

    /**
     * Updates both the field and the adapter, then redraws so the new mode applies at once.
     */
    public void setFieldShowType(int showType) {
        this.showType = showType;
        dicAdapter.setShowType(showType);
        dicAdapter.notifyDataSetChanged();
    }


}
