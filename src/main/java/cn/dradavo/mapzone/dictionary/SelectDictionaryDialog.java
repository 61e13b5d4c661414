/*
 * Modal dialog for choosing a dictionary and, optionally, a level (JB) restriction with a
 * comparison relation. show loads the dictionary list from DataManager, and createView inflates
 * the layout, wires both spinners and then preselects the named dictionary through selectItem.
 * Choosing a dictionary queries its distinct I_JB values into JBArray and the level spinner, and
 * fills the tree adapter with a single parent chain from getDictionaryGroupData. Tapping a tree
 * item selects that item's level. On confirm, the registered listener receives the dictionary, the
 * relation and the level, or DEFAULT_JB_EMPTY for both when the custom-level panel is hidden.
 */
package cn.dradavo.mapzone.dictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ChooseDictionaryAdapter;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.DownwardPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.TreeDictionaryAdapter;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

public class SelectDictionaryDialog {
    public static final int DIC_TYPE_ALL_NODE = 0;
    public static final int DIC_TYPE_TREE_NODE = 1;
    public static final int DIC_TYPE_CUSTOM_JB = 2;

    /**
     * First entry of both the relation and the level spinners, and the value passed for relation
     * and level when the custom-level panel is hidden.
     */
    public static final String DEFAULT_JB_EMPTY = "空";

    private TreeDictionaryAdapter adapter;
    private List<DoMainNameDic> dictionaryList;
    private ChooseDictionaryAdapter dicAdapter;
    private ListView lvChooseDictionaryItems;
    private ListView lvDictionaryList;
    /**
     * Current dictionary. It is compared by reference so that picking the same instance again
     * skips the reload, and it is null until a dictionary is chosen.
     */
    private DoMainNameDic chooseDictionary;

    private Spinner spRelation;
    private Spinner spJB;
    /**
     * Level strings backing spJB. Index 0 is always DEFAULT_JB_EMPTY, and selectItem replaces the
     * whole list so that its positions stay aligned with the spinner adapter.
     */
    private ArrayList<String> JBArray = new ArrayList<>();

    /**
     * Positions match spRelation: 0 is the empty choice and 3 is the equality choice that
     * onItemClick switches to.
     */
    private String[] mRelationArray;
    private LinearLayout customJBLayout;
    private OnClickListener positiveListen;

    /**
     * Linear search by string equality; when the level is absent it returns 0, the empty entry.
     * Example: JBArray ["空","1","2"] with jb "2" gives 2, and jb "5" gives 0.
     */
    private int getJBIndxe(String jb) {
        int cout = 0;
        for (String j : JBArray) {
            if (j.equals(jb)) {
                return cout;
            } else {
                cout++;
            }
        }
        return 0;
    }

    private TreeDictionaryAdapter.OnItemClickListen onItemListen = new TreeDictionaryAdapter.OnItemClickListen() {

        @Override
        public boolean onItemMenuClick(View v, DictionaryItem item) {
            return false;
        }

        @Override
        public boolean onItemClick(DictionaryItem item) {
            // A still-empty relation is switched to position 3 (equality), so a tapped level
            // always arrives with a concrete relation; a relation the user already chose is kept.
            if (spRelation.getSelectedItemPosition() == 0) {
                spRelation.setSelection(3, true);
            }
            // The level is formatted in base 10 so that it can equal the text selectItem read from
            // the I_JB column.
            int jbIndxe = getJBIndxe(Integer.toString(item.nJb, 10));
            spJB.setSelection(jbIndxe, true);
            return true;
        }
    };

    /**
     * Lists the dictionaries in a DownwardPopupWindow, one shared icon per row, and on a pick
     * reloads the tree only for a different instance. Unlike selectItem, it does not rebuild
     * JBArray or the level spinner.
     */
    private void chooseDictionary(View v) {
        if (dictionaryList == null || dictionaryList.size() == 0) {
            AlertDialogs.getInstance().showShortToast(v.getContext(), "暂无字典，请前往字典库管理界面添加");
            return;
        }

        ArrayList<String> data = new ArrayList<>();
        ArrayList<Integer> imageIds = new ArrayList<>();

        for (DoMainNameDic dictionary :
                dictionaryList) {
            data.add(dictionary.toString());
            imageIds.add(R.drawable.ic_my_dictionarys);
        }

        DownwardPopupWindow popupWindow = new DownwardPopupWindow(v.getContext(),
                5, v, data, imageIds,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                        DoMainNameDic dictionary = dictionaryList.get(position);
                        if (chooseDictionary != dictionary) {
                            chooseDictionary = dictionary;
                            updateDictionary(chooseDictionary);
                        }
                    }
                });
        popupWindow.show();
    }

    /**
     * A null dictionary is ignored; otherwise the tree adapter's data is replaced with the chain
     * built for that dictionary.
     */
    private void updateDictionary(DoMainNameDic chooseDictionary) {
        if (chooseDictionary != null) {
            ArrayList<DictionaryItem> items = getDictionaryGroupData(chooseDictionary);
            adapter.setData(items, true);
        }
    }

    /**
     * Builds a single chain rather than the whole tree. It starts at the deepest row and
     * repeatedly looks up the row whose I_ID equals the current parentId, attaching the current
     * item as that row's child, until no row is found. Example: ids 10 (parent 0), 20 (parent 10),
     * 30 (parent 20) give 30, then 20, then 10, then no row for 0, so the result is [10→20→30]. If
     * the dictionary has no rows, the list is empty.
     */
    private ArrayList<DictionaryItem> getDictionaryGroupData(DoMainNameDic chooseDictionary) {
        ArrayList<DictionaryItem> result = new ArrayList<>();

        IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();

        // 转义单引号，避免字典名拼入SQL时出错
        String domainName = chooseDictionary.getDoMainName();
        if (domainName != null) {
            domainName = domainName.replace("'", "''");
        }
        String dicSql = "SELECT * FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='" + domainName + "'";
        // Highest I_JB first, with ties broken by the smallest I_PARID, and LIMIT 1 keeps only
        // that row as the chain's starting leaf.
        String maxJBItemSql = dicSql + " ORDER BY I_JB DESC,I_PARID ASC LIMIT 1";

        // 从级别最深的一项开始，逐级向上查找父节点，组成一条链
        DictionaryItem childItem = getFirstData(dataProvider, maxJBItemSql);
        if (childItem != null) {
            int parentId = childItem.parentId;
            while (true) {
                String parentSql = dicSql + " AND I_ID=" + parentId;
                DictionaryItem parentItem = getFirstData(dataProvider, parentSql);
                if (parentItem != null) {
                    parentItem.addChild(childItem);
                    childItem = parentItem;
                    parentId = childItem.parentId;
                } else {
                    break;
                }
            }
            // Once the loop ends, childItem is the topmost ancestor found, so the result holds
            // exactly one root.
            result.add(childItem);
        }

        return result;
    }

    /**
     * True when the query returns at least one row, and false for an empty or null record set.
     */
    private boolean hasParent(IDataProvider dataProvider, String hasParentIdSql) {
        RecordSet recordSet = dataProvider.rawQuery(hasParentIdSql);
        if (recordSet != null && recordSet.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Logs the SQL, runs it and builds a DictionaryItem from the first row only, reading the
     * description, code, id, parent id, level and number columns. Returns null when the record set
     * is null or empty.
     */
    private DictionaryItem getFirstData(IDataProvider dataProvider, String hasParentIdSql) {
        DictionaryItem dictionaryItem = null;
        MZLog.MZStabilityLog("SelectDictionaryDialog，执行查询语句" + hasParentIdSql);
        RecordSet recordSet = dataProvider.rawQuery(hasParentIdSql);
        if (recordSet != null && recordSet.size() > 0) {
            DataRow dataRow = recordSet.get(0);
            dictionaryItem = new DictionaryItem(dataRow.getValue("C_DESCRIBE"),
                    dataRow.getValue("C_CODE"), "", false,
                    dataRow.getIntValue("I_ID"),
                    dataRow.getIntValue("I_PARID"),
                    dataRow.getIntValue("I_JB"),
                    dataRow.getIntValue("I_BH"));
        }

        return dictionaryItem;
    }

    /**
     * The dictionary list is reloaded before createView because both the list adapter and
     * getDictionaryIndex read that field. setCancelable(false) means only the two buttons close
     * the dialog.
     */
    public void show(Activity context, String dictionaryName) {
        MZLog.MZStabilityLog("SelectDictionaryDialog，执行选择字典show");
        dictionaryList = DataManager.getInstance().getDictionarys().getDictionaryList();

        View view = createView(context, dictionaryName);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false)
                .setTitle("选择字典")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, pressing confirm just closes the dialog and
                        // reports nothing. The listener is read at click time, so it can be set
                        // after show.
                        if (positiveListen != null) {
                            String strRelation = DEFAULT_JB_EMPTY;
                            String jb = DEFAULT_JB_EMPTY;
                            // Relation and level are reported only when the custom panel is
                            // visible and the level spinner has a selection (-1 means none).
                            // Example: relation position 1 with level "2" reports ("大于", "2").
                            // chooseDictionary may still be null here.
                            if (isCustomJB() && spJB.getSelectedItemPosition() != -1) {
                                strRelation = mRelationArray[spRelation.getSelectedItemPosition()];
                                jb = JBArray.get(spJB.getSelectedItemPosition());
                            }
                            positiveListen.onClick(dialog, chooseDictionary, strRelation, jb);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The panel's visibility mirrors the checkbox, so it serves as the custom-level flag.
     */
    private boolean isCustomJB() {
        return customJBLayout.getVisibility() == View.VISIBLE;
    }

    private View createView(Context context, String selectDictionary) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_dictionary, null);

        lvChooseDictionaryItems = (ListView) view.findViewById(R.id.lv_dictionary_items);
        lvDictionaryList = (ListView) view.findViewById(R.id.lv_dictionary_list);

        CheckBox rBtnCustomBJ = (CheckBox) view.findViewById(R.id.cb_select_jb_custom);
        customJBLayout = (LinearLayout) view.findViewById(R.id.ll_custom_jb_layout);
        spRelation = (Spinner) view.findViewById(R.id.sp_relation_choose_dictionary);
        spJB = (Spinner) view.findViewById(R.id.sp_group_index_choose_dictionary);
        rBtnCustomBJ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customJBLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        adapter = new TreeDictionaryAdapter(context, onItemListen, 48, false, 24);
        lvChooseDictionaryItems.setAdapter(adapter);

        // The order matters: onItemClick treats position 0 as empty and position 3 as equality.
        mRelationArray = new String[]{DEFAULT_JB_EMPTY, "大于", "大于等于", "等于"};
        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, mRelationArray);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRelation.setAdapter(spAdapter);

        dicAdapter = new ChooseDictionaryAdapter(context, dictionaryList);
        lvDictionaryList.setAdapter(dicAdapter);
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The dictionary list is capped at 65% of the screen height, for example 1920 px gives
        // 1248 px; the cast truncates any fraction.
        lvDictionaryList.getLayoutParams().height = (int) (height * 0.65);
        lvDictionaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(view.getContext(), position);
            }
        });

        // Must run last, after spJB and the tree adapter exist, because selectItem uses both. A -1
        // from an unmatched name only clears the highlight.
        selectItem(context, getDictionaryIndex(selectDictionary));

        return view;
    }

    /**
     * Always moves the highlight, even to -1. Only a different dictionary triggers the level query
     * and the tree reload, so tapping the current one again keeps the spinner state. The level
     * query filters by getCodeTableWhere, whereas getDictionaryGroupData matches C_DOMAINNAME.
     */
    private void selectItem(Context context, int position) {
        dicAdapter.setSelectPosition(position);
        if (-1 != position) {
            DoMainNameDic dictionary = dictionaryList.get(position);
            if (chooseDictionary != dictionary) {
                chooseDictionary = dictionary;

                IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();
                String sql = "SELECT DISTINCT I_JB FROM FL_SYS_BACKUPDICTS WHERE " + dictionary.getCodeTableWhere() + " ORDER BY I_JB";
                MZLog.MZStabilityLog("SelectDictionaryDialog，执行查询语句" + sql);
                RecordSet recordSet = dataProvider.rawQuery(sql);
                ArrayList<String> jbList = new ArrayList<String>();
                jbList.add(DEFAULT_JB_EMPTY);
                if (recordSet != null && recordSet.size() > 0) {
                    ArrayList<DataRow> dataRows = recordSet.getDataRows();
                    for (DataRow row : dataRows) {
                        // Reads the first column as text, and these strings are what getJBIndxe
                        // compares against.
                        jbList.add(row.getValue(0));
                    }
                }
                // JBArray is swapped before the new adapter is set, so spinner positions and list
                // indices refer to the same list.
                JBArray = jbList;

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, jbList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spJB.setAdapter(adapter);

                updateDictionary(chooseDictionary);
            }
        }
    }

    /**
     * Case-insensitive match, with both sides upper-cased, where the first match wins: "tree"
     * matches a dictionary named "TREE". Returns -1 for an empty name, a null list or no match.
     */
    private int getDictionaryIndex(String dicName) {
        if (TextUtils.isEmpty(dicName) || dictionaryList == null) {
            return -1;
        }

        dicName = dicName.toUpperCase();

        int i = 0;
        for (DoMainNameDic dic :
                dictionaryList) {
            if (dic.getDoMainName().toUpperCase().equals(dicName)) {
                return i;
            }

            i++;
        }

        return -1;
    }

    public void setPositiveListen(OnClickListener positiveListen) {
        this.positiveListen = positiveListen;
    }

    /**
     * relation and jb are DEFAULT_JB_EMPTY unless the custom-level panel was visible with a level
     * selected.
     */
    public interface OnClickListener {
        void onClick(DialogInterface dialog, DoMainNameDic chooseDictionary, String relation, String jb);
    }
}
