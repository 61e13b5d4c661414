/*
 * Backs a fixed ten-row list in which each row pairs a share number with a tree species from a
 * dictionary, and converts the rows to and from a stored string of "share_code" pairs. The
 * constructor parses the field's stored value into the rows. getView binds one cached view per
 * position and highlights the selected row, and the number and species click listeners move that
 * selection. updateNumber, updateDictionary and clearCurrentChoice edit the selected row while
 * keeping totalNum equal to the sum of set shares. A bottom dialog hosting a TreeDictionaryView
 * supplies species, and checkChoiceValid validates the joined result through toString.
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeCategoryListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Serves both as the row count and as the share total the rows must reach before the value can
     * be saved.
     */
    private final int VALID_NUM = 10;

    /**
     * Marker strings that toString returns instead of a result; checkChoiceValid compares its
     * output against them to choose a toast or an empty value.
     */
    private final String ERROR_REPEAT = "repeat";
    private final String ERROR_SUM_INVALID = "sumInvalid";
    private final String ACTION_CLEAR = "clear";

    private static final String TREE_CATEGORY_COLON_SPLIT = ":";
    private static final String TREE_CATEGORY_COMMA_SPLIT = ",";
    private static final String TREE_CATEGORY_UNDERLINE_SPLIT = "_";

    /**
     * Placeholder texts shown in a row whose share is -1 or whose species is null.
     */
    private final String NO_VALUE_TAG = "树种成数";
    private final String NO_VALUE_TAG_CATE = "树种";

    private Context context;
    private LayoutInflater inflater;
    private Dictionary dictionary;

    /**
     * One bean per row; init and clearAllChoice each fill it with exactly VALID_NUM empty beans.
     */
    private List<TreeCategorgListeAdapterBean> data;
    /**
     * Species picked in the dialog but not yet applied: the sure button copies it into the
     * selected row, and cancel drops it.
     */
    private DictionaryItem tempDictionaryItem;
    private boolean filterType;
    private AlertDialog dialog;
    private TextView tvCurrentDic;
    private TreeDictionaryView treeView;

    /**
     * Running sum of row shares, kept in step by init, updateNumber, clearCurrentChoice and
     * clearAllChoice so updateNumber can reject sums above ten.
     */
    private int totalNum;


    private View.OnClickListener onNumClickListener, onDictionaryClickListener;

    /**
     * Holder and position of the highlighted row; -1 means nothing is selected, which updateNumber
     * checks before changing a share.
     */
    private MyHolder currentSelectItem;
    private int currentSelectPosition = -1;

    /**
     * Maps each position to the single view inflated for it, so getView reuses that view and
     * ignores convertView, and each row keeps its own holder.
     */
    private HashMap<Integer, View> hashMap;

    /**
     * @param currentChoice 当前输入字段所存储的值
     * @param dictionary    树种字典
     */
    public TreeCategoryListAdapter(Context context, String currentChoice, Dictionary dictionary) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.dictionary = dictionary;
        init(currentChoice);
    }

    /**
     * Receives callbacks from the TreeDictionaryView: typed filter text is echoed into
     * tvCurrentDic, and a clicked item, or the first item after filtering, becomes the pending
     * species.
     */
    private KeyboardListen filterListen = new KeyboardListen() {
        String filter = "";

        @Override
        public void onSizeChange() {
        }

        @Override
        public void onKeyboardChange() {
            // Counts as the number panel when the dialog view has not been created yet.
            filterType = treeView == null || treeView.isNumberPanelShowing;
            clear();
            // When switching to the letter panel, hides that panel's next button.
            if (!filterType)
                treeView.findViewById(R.id.btn_next_dictionary_letter_panel).setVisibility(View.GONE);
        }

        @Override
        public void next() {
        }

        @Override
        public boolean onFilterChange(String filter) {
            this.filter = filter;
            tvCurrentDic.setText(filter);
            return false;
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isLastInput() {
            return false;
        }

        @Override
        public String getFilterStr() {
            return filter;
        }

        // Shows code and name in the dialog and resets the filter so the next typing starts from
        // empty.
        @Override
        public void onItemClick(DictionaryItem item) {
            tempDictionaryItem = item;
            tvCurrentDic.setText(item.getCodeAndName());
            filter = "";
        }

        @Override
        public void afterFilterFirstItem(DictionaryItem item) {
            tempDictionaryItem = item;
        }
    };

    /**
     * 清空树种弹出框的数据
     */
    private void clear() {
        tempDictionaryItem = null;
        if (tvCurrentDic != null) tvCurrentDic.setText("");
    }

    /**
     * Builds the two row listeners and ten empty rows, then fills rows from the stored value. For
     * example, "3_101,7_202" has no colon, so it is split on commas: row 0 gets share 3 with code
     * 101, row 1 gets share 7 with code 202, and totalNum becomes 10.
     */
    private void init(String currentChoice) {

        hashMap = new HashMap<Integer, View>();

        // Moves the highlight to the clicked row; clicking the already selected row changes
        // nothing.
        onNumClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHolder holder = (MyHolder) v.getTag();
                if (holder.position != currentSelectPosition) {
                    if (currentSelectItem != null) {
                        currentSelectItem.tvNum.setBackgroundResource(R.drawable.uni_cell_normal);
                        currentSelectItem.tvDictionary.setBackgroundResource(R.drawable.uni_cell_normal);
                    }
                    currentSelectPosition = holder.position;
                    holder.tvDictionary.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                    holder.tvNum.setBackgroundResource(R.drawable.shape_form_cell_highlight);

                    currentSelectItem = holder;
                }
            }
        };

        // Moves the highlight like the number listener, and then always opens the species dialog,
        // even for the row that is already selected.
        onDictionaryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHolder holder = (MyHolder) v.getTag();
                if (holder.position != currentSelectPosition) {
                    if (currentSelectItem != null) {
                        currentSelectItem.tvNum.setBackgroundResource(R.drawable.uni_cell_normal);
                        currentSelectItem.tvDictionary.setBackgroundResource(R.drawable.uni_cell_normal);
                    }
                    currentSelectPosition = holder.position;
                    holder.tvDictionary.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                    holder.tvNum.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                    currentSelectItem = holder;

                }
                showDictionaryPanal();
            }
        };

        data = new ArrayList<>();

        for (int i = 0; i < VALID_NUM; i++)
            data.add(new TreeCategorgListeAdapterBean());

        // A value without an underscore holds no pair, so all rows stay empty.
        if (TextUtils.isEmpty(currentChoice) || !currentChoice.contains(TREE_CATEGORY_UNDERLINE_SPLIT))
            return;

        String[] treeArrays;
        //树种组成之间可用冒号或逗号分隔
        if (currentChoice.contains(TREE_CATEGORY_COLON_SPLIT)) {
            treeArrays = currentChoice.split(TREE_CATEGORY_COLON_SPLIT);
        } else if (currentChoice.contains(TREE_CATEGORY_COMMA_SPLIT)) {
            treeArrays = currentChoice.split(TREE_CATEGORY_COMMA_SPLIT);
        } else {
            // With neither separator, the split returns the whole value as one element, so a
            // single pair such as "10_101" still fills row 0.
            treeArrays = currentChoice.split(TREE_CATEGORY_COLON_SPLIT);
        }

        if (treeArrays != null && treeArrays.length != 0)
            for (int i = 0; i < treeArrays.length; i++) {
                String str = treeArrays[i];
                // Piece i fills row i, so a piece without an underscore leaves its row blank while
                // later pieces keep their positions.
                if (!TextUtils.isEmpty(str) && str.contains(TREE_CATEGORY_UNDERLINE_SPLIT)) {
                    String[] temp = str.split(TREE_CATEGORY_UNDERLINE_SPLIT);
                    TreeCategorgListeAdapterBean bean = data.get(i);
                    bean.num = Integer.parseInt(temp[0].trim());
                    // A text that matches neither a code nor a name yields null, leaving the
                    // species unset while the share still counts toward totalNum.
                    bean.dictionaryItem = getDictionaryItem(temp[1].trim());
                    totalNum += bean.num;
                }
            }
    }

    /**
     * Looks the text up as a code first, then falls back to findCodeByName, so stored values may
     * carry either form.
     */
    private DictionaryItem getDictionaryItem(String code) {
        DictionaryItem dictionaryItem = dictionary.getDicItemByCode(code);
        if (dictionaryItem == null)
            dictionaryItem = dictionary.findCodeByName(code);
        return dictionaryItem;
    }

    @Override
    public int getCount() {
        return VALID_NUM;
    }

    @Override
    public TreeCategorgListeAdapterBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        // Rows come from hashMap by position rather than from convertView, so a view is inflated
        // only on the first bind of each position, at a sixth of the default panel height.
        if (hashMap.get(position) == null) {
            holder = new MyHolder();
            convertView = inflater.inflate(R.layout.item_treecategorg_list, null);
            holder.tvNum = (TextView) convertView.findViewById(R.id.item_treecateg_num);
            holder.tvDictionary = (TextView) convertView.findViewById(R.id.item_treecateg_dictionary);
            hashMap.put(position, convertView);
            convertView.setTag(holder);
            convertView.setMinimumHeight(BasePanelFragment.getDefaultHeight((Activity) context) / 6);

            Log.e("tree", "执行了..." + position);
        } else {
            convertView = hashMap.get(position);
            holder = (MyHolder) convertView.getTag();
        }

        TreeCategorgListeAdapterBean bean = getItem(position);
        // Refreshed on every bind because both click listeners compare holder.position with
        // currentSelectPosition.
        holder.position = position;
        holder.tvNum.setText(bean.num == -1 ? NO_VALUE_TAG : bean.num + "");
        holder.tvNum.setTag(holder);
        holder.tvNum.setOnClickListener(onNumClickListener);
        holder.tvDictionary.setText(bean.dictionaryItem == null ? NO_VALUE_TAG_CATE : bean.dictionaryItem.name);
        holder.tvDictionary.setTag(holder);
        holder.tvDictionary.setOnClickListener(onDictionaryClickListener);

        // When nothing is selected yet, the first bound row without a species becomes the
        // selection, so an empty row is preselected for input; with "3_101,7_202" that is row 2.
        if (bean.dictionaryItem == null && currentSelectItem == null) {
            currentSelectItem = holder;
            currentSelectPosition = position;
        }

        if (currentSelectPosition == position) {
            holder.tvDictionary.setBackgroundResource(R.drawable.shape_form_cell_highlight);
            holder.tvNum.setBackgroundResource(R.drawable.shape_form_cell_highlight);
        } else {
            holder.tvNum.setBackgroundResource(R.drawable.uni_cell_normal);
            holder.tvDictionary.setBackgroundResource(R.drawable.uni_cell_normal);
        }
        return convertView;
    }

    /**
     * 显示树种键盘
     */
    public void showDictionaryPanal() {
        // Builds the dialog only when none exists; onClick nulls it on dismiss, so each opening
        // creates a new dialog and TreeDictionaryView. Width is 400 dp in landscape and -1 (match
        // parent) otherwise; height is 250 dp.
        if (dialog == null) {
            //树种筛选器
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.dialog_dic_choice_layout, null);

            float density = context.getResources().getDisplayMetrics().density;
            int width = Utils.getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ?
                    (int) (400 * density) : -1;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                    (int) (250 * density));
            viewGroup.setLayoutParams(params);

            treeView = new TreeDictionaryView(context, dictionary, filterListen, 1);
            viewGroup.addView(treeView);
            // Hides the number panel's next button, since only a species is picked here.
            treeView.findViewById(R.id.btn_next_dictionary_number_panel).setVisibility(View.GONE);
            params = treeView.getLayoutParams();
            params.height = (int) (250 * density);
            treeView.setLayoutParams(params);

            tvCurrentDic = (TextView) viewGroup.findViewById(R.id.dialog_dic_choice_show);
            viewGroup.findViewById(R.id.dialog_dic_choice_sure).setOnClickListener(this);
            viewGroup.findViewById(R.id.dialog_dic_choice_cancel).setOnClickListener(this);
            builder.setView(viewGroup);
            dialog = builder.create();
            // Only the sure and cancel buttons close the dialog, and both clear the dialog
            // reference.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
            dialog.show();
        }
    }

    /**
     * 数字键盘改变值
     *
     * @param newNumber
     */
    public void updateNumber(int newNumber) {
        // An unset share (-1) counts as 0. For example, with totalNum 8 and the row at 3, a new
        // value of 6 gives 8 - 3 + 6 = 11 and is rejected by toast, while 5 gives 10 and is
        // stored, making totalNum 10.
        if (currentSelectPosition != -1) {
            TreeCategorgListeAdapterBean currentSelectBean = getItem(currentSelectPosition);
            int currentNum;
            if (currentSelectBean.num == -1) {
                currentNum = 0;
            } else {
                currentNum = currentSelectBean.num;
            }
            if (totalNum - currentNum + newNumber > 10) {
                Toast.makeText(context, "输入的比例值之和超过最大比例，不能进行添加", Toast.LENGTH_SHORT).show();
            } else {
                currentSelectBean.num = newNumber;
                currentSelectItem.tvNum.setText(newNumber + "");
                totalNum -= currentNum;
                totalNum += newNumber;
            }
        } else {
            Toast.makeText(context, "请先选择树种", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 树种重选 调动字典树种
     *
     * @param dictionaryItem
     */
    public void updateDictionary(DictionaryItem dictionaryItem) {
        // Writes into the selected row's bean and its visible text; totalNum is unaffected because
        // only the species changes.
        getItem(currentSelectPosition).dictionaryItem = dictionaryItem;
        currentSelectItem.tvDictionary.setText(dictionaryItem.name);
    }

    /**
     * 清楚当前选中的输入数据
     */
    public void clearCurrentChoice() {
        //清除当前选中的项
        TreeCategorgListeAdapterBean bean = getItem(currentSelectPosition);

        // A row that is already empty changes nothing, so totalNum is not reduced twice.
        if (bean.num == -1 && bean.dictionaryItem == null)
            return;

        // Reads the share back from the row text, which updateNumber and getView keep equal to
        // bean.num.
        int i = bean.num == -1 ? 0 : Integer.valueOf(currentSelectItem.tvNum.getText().toString());

        currentSelectItem.tvNum.setText(NO_VALUE_TAG);
        currentSelectItem.tvDictionary.setText(NO_VALUE_TAG_CATE);

        bean.dictionaryItem = null;
        bean.num = -1;
        totalNum -= i;
    }

    /**
     * 清除所有数据
     */
    public void clearAllChoice() {
        // Clearing hashMap makes getView inflate fresh views, and resetting the selection lets the
        // first empty row be preselected again on the next bind.
        data.clear();
        hashMap.clear();
        for (int i = 0; i < VALID_NUM; i++)
            data.add(new TreeCategorgListeAdapterBean());
        totalNum = 0;
        currentSelectPosition = -1;
        currentSelectItem = null;
        notifyDataSetChanged();
    }

    /**
     * 保存树种组成前校验是否符合规范
     *
     * @return 符合规范返回相应的值，否则返回null
     */
    public String checkChoiceValid() {
        // An empty result or a bad sum and a repeated species each show a toast and return null,
        // which blocks saving; ACTION_CLEAR becomes "" so a fully emptied list is saved as an
        // empty value.
        String choiceStr = toString();

        if (TextUtils.isEmpty(choiceStr) || choiceStr.equals(ERROR_SUM_INVALID)) {
            Toast.makeText(context, "树种必须填写，且树种所占比例之和应该为" + VALID_NUM, Toast.LENGTH_SHORT).show();
            choiceStr = null;

        } else if (choiceStr.equals(ERROR_REPEAT)) {
            Toast.makeText(context, "选择列表中存在相同树种，不能完成", Toast.LENGTH_SHORT).show();
            choiceStr = null;
        } else if (choiceStr.equals(ACTION_CLEAR)) {
            choiceStr = "";
        }
        return choiceStr;
    }

    public TreeCategorgListeAdapterBean getCurrentItem() {
        return data.get(currentSelectPosition);
    }

    /**
     * Recomputes the share sum locally instead of using the field. Rows with a species each add
     * "share_code,", and a repeated code returns ERROR_REPEAT at once; a share without a species
     * only marks the list as edited. With rows (3, 101) and (7, 202) the builder holds
     * "3_101,7_202,", the sum is 10, and the trailing comma is cut to give "3_101,7_202". The
     * result always uses commas, even when the stored value used colons.
     */
    @Override
    public String toString() {
        int totalNum = 0;
        StringBuilder builder = new StringBuilder();
        Map<String, String> repeat = new HashMap<>();
        boolean hasEdit = false;
        for (TreeCategorgListeAdapterBean bean : data)
            if (bean.dictionaryItem == null) {
                if (bean.num != -1)
                    hasEdit = true;
            } else {

                if (repeat.containsKey(bean.dictionaryItem.code)) {
                    return ERROR_REPEAT;
                } else
                    repeat.put(bean.dictionaryItem.code, bean.dictionaryItem.code);
                hasEdit = true;
                totalNum += bean.num;
                builder.append(bean.num).append(TREE_CATEGORY_UNDERLINE_SPLIT)
                        .append(bean.dictionaryItem.code).append(TREE_CATEGORY_COMMA_SPLIT);
            }

        if (!hasEdit)
            return ACTION_CLEAR;
        if (totalNum == VALID_NUM)
            return builder.toString().substring(0, builder.length() - 1);
        else
            return ERROR_SUM_INVALID;
    }

    @Override
    public void onClick(View v) {
        // Dismissing always nulls the dialog so showDictionaryPanal rebuilds it; only the sure
        // button applies the pending species, and only if one was picked.
        int id = v.getId();
        if (id == R.id.dialog_dic_choice_cancel) {
            dialog.dismiss();
            dialog = null;
            tempDictionaryItem = null;

        } else if (id == R.id.dialog_dic_choice_sure) {
            dialog.dismiss();
            dialog = null;

            if (tempDictionaryItem != null) {
                updateDictionary(tempDictionaryItem);
                tempDictionaryItem = null;
            }

        }
    }


    /**
     * Links a row's two text views to its position; each text view carries its holder as its tag
     * for the click listeners.
     */
    class MyHolder {
        TextView tvNum;
        TextView tvDictionary;

        int position;
    }

    /**
     * A share of -1 and a null species each mean unset.
     */
    public class TreeCategorgListeAdapterBean {
        public DictionaryItem dictionaryItem;
        public int num = -1;
    }

}
