/*
 * Shows the tree species composition editor: a list driven by TreeCategoryListAdapter plus a
 * keypad whose number keys set the selected row's share and whose clear key empties that row.
 * setDictionary must be called before the view is created, because initView hands the dictionary
 * and the initial stored value to the adapter. On save, commit writes the validated "share_code"
 * string together with a display text of shares followed by species names, then closes the panel;
 * if the adapter rejects the choice, the panel stays open.
 */
package com.draderio.mapzone.mzform.panel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

public class TreeCategoryPanelFragment extends BasePanelFragment {

    private TreeCategoryListAdapter adapter;

    private Dictionary dictionary;

    private int showType;

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.num0
                    || id == R.id.num1
                    || id == R.id.num2
                    || id == R.id.num3
                    || id == R.id.num4
                    || id == R.id.num5
                    || id == R.id.num6
                    || id == R.id.num7
                    || id == R.id.num8
                    || id == R.id.num9
                    || id == R.id.num10) {
                // The pressed key's label text is parsed as the new share, and the adapter checks
                // it against the total.
                adapter.updateNumber(Integer.valueOf(((TextView) v).getText().toString()));
            } else if (id == R.id.clear_input) {
                adapter.clearCurrentChoice();
            }
        }
    };


    @Override
    public void onCreateView(ViewGroup contentView) {
        setContentView(R.layout.fragment_treecategorg_panel);
        initView();

        setClearVisible(View.VISIBLE);

    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }


    private void initView() {
        contentView.findViewById(R.id.btn_save_base_panel_fragment).setVisibility(View.VISIBLE);

        ListView listView = (ListView) contentView.findViewById(R.id.treecateg_lv);
        adapter = new TreeCategoryListAdapter(getActivity(), initValue, dictionary);
        listView.setAdapter(adapter);

        // Each id listed here is found in the content view and wired to viewListen.
        int[] ids = {
                R.id.num0, R.id.num1, R.id.num2, R.id.num3,
                R.id.num4, R.id.num5, R.id.num6, R.id.num7,
                R.id.num8, R.id.num9, R.id.num10, R.id.backspace,
                R.id.clear_input,
        };


        findViewAndSetListen(contentView, ids, viewListen);
    }

    @Override
    protected void commit() {
        // A null result means the adapter has already shown a toast explaining the problem, and an
        // empty string saves a cleared field.
        String choiceStr = adapter.checkChoiceValid();
        if (choiceStr != null) {
            super.commit();
            setValue(choiceStr, cellValueToTextValue(choiceStr));
            //关闭此面板
            InputTemplate.closeLastPanel();
        }

    }


    /**
     * 将“成数_树种代码”以逗号分隔的值转换为“成数树种名称”的显示文本
     *
     * @param inputValue
     * @return
     */
    private String cellValueToTextValue(String inputValue) {
        // Turns each comma-separated pair into its share directly followed by the species name
        // found by code, with no separator between pairs. For example, "3_101,7_202" becomes "3" +
        // name(101) + "7" + name(202).
        if (TextUtils.isEmpty(inputValue))
            return "";
        String[] treeArrays = inputValue.split(",");
        StringBuilder builder = new StringBuilder();
        for (String treeItem : treeArrays) {
            String[] temp = treeItem.split("_");
            DictionaryItem dictionaryItem = dictionary.getDicItemByCode(temp[1]);
            builder.append(temp[0]).append(dictionaryItem.name);
        }

        return builder.toString();

    }

    @Override
    protected void clear() {
        if (adapter != null) {
            adapter.clearAllChoice();

        }

        setInputCache("");
    }

    /**
     * 设置显示类型
     *
     * @param showType
     */
    public void setFieldShowType(int showType) {
        this.showType = showType;
    }
}
