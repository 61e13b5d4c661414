/*
 * Shows a popup picker for choosing one dictionary entry, where each entry has a code and a name
 * and is displayed as "code-name". The user narrows the list in one of two ways: by typing the
 * code on a digit keypad, where an exact code match selects the entry, or by typing letters on a
 * letter keypad, where the first entry the filter returns becomes the selection. Each key press
 * goes through onClick, which keeps the current choice in the item field, the code or selection in
 * new_value and the typed letters or filter text in newValHint, and refreshes the list adapter.
 * Tapping a row also selects it, and the finish key hands the chosen item to the dicPanelListener
 * set through setPanelListener.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel.utils.UniDic;
import com.draderio.mapzone.uniform.panel2.utils.ChineseCharList;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共码表选择器
 */

public class Uni_DictionaryPanel extends Uni_BasePanel implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The two keypad containers; the change_to_num and change_to_letter keys show one and hide the
     * other.
     */
    private View letterView;//首法简拼
    private View numberView;//数字键盘
    /**
     * Passed to UniDic.getDictionaryItems whenever the full list is reloaded, so it decides which
     * dictionary the panel restores after clearing, switching keypads or toggling.
     */
    private TextView editText;
    private String oldValue;
    private String titleValue;
    /**
     * Shows either the code typed so far or a chosen entry as "code-name"; the digit and backspace
     * keys cut everything from the first '-' to get back the bare code.
     */
    private TextView new_value;
    /**
     * Holds the letters typed on the letter keypad; on the digit path it instead shows the text
     * returned by UniDic.dictionaryFilter or UniDic.undoByCode.
     */
    private TextView newValHint;
    /**
     * List last given to the adapter; it starts as the constructor argument and is replaced by
     * reloads and by the species toggle.
     */
    List<DictionaryItem> items;
    private Uni_DictTreeAdapter treeViewAdapter;
    /**
     * Current selection handed to the listener on finish; null until a row is tapped, a code
     * matches exactly or a letter filter finds a match, and reset to null by every key branch
     * except finish, title back and the species toggle.
     */
    DictionaryItem item = null;
    private Uni_PopupWindows treeViewPanel;
    private Context mContext;
    private ListView treeList;
    private static final String BLANK = "";
    public OnRegListener onRegListener;
    private dicPanelListener panelListener;
    private Button btn_change;
    /**
     * State values for the species toggle in onClick; the switch there compares against the
     * literals "dic" and "text", so these values must stay equal to those literals.
     */
    private static String dicType = "dic";
    private static String textType = "text";
    /**
     * Labels put on btn_change by the toggle: dicButton after the list is emptied, textButton
     * after the full dictionary is reloaded.
     */
    private static String dicButton = "->\u5207\u5230\u5168\u90e8";
    private static String textButton = "->\u5207\u5230\u5e38\u7528";
    /**
     * Maximum number of digits accepted on the digit keypad; at the limit further digits are
     * ignored, though the filter still runs. Default 10, changeable through setLength.
     */
    private int length = 10;
    /**
     * Starts as dicType, so the first press of the toggle empties the list.
     */
    private String change = dicType;

    /**
     * 初始化码表选择面板
     *
     * @param context
     * @param tValue 标题
     * @param oValue 原值
     */
    public Uni_DictionaryPanel(Context context, String tValue, String oValue, List<DictionaryItem> dictionaryItems, TextView editText) {
        this.editText = editText;
        mContext = context;
        this.oldValue = oValue;
        this.titleValue = tValue;
        // The popup must have its content view before initView runs, since every view lookup goes
        // through treeViewPanel.getContentView().
        treeViewPanel = new Uni_PopupWindows(context, false);
        treeViewPanel.setContentView(Uni_ResourceUtil.getLayoutId(mContext, "uni_tree_view_panel"));
        items = new ArrayList<>();
        // The field refers to the caller's list, which becomes the adapter's starting data; the
        // empty list created just before is discarded.
        items = dictionaryItems;
        initView();

        // The species toggle is wired here after initView; no label is set on creation, and the
        // first toggle press sets one.
        btn_change = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "buss_tree_dict_list_species_change"));
        btn_change.setOnClickListener(this);

    }

    public void initView() {
        //得到新值view
        new_value = (TextView) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "new_value"));
        // Cleared first so that only the original value applied at the end of this method can show
        // on opening.
        new_value.setText(null);
        new_value.setTextColor(Color.BLACK);
        //得到简拼view
        newValHint = (TextView) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "new_value_hint"));
        newValHint.setTextColor(Color.GRAY);

        //初始化数字键盘
        initNumberKeyboard();
        //初始化字母键盘
        initLetterKeyboard();

        //清空按钮, 如果误输入, 按此按钮, 所有输入清空, 列表恢复全部项
        Button btn_clear = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text"));
        btn_clear.setOnClickListener(this);
        Button btn_clear_letter = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text_letter"));
        btn_clear_letter.setOnClickListener(this);
        //删除按钮：如果感到输入符号有误，按此按钮对输入的符号进行回溯
        View btn_back = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "backspace"));
        btn_back.setOnClickListener(this);
        View backspace_letter = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "backspace_letter"));
        backspace_letter.setOnClickListener(this);
        //搜索完毕后，点此按钮退出码表。
        Button btn_finish = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "finish_edit"));
        btn_finish.setOnClickListener(this);
        //帮助
        View btn_help = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "nzxz_help"));
        btn_help.setOnClickListener(this);
        View btn_help1 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "nzxz_help_button"));
        btn_help1.setOnClickListener(this);
        View tree_help = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "tree_help_button"));
        tree_help.setOnClickListener(this);

        //字母键盘与数字键盘
        letterView = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_keyboard"));
        numberView = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "number_keyboard"));

        //得到树形的listview
        treeList = (ListView) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "buss_tree_list"));
        //新建一个adapter, 将相关的数据创建出来
        treeViewAdapter = new Uni_DictTreeAdapter(this.mContext);

        // The adapter starts with the full list given to the constructor.
        treeViewAdapter.setItems(items);
        //为listview set adapter
        treeList.setAdapter(treeViewAdapter);
        // Row taps go to onItemClick, which selects the row's entry.
        treeList.setOnItemClickListener(this);

        Button btn_title_back = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "panel_common_title_back"));
        btn_title_back.setOnClickListener(this);

        TextView titleView = (TextView) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "panel_common_title_name"));
        titleView.setText(titleValue);

        // An empty original value leaves the display blank; otherwise it is shown as given,
        // without being looked up in the list, and item stays null, so pressing finish without
        // another choice reports a null item.
        if (!oldValue.isEmpty()) {
            new_value.setText(oldValue);
        }

    }

    /**
     * Routes all ten digit keys and the switch-to-letters key to onClick; onClick appends the
     * pressed button's own text, so each digit button's label must be its digit.
     */
    private void initNumberKeyboard() {
        Button btn_num0 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num0"));
        btn_num0.setOnClickListener(this);
        Button btn_num1 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num1"));
        btn_num1.setOnClickListener(this);
        Button btn_num2 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num2"));
        btn_num2.setOnClickListener(this);
        Button btn_num3 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num3"));
        btn_num3.setOnClickListener(this);
        Button btn_num4 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num4"));
        btn_num4.setOnClickListener(this);
        Button btn_num5 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num5"));
        btn_num5.setOnClickListener(this);
        Button btn_num6 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num6"));
        btn_num6.setOnClickListener(this);
        Button btn_num7 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num7"));
        btn_num7.setOnClickListener(this);
        Button btn_num8 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num8"));
        btn_num8.setOnClickListener(this);
        Button btn_num9 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num9"));
        btn_num9.setOnClickListener(this);
        Button btn_ABC = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "change_to_letter"));
        btn_ABC.setOnClickListener(this);

    }

    /**
     * Routes the 26 letter keys and the switch-to-digits key to onClick, which appends the pressed
     * button's text to the hint, so those labels are the letters used for filtering.
     */
    private void initLetterKeyboard() {
        Button btn_q = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_q"));
        btn_q.setOnClickListener(this);
        Button btn_w = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_w"));
        btn_w.setOnClickListener(this);
        Button btn_e = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_e"));
        btn_e.setOnClickListener(this);
        Button btn_r = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_r"));
        btn_r.setOnClickListener(this);
        Button btn_t = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_t"));
        btn_t.setOnClickListener(this);
        Button btn_y = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_y"));
        btn_y.setOnClickListener(this);
        Button btn_u = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_u"));
        btn_u.setOnClickListener(this);
        Button btn_i = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_i"));
        btn_i.setOnClickListener(this);
        Button btn_o = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_o"));
        btn_o.setOnClickListener(this);
        Button btn_p = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_p"));
        btn_p.setOnClickListener(this);
        Button btn_a = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_a"));
        btn_a.setOnClickListener(this);
        Button btn_s = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_s"));
        btn_s.setOnClickListener(this);
        Button btn_d = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_d"));
        btn_d.setOnClickListener(this);
        Button btn_f = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_f"));
        btn_f.setOnClickListener(this);
        Button btn_g = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_g"));
        btn_g.setOnClickListener(this);
        Button btn_h = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_h"));
        btn_h.setOnClickListener(this);
        Button btn_j = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_j"));
        btn_j.setOnClickListener(this);
        Button btn_k = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_k"));
        btn_k.setOnClickListener(this);
        Button btn_l = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_l"));
        btn_l.setOnClickListener(this);
        Button btn_z = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_z"));
        btn_z.setOnClickListener(this);
        Button btn_x = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_x"));
        btn_x.setOnClickListener(this);
        Button btn_c = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_c"));
        btn_c.setOnClickListener(this);
        Button btn_v = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_v"));
        btn_v.setOnClickListener(this);
        Button btn_b = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_b"));
        btn_b.setOnClickListener(this);
        Button btn_n = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_n"));
        btn_n.setOnClickListener(this);
        Button btn_m = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_m"));
        btn_m.setOnClickListener(this);
        Button btn_123 = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "change_to_num"));
        btn_123.setOnClickListener(this);
    }

    public int getLength() {
        return length;
    }

    /**
     * Takes effect on the next digit press; a code already longer than the new value is not
     * shortened.
     */
    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public void showPanel() {
        // Shows the popup centred through the shared component helper with zero offsets.
        Uni_ComponentUtil.showMenuInCenterWindow(treeViewPanel, 0, 0);
    }

    @Override
    public void dissmissPanel() {
        treeViewPanel.dismiss();
    }

    @Override
    public boolean isShowPanel() {
        return treeViewPanel.isShowing();
    }

    /**
     * 监听ListView 点击事件，选中点击的码表项
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row selects its entry directly and shows it as "code-name"; the hint is left
        // unchanged.
        DictionaryItem item = (DictionaryItem) parent.getItemAtPosition(position);
        this.item = item;
        new_value.setText(item.code + "-" + item.name);
    }

    @Override
    public void onClick(View v) {

        // Both texts are read before any branch changes them; the letter branch relies on strHint
        // still holding the hint from before this press.
        String str = new_value.getText().toString();
        String strHint = newValHint.getText().toString();
        int id = v.getId();
        // Each comparison looks up the resource id by name on every click.
        if (id == Uni_ResourceUtil.getId(mContext, "num0") ||
                id == Uni_ResourceUtil.getId(mContext, "num1") ||
                id == Uni_ResourceUtil.getId(mContext, "num2") ||
                id == Uni_ResourceUtil.getId(mContext, "num3") ||
                id == Uni_ResourceUtil.getId(mContext, "num4") ||
                id == Uni_ResourceUtil.getId(mContext, "num5") ||
                id == Uni_ResourceUtil.getId(mContext, "num6") ||
                id == Uni_ResourceUtil.getId(mContext, "num7") ||
                id == Uni_ResourceUtil.getId(mContext, "num8") ||
                id == Uni_ResourceUtil.getId(mContext, "num9")) {
            // Any earlier choice is dropped; a new one is set only if the new code matches an
            // entry exactly.
            item = null;
            String sNum = ((Button) v).getText().toString();
            // If a chosen entry is shown, it is cut back to its code so the digit extends the
            // code: "12-Name" becomes "12", then pressing 3 gives "123".
            if (str.contains("-")) {
                str = str.substring(0, str.indexOf("-"));
                new_value.setText(str);
            }
            // With the default length of 10, a tenth digit is still accepted and an eleventh is
            // ignored, but the filter below still runs on the unchanged code.
            if (str.length() < length) {
                new_value.append(sNum);
                str = str + sNum;
            }

            // The returned text becomes the hint; the loop below then scans
            // treeViewAdapter.getItems(), whatever that list holds after this call.
            String ss = UniDic.dictionaryFilter(str, treeViewAdapter);
            newValHint.setText(ss);
            // The first entry whose code equals the typed digits wins: the display becomes
            // "code-name", the hint is cleared and the method returns early.
            for (DictionaryItem item : treeViewAdapter.getItems()) {
                if (item.code.equals(str)) {
                    newValHint.setText(BLANK);
                    new_value.setText(item.code + "-" + item.name);
                    this.item = item;
                    return;
                }
            }
        } else if (id == Uni_ResourceUtil.getId(mContext, "letter_a") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_b") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_c") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_d") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_e") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_f") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_g") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_h") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_i") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_j") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_k") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_l") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_m") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_n") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_o") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_p") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_q") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_r") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_s") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_t") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_u") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_v") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_w") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_x") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_y") ||
                id == Uni_ResourceUtil.getId(mContext, "letter_z")) {
            // strHint + sLetter equals the hint after the append below: hint "z" plus key g gives
            // "zg", which filtByValue uses to filter the full list and pick its first match.
            item = null;
            String sLetter = ((Button) v).getText().toString();
            newValHint.append(sLetter);
            new_value.setText(filtByValue(strHint + sLetter));
        } else if (id == Uni_ResourceUtil.getId(mContext, "change_to_num")) {
            // Switching keypads clears both texts and reloads the full list, so nothing typed on
            // the other keypad carries over; the species toggle state and label are left
            // unchanged.
            item = null;
            letterView.setVisibility(View.GONE);
            numberView.setVisibility(View.VISIBLE);
            new_value.setText(BLANK);
            if (!strHint.equals(BLANK)) {
                newValHint.setText(BLANK);
            }
            items = UniDic.getDictionaryItems(editText);
            treeViewAdapter.refreshTreeList(items);
        } else if (id == Uni_ResourceUtil.getId(mContext, "change_to_letter")) {
            // Same reset as the switch to digits, only with the letter keypad shown.
            item = null;
            letterView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.GONE);
            new_value.setText(BLANK);
            if (!strHint.equals(BLANK)) {
                newValHint.setText(BLANK);
            }
            items = UniDic.getDictionaryItems(editText);
            treeViewAdapter.refreshTreeList(items);
        } else if (id == Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text") ||
                id == Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text_letter")) {
            // Clears the selection and both texts and restores the full list, whichever keypad is
            // showing.
            item = null;
            new_value.setText(BLANK);
            newValHint.setText(BLANK);
            items = UniDic.getDictionaryItems(editText);
            treeViewAdapter.refreshTreeList(items);
        } else if (id == Uni_ResourceUtil.getId(mContext, "backspace")) {
            // Works on the code only: "123-Name" becomes "123", then "12". An empty code leaves
            // the texts unchanged. The shorter code goes to UniDic.undoByCode with editText, and
            // its result becomes the hint.
            item = null;
            if (str.contains("-")) {
                str = str.substring(0, str.indexOf("-"));
            }
            if (!str.equals(BLANK)) {
                str = str.substring(0, str.length() - 1);
                new_value.setText(str);
                String ss = UniDic.undoByCode(str, treeViewAdapter, editText);
                newValHint.setText(ss);
            }
        } else if (id == Uni_ResourceUtil.getId(mContext, "backspace_letter")) {
            item = null;
            // Letter backspace removes the last hint letter and refilters or resets.
            undoByFistLetter(strHint);

        } else if (id == Uni_ResourceUtil.getId(mContext, "finish_edit")) {
            // Reports the current item, which may be null, with changeValue always false; this
            // branch does not dismiss the panel itself.
            boolean changeValue = false;
            panelListener.closePanelListener(Uni_DictionaryPanel.this, changeValue, item, titleValue);

        } else if (id == Uni_ResourceUtil.getId(mContext, "panel_common_title_back")) {
            // Closes without calling the listener, so the current choice is not reported.
            this.dissmissPanel();
        } else if (id == Uni_ResourceUtil.getId(mContext, "buss_tree_dict_list_species_change")) {
            // Flips between an empty list and the full dictionary; the case labels are the literal
            // values of dicType and textType.
            switch(change){
                case "dic": {
                    // A new empty list is assigned instead of clearing items, so the list
                    // currently held is not altered.
                    items = new ArrayList<>();
                    treeViewAdapter.refreshTreeList(items);
                    change = textType;
                    btn_change.setText(dicButton);
                }break;
                case "text": {
                    items = UniDic.getDictionaryItems(editText);
                    treeViewAdapter.refreshTreeList(items);
                    change = dicType;
                    btn_change.setText(textButton);
                }break;
            }

        }

    }

    public String filtByValue(String acronym) {
        // Always starts from the full list from UniDic.getDictionaryItems, not from the adapter's
        // current contents, so each letter press filters from scratch with the whole acronym. The
        // cast requires that call to return an ArrayList.
        ArrayList<DictionaryItem> items = (ArrayList<DictionaryItem>) UniDic.getDictionaryItems(editText);
        // With no dictionary, null is returned and the adapter is left as it was; the caller's
        // setText(null) then shows an empty display.
        if (items == null) {
            return null;
        } else {
            ArrayList<DictionaryItem> filterList = ChineseCharList.listFilter(items, acronym);
            String s = "";
            // The first filtered entry becomes both the selection and the display text; with no
            // match the result is an empty string and item keeps its earlier value, which the
            // calling key branches have already set to null.
            if (filterList.size() > 0) {
                item = filterList.get(0);
                s = filterList.get(0).code + "-" + filterList.get(0).name;
            }

            //更新treeView的显示项
            treeViewAdapter.refreshTreeList(filterList);
            return s;

        }

    }

    private void undoByFistLetter(String str) {
        // Drops the last typed letter: hint "zg" becomes "z", and the list is then refiltered by
        // "z".
        if (!str.equals(BLANK)) {
            str = str.substring(0, str.length() - 1);
            newValHint.setText(str);
        }
        // When no letters remain, the panel resets both texts and the full list instead of
        // filtering by an empty acronym.
        if (str.equals(BLANK)) {
            new_value.setText(BLANK);
            newValHint.setText(BLANK);
            items = UniDic.getDictionaryItems(editText);
            treeViewAdapter.refreshTreeList(items);
        } else {
            new_value.setText(filtByValue(str));
        }
    }

    /**
     * Must be called before the finish key is pressed, since that branch calls the listener
     * without a null check.
     */
    public void setPanelListener(dicPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Receives the panel, a change flag, the selected item or null, and the panel title when the
     * finish key is pressed.
     */
    public interface dicPanelListener {

        void closePanelListener(Uni_DictionaryPanel dictPanelData, boolean changeValue, DictionaryItem item, String title);

    }

    public interface OnRegListener {

        boolean onReg(String achse1, String achse2);
    }
}
