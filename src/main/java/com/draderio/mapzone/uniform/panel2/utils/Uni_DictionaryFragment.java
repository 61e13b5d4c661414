/*
 * Dictionary picker panel: it shows a title, a read-only value field with a hint line, a list of
 * dictionary items and two on-screen keyboards, one for digits and one for letters. Digits typed
 * on the number keyboard narrow the list to items whose code starts with them, and the hint shows
 * the rest of the first match. Letters typed on the letter keyboard stay in the hint and are
 * matched through ChineseCharList.listFilter, which puts the first match's "code-name" into the
 * value field. setContentView must run first, since it builds the views that initView wires up;
 * key and header clicks then go through the single onClick. Results reach the caller through a
 * DicLayoutPanelListener.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典面板 适配不同屏幕大小
 *
 */
public class Uni_DictionaryFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel,View.OnClickListener {
    /**
     * Receives show, close and selection callbacks; onResume and closePanel check it for null, but
     * the list click and the clear and ll_btn_common2 branches of onClick call it directly, so it
     * must be set before the user interacts.
     */
    private DicLayoutPanelListener panelListener;
    
    private LinearLayout dictionary_sv;
    /**
     * Read-only value field; it holds the digits being typed, or "code-name" once an item is
     * matched or picked.
     */
    private EditText newValue;
    /**
     * Hint line: on the number keyboard it holds the remainder of the first match after the typed
     * digits; on the letter keyboard it holds the letters typed so far.
     */
    private TextView newValHint;
    private TextView title_tv;
    private LayoutInflater layoutInflater;
    private View numberPanel;
    private View letterPanel;
    /**
     * Holds at most one keyboard at a time, because addPanelView clears it before adding.
     */
    private LinearLayout keyboardLayout;
    private Uni_DictionaryAdapter dicAdapter;
    /**
     * Value shown at start; it must not be null, because initCommonView calls isEmpty on it.
     */
    private String oldValue;
    private String titleValue;
    /**
     * Full item list; filtByValue casts it to ArrayList, so the list passed to the constructor
     * must be one.
     */
    private List<DictionaryItem> dictionaryItems;
    /**
     * Most digits kept for a typed code; further digit presses add nothing but still re-run the
     * filter.
     */
    private static final int LENGTH = 10;
    private static final String BLANK = "";
    /**
     * Set by removeNode when the typed digits equal an item's code exactly, which keeps the hint
     * blank; dictionaryFilter resets it before each scan.
     */
    private boolean hasDicByNumber = false;
    /**
     * Item last matched or picked; it is passed to the listener and set to null by the clear
     * button.
     */
    private DictionaryItem selectDictItem;
    private Context context;

    private Activity activity;

    /**
     * Leaves context, items, title and old value unset, although initView reads all of them.
     */
    public Uni_DictionaryFragment() {

    }

    /**
     * The context is cast to Activity, so it must be one; the list, title and old value are only
     * stored here and are used when setContentView builds the views.
     */
    public Uni_DictionaryFragment(Context context, List<DictionaryItem> dictionaryItems, TextView tv_dict, String oldValue, String title) {
        super(context);
        this.dictionaryItems = dictionaryItems;
        this.context = context;
        this.titleValue = title;
        this.oldValue = oldValue;
        activity = (Activity)context;
    }

    /**
     * Stores the given view as the panel root, then adds the dictionary content layout before
     * initView looks up views inside it; a null view throws IllegalStateException.
     */
    @Override
    public void setContentView(View view) {
        if (view == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        } else {
            parentView = view;

            EditText new_word_value = (EditText) parentView.findViewById(R.id.new_word_value);
            // Made unfocusable and unclickable, so its text changes only through the panel's keys
            // and list.
            new_word_value.setFocusable(false);
            new_word_value.setClickable(false);

            // Inflated with attachToRoot false and then added to uni_panel_common_content, which
            // is where the later findViewById calls on parentView find the list and keyboard
            // container.
            View contentView = LayoutInflater.from(context).inflate(R.layout.uni_panel_dictionary_fragment_sv, (ViewGroup)parentView ,false);
            LinearLayout uni_panel_common_content = (LinearLayout) parentView.findViewById(R.id.uni_panel_common_content);
            uni_panel_common_content.addView(contentView);
            keyboardLayout = contentView.findViewById(R.id.ll_dictionary_filter_keyboard);
            initView();

        }

    }

    /**
     * Order matters: initCommonView finds the value and hint fields that the list click and the
     * filters write to, and initDictionary creates the adapter that the keyboards' filters
     * refresh.
     */
    private void initView() {
        initCommonView();
        initDictionary();
        initPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the listener act each time the fragment resumes; this is skipped when no listener
        // is set.
        if (panelListener != null) {
            panelListener.afterPanelShow(this);
        }
    }

    /*
    初始化界面
     */
    private void initCommonView() {
        title_tv = (TextView) parentView.findViewById(R.id.uni_common_title_tv);

        newValue = (EditText) parentView.findViewById(R.id.new_word_value);
        newValHint = (TextView)parentView.findViewById(R.id.new_value_hint);
        title_tv.setText(titleValue);
        // An empty old value leaves the field as the layout set it.
        if (!oldValue.isEmpty()) {
            newValue.setText(oldValue);
        }
        ImageView commonBtn = parentView.findViewById(R.id.btn_common);
        commonBtn.setImageResource(R.drawable.panelfilter);
        commonBtn.setVisibility(View.VISIBLE);
        View ll_commonBtn = parentView.findViewById(R.id.ll_btn_common);
        // Header toggle container; onClick uses it to show or hide the keyboard.
        ll_commonBtn.setOnClickListener(this);

        ImageView btn_common_sure = (ImageView)parentView.findViewById(R.id.btn_common_sure);
        // The icon set here is the clear icon; clicking it empties the value and reports a null
        // item through closePanelListener.
        btn_common_sure.setImageResource(R.drawable.ic_panel_clear);
        btn_common_sure.setOnClickListener(this);

        ImageView btn_common_clear = (ImageView)parentView.findViewById(R.id.btn_common_clear);
        btn_common_clear.setImageResource(R.drawable.panelcancel);

        // The cancel icon's container closes the panel without reporting a selection.
        View ll_commonClear = parentView.findViewById(R.id.ll_btn_common_clear);
        ll_commonClear.setOnClickListener(this);

        View ll_commonSure = parentView.findViewById(R.id.ll_btn_common2);
        // Hidden, although onClick still handles ll_btn_common2, the only path that reports
        // isManually true.
        ll_commonSure.setVisibility(View.GONE);
    }

    /*
    初始化字典内容
     */
    private void initDictionary() {
        dictionary_sv = (LinearLayout) parentView.findViewById(R.id.dictionary_sv);
        ListView listview_dic = (ListView) parentView.findViewById(R.id.listview_dic);
        dicAdapter = new Uni_DictionaryAdapter(context,dictionaryItems);
        listview_dic.setAdapter(dicAdapter);
        listview_dic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Shows the item as "code-name", e.g. code 101 with name Foo gives "101-Foo",
                // clears any hint, and reports the pick with isManually false.
                selectDictItem = (DictionaryItem) dicAdapter.getItem(i);
                newValue.setText(selectDictItem.code + "-" + selectDictItem.name);
                if (!newValHint.getText().equals(BLANK)) {
                    newValHint.setText(BLANK);
                }
                panelListener.closePanelListener(Uni_DictionaryFragment.this, false, selectDictItem,newValue.getText().toString());
            }
        });
    }

    /*
    初始化键盘
     */
    private void initPanel() {
        // Both keyboards are inflated up front, so switching between them only swaps views in
        // keyboardLayout.
        layoutInflater = LayoutInflater.from(context);
        initNumberKeyboard();
        initLetterKeyboard();


        // In landscape the keyboard is shown at once with the number keys, and the toggle is
        // disabled and hidden; in portrait it is left to the toggle in onClick.
        if (isBaseScreenLandscape()) {
            parentView.findViewById(R.id.btn_common).setClickable(false);
            parentView.findViewById(R.id.ll_btn_common).setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.VISIBLE);

            addPanelView(numberPanel);

        }
    }

    private void initLetterKeyboard() {
        // Inflated against keyboardLayout for its layout params but not attached; addPanelView
        // attaches it when the switch-to-letter key is pressed.
        letterPanel = layoutInflater.inflate(R.layout.panel_dic_letter_keyboard, keyboardLayout,false);

        //添加监听
        Button btn_q = (Button)letterPanel.findViewById(R.id.letter_q);
        btn_q.setOnClickListener(this);
        Button btn_w = (Button)letterPanel.findViewById(R.id.letter_w);
        btn_w.setOnClickListener(this);
        Button btn_e = (Button)letterPanel.findViewById(R.id.letter_e);
        btn_e.setOnClickListener(this);
        Button btn_r = (Button)letterPanel.findViewById(R.id.letter_r);
        btn_r.setOnClickListener(this);
        Button btn_t = (Button)letterPanel.findViewById(R.id.letter_t);
        btn_t.setOnClickListener(this);
        Button btn_y = (Button)letterPanel.findViewById(R.id.letter_y);
        btn_y.setOnClickListener(this);
        Button btn_u = (Button)letterPanel.findViewById(R.id.letter_u);
        btn_u.setOnClickListener(this);
        Button btn_i = (Button)letterPanel.findViewById(R.id.letter_i);
        btn_i.setOnClickListener(this);
        Button btn_o = (Button)letterPanel.findViewById(R.id.letter_o);
        btn_o.setOnClickListener(this);
        Button btn_p = (Button)letterPanel.findViewById(R.id.letter_p);
        btn_p.setOnClickListener(this);

        Button btn_a = (Button)letterPanel.findViewById(R.id.letter_a);
        btn_a.setOnClickListener(this);
        Button btn_s = (Button)letterPanel.findViewById(R.id.letter_s);
        btn_s.setOnClickListener(this);
        Button btn_d = (Button)letterPanel.findViewById(R.id.letter_d);
        btn_d.setOnClickListener(this);
        Button btn_f = (Button)letterPanel.findViewById(R.id.letter_f);
        btn_f.setOnClickListener(this);
        Button btn_g = (Button)letterPanel.findViewById(R.id.letter_g);
        btn_g.setOnClickListener(this);
        Button btn_h = (Button)letterPanel.findViewById(R.id.letter_h);
        btn_h.setOnClickListener(this);
        Button btn_j = (Button)letterPanel.findViewById(R.id.letter_j);
        btn_j.setOnClickListener(this);
        Button btn_k = (Button)letterPanel.findViewById(R.id.letter_k);
        btn_k.setOnClickListener(this);
        Button btn_l = (Button)letterPanel.findViewById(R.id.letter_l);
        btn_l.setOnClickListener(this);

        Button btn_z = (Button)letterPanel.findViewById(R.id.letter_z);
        btn_z.setOnClickListener(this);
        Button btn_x = (Button)letterPanel.findViewById(R.id.letter_x);
        btn_x.setOnClickListener(this);
        Button btn_c = (Button)letterPanel.findViewById(R.id.letter_c);
        btn_c.setOnClickListener(this);
        Button btn_v = (Button)letterPanel.findViewById(R.id.letter_v);
        btn_v.setOnClickListener(this);
        Button btn_b = (Button)letterPanel.findViewById(R.id.letter_b);
        btn_b.setOnClickListener(this);
        Button btn_n = (Button)letterPanel.findViewById(R.id.letter_n);
        btn_n.setOnClickListener(this);
        Button btn_m = (Button)letterPanel.findViewById(R.id.letter_m);
        btn_m.setOnClickListener(this);

        Button btn_123 = (Button)letterPanel.findViewById(R.id.change_to_num);
        btn_123.setOnClickListener(this);
        ImageButton btn_backspace_letter = (ImageButton)letterPanel.findViewById(R.id.backspace_letter);
        btn_backspace_letter.setOnClickListener(this);
    }

    private void initNumberKeyboard() {
        // Same pattern for the digit keys; this is the keyboard attached first.
        numberPanel = layoutInflater.inflate(R.layout.panel_dict_number_keyboard, keyboardLayout,false);

        //添加监听
        Button btn_num0 = numberPanel.findViewById(R.id.num0);
        btn_num0.setOnClickListener(this);
        Button btn_num1 = numberPanel.findViewById(R.id.num1);
        btn_num1.setOnClickListener(this);
        Button btn_num2 = numberPanel.findViewById(R.id.num2);
        btn_num2.setOnClickListener(this);
        Button btn_num3 = numberPanel.findViewById(R.id.num3);
        btn_num3.setOnClickListener(this);
        Button btn_num4 = numberPanel.findViewById(R.id.num4);
        btn_num4.setOnClickListener(this);
        Button btn_num5 = numberPanel.findViewById(R.id.num5);
        btn_num5.setOnClickListener(this);
        Button btn_num6 = numberPanel.findViewById(R.id.num6);
        btn_num6.setOnClickListener(this);
        Button btn_num7 = numberPanel.findViewById(R.id.num7);
        btn_num7.setOnClickListener(this);
        Button btn_num8 = numberPanel.findViewById(R.id.num8);
        btn_num8.setOnClickListener(this);
        Button btn_num9 = numberPanel.findViewById(R.id.num9);
        btn_num9.setOnClickListener(this);

        Button btn_ABC = numberPanel.findViewById(R.id.change_to_letter);
        btn_ABC.setOnClickListener(this);
        ImageButton btn_backspace = (ImageButton)numberPanel.findViewById(R.id.backspace);
        btn_backspace.setOnClickListener(this);
    }

    /*
    加载键盘
     */
    private void addPanelView(View pannelView) {
        // Removing first keeps a single keyboard in the container; frameLayout is the base class's
        // container, redrawn after the swap.
        keyboardLayout.removeAllViews();
        keyboardLayout.addView(pannelView);
        frameLayout.invalidate();
    }

    private void removePanelView() {

        keyboardLayout.removeAllViews();
        // Index 2 gets the default height here and the default plus the keyboard height in
        // showPanelLayout, so hiding the keyboard shrinks that setting back.
        this.setFrameLayoutParams(2, getDefaultHeight());
        frameLayout.invalidate();
    }

    /**
     * show the panel
     */
    public void showPanel() {
        this.show();
    }

    /**
     * close the panel
     */
    public void closePanel() {
        // The listener's afterPanelClose runs only after close and only if a listener is set.
        this.close();

        if (panelListener != null) {
            panelListener.afterPanelClose();
        }
    }

    @Override
    public void onClick(View view) {
        // Three independent if-chains run on every click: number keys, then letter keys, then
        // header buttons; strValue and strHint are read before any branch changes the fields.
        int id = view.getId();
        String strValue = newValue.getText().toString();
        String strHint = newValHint.getText().toString();
        if (id == R.id.num0 || id == R.id.num1 || id == R.id.num2 || id == R.id.num3 || id == R.id.num4 ||
                id == R.id.num5 || id == R.id.num6 || id == R.id.num7 || id == R.id.num8 || id == R.id.num9) {
            String sNum = ((Button)view).getText().toString();
            // Typing after a match drops the name part first: "101-Foo" becomes "101", then
            // pressing 5 gives "1015".
            if (strValue.contains("-")) {
                strValue = strValue.substring(0,strValue.indexOf("-"));
                newValue.setText(strValue);
            }
            // At 10 characters the digit is dropped, but the filter below still runs on the
            // unchanged code.
            if (strValue.length() < LENGTH) {
                newValue.append(sNum);
                strValue += sNum;
            }
            // The filter may itself replace the field with "code-name" on an exact match, which is
            // why the next digit press strips from the dash.
            strHint = dictionaryFilter(strValue);
            newValHint.setText(strHint);
        } else if (id == R.id.backspace) {
            undoByCode(strValue);
        } else if (id == R.id.change_to_letter) {
            addPanelView(letterPanel);
            newValue.setText(BLANK);
            if (!strHint.equals(BLANK))
                newValHint.setText(BLANK);
            refreshDicAdapter();
        }

        if (id == R.id.letter_a || id == R.id.letter_b || id == R.id.letter_c || id == R.id.letter_d
                || id == R.id.letter_e || id == R.id.letter_f || id == R.id.letter_g || id == R.id.letter_h
                || id == R.id.letter_i || id == R.id.letter_j || id == R.id.letter_k || id == R.id.letter_l
                || id == R.id.letter_m || id == R.id.letter_n || id == R.id.letter_o || id == R.id.letter_p
                || id == R.id.letter_q || id == R.id.letter_r || id == R.id.letter_s || id == R.id.letter_t
                || id == R.id.letter_u || id == R.id.letter_v || id == R.id.letter_w || id == R.id.letter_x
                || id == R.id.letter_y || id == R.id.letter_z) {
            String sLetter = ((Button)view).getText().toString();
            // Letters collect in the hint; the value field shows the first item listFilter matches
            // for the whole letter string, or blank when none matches.
            newValHint.append(sLetter);
            strHint += sLetter;
            newValue.setText(filtByValue(strHint));
        } else if (id == R.id.backspace_letter) {
            undoByFistLetter(strHint);
        } else if (id == R.id.change_to_num) {
            addPanelView(numberPanel);
            newValue.setText(BLANK);
            if (!strHint.equals(BLANK))
                newValHint.setText(BLANK);
            refreshDicAdapter();
        }

        // Hiding the keyboard also hides the hint and resets the frame height; showing it always
        // starts on the number keys and, in portrait, enlarges the frame to fit them.
        if (id == R.id.ll_btn_common) {
            if (keyboardLayout.getVisibility() == View.VISIBLE) {
                keyboardLayout.setVisibility(View.GONE);
                newValHint.setVisibility(View.GONE);
                removePanelView();
            }else {
                keyboardLayout.setVisibility(View.VISIBLE);
                newValHint.setVisibility(View.VISIBLE);
                addPanelView(numberPanel);
                if (!isBaseScreenLandscape()) {
                    showPanelLayout();
                }
            }

        } else if (id == R.id.btn_common_sure) {
            // Clearing also drops the selection and reports a blank value with a null item and
            // isManually false.
            newValue.setText(BLANK);
            selectDictItem = null;
            panelListener.closePanelListener(this,false, selectDictItem,newValue.getText().toString());
        } else if (id == R.id.ll_btn_common_clear) {
            closePanel();
        } else if (id == R.id.ll_btn_common_sure) {
            // Only empties the value field; nothing is reported to the listener.
            if (!newValue.getText().toString().equals(BLANK)) {
                newValue.setText(BLANK);

            }
        } else if (id == R.id.ll_btn_common2) {
            if (newValue.getText().toString().equals(BLANK)) {
                newValue.setText(BLANK);

            }
            // Reports the current value and selection with isManually true.
            panelListener.closePanelListener(this,true, selectDictItem,newValue.getText().toString());

        }
    }

    /**
     * Drops the name part and then the last digit, so "1015" and "1015-Foo" both become "101",
     * which is then re-filtered. If that empties the code, value and hint are cleared and the list
     * is refreshed; a blank value does nothing.
     */
    private void undoByCode(String strValue) {

        if (strValue.contains("-")) {
            strValue = strValue.substring(0,strValue.indexOf("-"));
        }
        if (!strValue.equals(BLANK)){
            strValue = strValue.substring(0,strValue.length() - 1);
            newValue.setText(strValue);
            if (strValue.equals(BLANK)) {
                newValue.setText(BLANK);
                newValHint.setText(BLANK);
                refreshDicAdapter();
            }else {
                String text = dictionaryFilter(strValue);
                newValHint.setText(text);
            }
        }
    }

    /**
     * Removes the last typed letter and re-matches the rest through filtByValue; once no letters
     * remain, the value is cleared and the list is refreshed. Pressing it with no letters also
     * takes the clearing path.
     */
    private void undoByFistLetter(String strHint) {

        if (!strHint.equals(BLANK)){
            strHint = strHint.substring(0, strHint.length() - 1);
            newValHint.setText(strHint);

        }
       if (strHint.equals(BLANK)) {
           newValue.setText(BLANK);
           newValHint.setText(strHint);
           refreshDicAdapter();
        }else {
           newValue.setText(filtByValue(strHint));
       }
    }

    /**
     * Calls the adapter's refresh with no list; used whenever the typed input becomes empty or the
     * keyboard changes.
     */
    public void refreshDicAdapter() {
        dicAdapter.refreshDictionaryList();
    }

    /**
     * 字典过滤
     * @param text：key值
     *
     *
     */
    private  String dictionaryFilter(String text){

        // Reset so the flag reflects only this scan of the adapter's root list.
        hasDicByNumber =  false;
        List <DictionaryItem> nodelist = new ArrayList<>();
        nodelist = removeNode(text, dicAdapter.getRoot());
        String key ;
        String hintStr = BLANK;
        // The hint stays blank when nothing matches or a code matched exactly; otherwise it is the
        // first match's "code-name" minus the typed prefix, e.g. text "10" with first item 101/Foo
        // gives "1-Foo". The prefix check in removeNode makes the substring index valid.
        if (nodelist.size() == 0);

        else if (hasDicByNumber);
        else {
            DictionaryItem dicItem = nodelist.get(0);
            key = dicItem.code + "-" + dicItem.name;
            hintStr = key.substring(text.length());

        }
        // The list always shows the prefix matches, even when there are none.
        dicAdapter.refreshDictionaryList(nodelist);
        return hintStr;

    }

    /**
     * Returns the first listFilter match as "code-name" and selects it; with no match it returns
     * blank and leaves selectDictItem as it was. A null item list returns null without touching
     * the adapter.
     */
    public String filtByValue(String code){

        if (dictionaryItems == null) {
            return  null;
        }
        ArrayList<DictionaryItem> filterDicList = ChineseCharList.listFilter((ArrayList<DictionaryItem>) dictionaryItems, code);
        String key = BLANK;
        if (filterDicList.size() == 0) {
            ;
        }else {
            DictionaryItem dicItem = filterDicList.get(0);
            key = dicItem.code + "-" + dicItem.name;
            selectDictItem = dicItem;
        }
        dicAdapter.refreshDictionaryList(filterDicList);
        return key;
    }

    /**
     * Keeps non-null items whose code starts with text, in list order, so empty text keeps them
     * all. An item whose code equals text also writes "code-name" to the value field, becomes the
     * selection and sets hasDicByNumber; with duplicate codes the last such item wins.
     */
    private List<DictionaryItem> removeNode(String text, List<DictionaryItem> list) {

        List<DictionaryItem> retList = new ArrayList<>();
        for (DictionaryItem item : list) {
            if (item == null);
            else {
                if (item.code.startsWith(text)) {
                    retList.add(item);
                }
                if (text.equals(item.code)){
                    newValue.setText(item.code + "-" + item.name);
                    selectDictItem = item;
                    hasDicByNumber = true;

                }
            }
        }
        return retList;
    }

    public void setPanelListener(DicLayoutPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /*
    监听
     */
    public static abstract class DicLayoutPanelListener {
        /**
         * onResume
         *
         */
        public void afterPanelShow(Uni_DictionaryFragment fragment){};

        /**
         * 关闭面板后操作
         *
         */
        public void afterPanelClose(){};

        /**
         * 选择或清空字典值后回调
         */
        public abstract void closePanelListener(Uni_DictionaryFragment fragment, boolean isManually, DictionaryItem item,String InputValue);
    }

    /**
     * With the keyboard showing, landscape keeps the base layout and portrait re-applies the
     * enlarged size; with a null frameLayout nothing happens. A hidden keyboard falls back to the
     * base layout.
     */
    @Override
    protected void resetPanelLayoutParams() {
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            if (frameLayout != null) {

                if (isBaseScreenLandscape()) {
                    super.resetPanelLayoutParams();
                }else {
                    showPanelLayout();
                }
            }
        }else {
            super.resetPanelLayoutParams();
        }

    }

    private void showPanelLayout() {
        // Sets frame parameters by index: 1 gets the panel width, 2 the combined height, and 3 a
        // fixed 80.
        int height = getDictionaryHeight();
        setFrameLayoutParams(1,getPanelWidth());
        setFrameLayoutParams(2,height);
        setFrameLayoutParams(3,80);
    }

    private int getDictionaryHeight(){
        // Uses the keyboard container's declared layout-params height, not a measured one, added
        // to the base default height.
        return this.getDefaultHeight()+keyboardLayout.getLayoutParams().height;
    }
}
