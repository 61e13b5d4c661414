/*
 * Shows one domain dictionary from the shared dictionary list as a tree and lets the user add
 * child or peer items and delete items together with their descendants. initData picks the
 * dictionary by the position passed in the intent. Taps on the tree set selectItem, which the two
 * bottom buttons use as the anchor for new items, while the per-item menu acts on the tapped item
 * directly. Each change is written to FL_SYS_BACKUPDICTS through the temp data provider and
 * applied to the in-memory DoMainNameDic. The adapter is then reloaded from
 * getTreeDictionary(false), and initButton runs again so the peer button's visibility follows
 * whether any items remain.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.TreeDictionaryAdapter;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

/**
 * @Class : DictionaryActivity
 * @Description ：字典维护界面，显示单个字典，可添加和删除字典项
 */

public class DictionaryActivity extends BaseActivity {
    /**
     * 关联数据：编辑字典项，添加同级项
     */
    public static final int ADD_TYPE_PEER = 1;
    /**
     * 关联数据：编辑字典项，添加下级项
     */
    public static final int ADD_TYPE_CHILD = 2;
    /**
     * 关联数据：当前显示的字典在字典集中的索引,从0开始
     */
    public static final String INTENT_KEY_DOMAINNAME_DIC_POSITION = "dicPosition";
    /**
     * The dictionary being edited, taken from the shared list at the intent position; when that
     * entry is null, no adapter is created and no tree is shown.
     */
    private DoMainNameDic dictionary;
    private TreeDictionaryAdapter adapter;
    /**
     * Last tapped tree item, read by viewListen as the anchor for adding; deleteDictionaryItem
     * clears it when that same object is deleted.
     */
    private DictionaryItem selectItem;
    /**
     * Item taps only record the selection; menu taps open the add-child/delete popup for a
     * non-null item.
     */
    private TreeDictionaryAdapter.OnItemClickListen onItemListen = new TreeDictionaryAdapter.OnItemClickListen() {
        @Override
        public boolean onItemClick(DictionaryItem demodata) {
            selectItem = demodata;
            return false;
        }

        @Override
        public boolean onItemMenuClick(View view, DictionaryItem demodata) {
            if (demodata != null) {
                showMenuPop(view, demodata);
            }
            return false;
        }
    };

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        initData();
    }

    private void initData() {
        // 所有的字典项subItems转为树结构TreeDicItem
        MZLog.MZStabilityLog("");
        // With no extra in the intent the position is 0, so the first dictionary in the list is
        // opened.
        int position = getIntent().getIntExtra(INTENT_KEY_DOMAINNAME_DIC_POSITION, 0);
        dictionary = DataManager.getInstance().getDictionarys().getDictionaryList().get(position);
        if (dictionary != null) {
            setTitle(dictionary.toString());
            ListView lvTreeList = findViewById(R.id.lv_dictionary_items_dic);
            adapter = new TreeDictionaryAdapter(getBaseContext(), onItemListen, 48, true, 24);
            // 单选模式
            adapter.setChoiceMode(TreeDictionaryAdapter.MODE_SINGLE_HINT);
            ArrayList<DictionaryItem> dictionaries = dictionary.getTreeDictionary(true);
            adapter.setData(dictionaries, true);
            initButton();
            // A tree with exactly one visible row gets that row preselected, so the add buttons
            // work without a tap first.
            if (adapter.getCount() == 1) {
                selectItem = dictionaries.get(0);
                adapter.setChoiceItem(selectItem);
            }
            lvTreeList.setAdapter(adapter);
        }
        // Both buttons share viewListen, which tells them apart by view id to choose child or peer
        // adding.
        findViewById(R.id.btn_add_child_dictionary).setOnClickListener(viewListen);
        findViewById(R.id.btn_add_peer_dictionary).setOnClickListener(viewListen);
    }

    /**
     * 初始化按钮
     * 当字典项数量大于0时，显示【添加同级字典】按钮，否则显示状态变为不可见；
     */
    private void initButton() {
        // A peer needs an existing item to stand beside, so the peer button is hidden while the
        // list is empty; the child button then adds against a placeholder item.
        if (adapter.getCount() > 0) {
            findViewById(R.id.btn_add_peer_dictionary).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_add_peer_dictionary).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 弹出的批量操作菜单
     * */
    private void showMenuPop(final View v, final DictionaryItem item) {
        ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_add_menu);
        image.add(R.drawable.ic_sketch_delete_pressed);
        ArrayList<String> memuStrs = new ArrayList<>();
        memuStrs.add("添 加 子类");
        memuStrs.add("删 除");
        new MListPopupWindow(this, v, image, memuStrs, true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu positions follow the order of the lists above: 0 adds a child under the
                // tapped item, 1 asks to delete it.
                switch (position) {
                    case 0:
                        addDictionary(item, ADD_TYPE_CHILD);
                        break;
                    case 1:
                        showDeleteDialog(v, item);
                        break;
                }
            }
        });
    }
    /***
     * 弹出删除窗口
     * @param v
     * @param item
     */
    public void showDeleteDialog(View v, final DictionaryItem item) {
        String message = "确定删除 " + item.getCodeAndName() + " 字典项？";
        // Parent items get a warning that all their child items are deleted with them.
        if (item.isParent()) {
            message = item.getCodeAndName() + "是父节点，删除的同时会删除所有的子节点。确定执行删除操作？";
        }
        AlertDialogs.getInstance().showCustomViewDialog(v.getContext(), Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                // Only the confirm button deletes; any other button just closes the dialog. Rows
                // are removed from the table first, then the item leaves memory, and the tree and
                // peer button are refreshed.
                if (v.getId() == R.id.dialog_sure) {
                    deleteDictionaryItem(item);
                    dictionary.removeDictionaryById(item.id);
                    adapter.setData(dictionary.getTreeDictionary(false), false);
                    initButton();
                }
                dialog.dismiss();
            }
        }).show();

    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A local copy is used so the placeholder below never replaces the real selection.
            DictionaryItem currentItem = selectItem;
            if (currentItem == null) {
                if (adapter.getCount() > 0) {
                    Toast.makeText(v.getContext(), "请先选择一个字典项!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When the dictionary has no items, this placeholder anchors the new item, so the
                // first entry can be added with nothing selected.
                currentItem = new DictionaryItem("", "0", "", 0, -1, 0);
            }
            int type = ADD_TYPE_CHILD;
            if(v.getId() == R.id.btn_add_peer_dictionary){
                type = ADD_TYPE_PEER;
            }
            addDictionary(currentItem, type);
        }
    };

    /**
     * Deletes the item's own row by I_ID, then recurses into each in-memory child, so the whole
     * subtree goes before the dictionary drops the item in memory.
     */
    private void deleteDictionaryItem(DictionaryItem item) {
        // 先更新数据库
        MZLog.MZStabilityLog("");
        if (selectItem == item) {
            selectItem = null;
        }
        IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();
        String deleteSql = "DELETE FROM FL_SYS_BACKUPDICTS where I_ID='" + item.id + "'";
        dataProvider.execSql(deleteSql);
        // Besides the item's own row, all of its descendants in this dictionary are deleted.
        if (item.isParent()) {
            for (DictionaryItem child : item.getChildren()) {
                deleteDictionaryItem(child);
            }
            // Also removes rows within this dictionary whose parent id is this item, whether or
            // not they appear in getChildren().
            deleteSql = "DELETE FROM FL_SYS_BACKUPDICTS where " + dictionary.getCodeTableWhere() + " AND I_PARID='" + item.id + "'";
            dataProvider.execSql(deleteSql);
        }
    }

    /**
     * The parameter shadows the selectItem field and is the anchor for the new item. The dialog
     * stays open on invalid input because dismiss is reached only after a successful add.
     */
    public void addDictionary(final DictionaryItem selectItem, final int type) {
        MZLog.MZStabilityLog("");
        final View contentView = LayoutInflater.from(this).inflate(R.layout.edit_dictionaryitem_layout, null);
        final EditText etNameValue = contentView.findViewById(R.id.et_name_value);
        final EditText etCodeValue = contentView.findViewById(R.id.et_code_value);
        AlertDialogs.getInstance().showCustomViewDialog(this, contentView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                String nameValue = etNameValue.getText().toString().trim();
                String codeValue = etCodeValue.getText().toString().trim();
                if (TextUtils.isEmpty(nameValue)) {
                    AlertDialogs.getInstance().showShortToast(DictionaryActivity.this, "名称不可以为空");
                } else if (TextUtils.isEmpty(codeValue)) {
                    AlertDialogs.getInstance().showShortToast(DictionaryActivity.this, "code不可以为空");
                } else {
                    // Codes containing '*' skip the duplicate lookup, so several items may share
                    // such a code; any other code must be new within this dictionary.
                    if (!codeValue.contains("*")) {
                        DictionaryItem cItem = dictionary.getDicItemByCode(codeValue);
                        if(cItem != null){
                            AlertDialogs.getInstance().showShortToast(DictionaryActivity.this, "字典code不可以重复");
                            return;
                        }
                    }
                    addDictionyItem(nameValue, codeValue, selectItem, type);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Works out parent id, level nJb and sequence iBH for the new item from the anchor and add
     * type. For example, a child of the item with id 7 and nJb 1, whose last child has iBH 3, gets
     * parentId 7, nJb 2, iBH 4. A peer copies the anchor's parentId and nJb and numbers after the
     * anchor's sibling group, which is the top-level tree when the anchor has no parent.
     */
    private void addDictionyItem(String nameValue, String codeValue, DictionaryItem selectItem, int type) {
        MZLog.MZStabilityLog("");
        int parentId ,nJb ,sequenceInParent ;
        ArrayList<DictionaryItem> groupList;
        if( type == ADD_TYPE_CHILD ){
            parentId = selectItem.id;
            nJb = selectItem.nJb+1;
            groupList = selectItem.getChildren();
        } else {
            parentId = selectItem.parentId;
            nJb = selectItem.nJb;
            DictionaryItem parent = selectItem.getParent();
            if(parent!= null){
                groupList = parent.getChildren();
            } else {
                groupList = dictionary.getTreeDictionary(false);
            }
        }
        // An empty or null group starts at 1; otherwise the last member's iBH plus one is used,
        // not the largest iBH.
        sequenceInParent = 1;
        if (groupList != null && groupList.size() > 0 ){
            sequenceInParent = groupList.get(groupList.size()-1).iBH+1;
        }
        // The id is not set here; saveDictionaryItem fills it in from the table after the insert.
        DictionaryItem dictionaryItem = new DictionaryItem(nameValue, codeValue, nameValue,
                0,parentId, nJb,sequenceInParent);
        //插入数据库
        saveDictionaryItem(dictionaryItem);
        //删除缓存字典树
        DataManager.getInstance().getDictionarys().removeDicCacheByName(dictionary.getDoMainName());
        // Added to memory only after saving, so the item already carries its database id.
        dictionary.add(dictionaryItem, true);
        // Expands the new item's parent so the added row is visible after the reload.
        dictionaryItem.getParent().setExpanded(true);
        adapter.setData(dictionary.getTreeDictionary(false));
        initButton();
    }

    private void saveDictionaryItem(DictionaryItem dictionaryItem) {
        MZLog.MZStabilityLog("");
        IDataProvider tempDataProvider = DataManager.getInstance().getTempDataProvider();
        String dicName = escapeSql(dictionary.getDoMainName());
        String itemName = escapeSql(dictionaryItem.name);
        String itemCode = escapeSql(dictionaryItem.code);
        // Values are positional; the leading NULL lets the database assign I_ID, which is then
        // read back below.
        String insertSql = "INSERT INTO FL_SYS_BACKUPDICTS VALUES(NULL,"+dictionaryItem.parentId+",'" +
                itemCode+"','"+itemName+"',"+dictionaryItem.nJb+",1,1,"+dictionaryItem.iBH+",'"+dicName+"')";
        tempDataProvider.execSql(insertSql);
        // Reads the new id back by code and domain name and takes the first row. A non-numeric
        // value leaves id 0, and no row leaves the id as the constructor set it.
        String querySql = "SELECT I_ID FROM FL_SYS_BACKUPDICTS WHERE C_CODE='"+ itemCode+"' AND C_DOMAINNAME='"+dicName+"'";
        RecordSet recordSet = tempDataProvider.rawQuery(querySql);
        if (recordSet != null && recordSet.size() > 0) {
            String strId = recordSet.get(0).getValue(0);
            int id = 0;
            try {
                id = Integer.parseInt(strId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dictionaryItem.id = id;
        }
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays one SQL string literal, e.g. a'b becomes
        // a''b; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
