/*
 * Lists every dictionary in the shared Dictionarys collection and lets the user open one for
 * editing, create an empty one by name, start an import, or delete one or several. The list
 * adapter reads dictionarys.getDictionaryList() and is refreshed in onResume, so changes made in
 * DictionaryActivity show on return. Deleting removes the rows matching the dictionary's
 * getCodeTableWhere() from FL_SYS_BACKUPDICTS and drops the dictionary from the list. Creating
 * only adds to the in-memory list. Editing passes the list position, which DictionaryActivity uses
 * to index the same list, so adapter positions must match that list.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MListAdapter;
import cn.dradavo.mapzone.adapter.TemplateDicListAdapter;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.dictionary.Dictionarys;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

public class DictionaryManagerActivity extends BaseActivity {

    /**
     * 关联数据：dicStorehouseName
     */
    public static final String DIC_STORE_NAME = "dicStorehouseName";
    /**
     * Shared dictionary collection from DataManager; showMorePop refuses to act while it is null.
     */
    private Dictionarys dictionarys;
    private TemplateDicListAdapter dicListAdapter;
    private ListView lvDictionarys;
    private ButtonBar buttonBar;
    private final int EDIT_DICTIONARY = 15;
    private final int CREATE_DICTIONARY = 16;

    //判断返回键是否按下
    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templatedictionary_main);
        setTitle("字典管理");
        // initData must run before initViews, because initListView builds an adapter that reads
        // dictionarys.
        initData();
        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });
        initViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume so items or dictionaries changed in other screens are shown.
        dicListAdapter.setData(dictionarys.getDictionaryList());
    }

    private void initData() {
        dictionarys = DataManager.getInstance().getDictionarys();
    }


    private void initListView() {
        dicListAdapter = new TemplateDicListAdapter(this) {
            @Override
            public void updateData() {
                // Points the adapter's data at the live dictionary list rather than a copy made
                // here.
                data = dictionarys.getDictionaryList();
                hasMore = true;
            }

            @Override
            protected void onMClick(View v, final int itemPositon) {
                super.onMClick(v, itemPositon);
                ArrayList<Integer> image = new ArrayList<>();
                image.add(R.drawable.ic_add_menu);
                image.add(R.drawable.ic_sketch_delete_pressed);
                ArrayList<String> memuStrs = new ArrayList<>();
                memuStrs.add("编辑字典");
                memuStrs.add("删 除");
                new MListPopupWindow(v.getContext(), v, image, memuStrs, true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                editDictionary(itemPositon);
                                break;
                            case 1:
                                // The dictionary is looked up by position when the menu item is
                                // chosen.
                                DoMainNameDic dic = dictionarys.getDictionaryList().get(itemPositon);
                                showDeleteDialog(view, dic);
                                break;
                        }
                    }
                });
            }

            public void showDeleteDialog(View v, final DoMainNameDic dic) {
                String message = "确定删除" + dic.toString() + "字典？";
                AlertDialogs.getInstance().showCustomViewDialog(v.getContext(), Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        if (v.getId() == R.id.dialog_sure) {
                            // Table rows are removed first, then the dictionary leaves the shared
                            // list, and the adapter is reloaded from that list.
                            deleteDictionary(dic);
                            dictionarys.getDictionaryList().remove(dic);
                            dicListAdapter.setData(dictionarys.getDictionaryList());
                        }
                        dialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void deleteSelectFromData() {
                SparseArray<DoMainNameDic> sparseArray = new SparseArray<>();
                for (int i = 0; i < data.size(); i++) {
                    sparseArray.put(i, data.get(i));
                }
                data.clear();

                // 新的数据源创建好了;现根据选中:删除对应键值的对应数据
                for (int i = 0; i < selectIndex.size(); i++) {
                    int deleteIndex = selectIndex.keyAt(i);
                    DoMainNameDic dictionary = sparseArray.get(deleteIndex);
                    deleteDictionary(dictionary);
                    sparseArray.delete(deleteIndex);
                }

                for (int i = 0; i < sparseArray.size(); i++) {
                    data.add(sparseArray.valueAt(i));
                }

                // Old indices no longer match the rebuilt list, so the selection is reset.
                selectIndex.clear();
            }

            @Override
            protected void onMContainerClick(View v, int positon) {
                editDictionary(positon);
            }
            // The position indexes getDictionaryList() in DictionaryActivity, so it must match
            // that list's order.
            private void editDictionary(int positon) {
                // 查看字典项
                Intent intent = new Intent(context, DictionaryActivity.class);
                intent.putExtra(DictionaryActivity.INTENT_KEY_DOMAINNAME_DIC_POSITION, positon);
                DictionaryManagerActivity.this.startActivity(intent);
            }
        };
        lvDictionarys.setAdapter(dicListAdapter);
    }

    private void deleteDictionary(DoMainNameDic dictionary) {
        MZLog.MZStabilityLog("");
        // 删除数据库记录
        IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();
        // Removes every row matching this dictionary's where clause, i.e. all of its items at
        // once.
        String deleteSql = "DELETE FROM FL_SYS_BACKUPDICTS where " + dictionary.getCodeTableWhere();
        dataProvider.execSql(deleteSql);

    }

    private void initViews() {
        lvDictionarys = findViewById(R.id.aty_showlistd_main_lv);
        buttonBar = findViewById(R.id.list_delete_bar);
        // The order of these buttons fixes the positions 0 to 3 handled in onBarClick.
        ArrayList<ButtonBar.ButtonContent> btns = new ArrayList<ButtonBar.ButtonContent>();
        ButtonBar.ButtonContent buttonContent = new ButtonBar.ButtonContent(1, "全选", R.drawable.ic_all_select_pressed + "");
        btns.add(buttonContent);
        ButtonBar.ButtonContent buttonContent1 = new ButtonBar.ButtonContent(1, "反选", R.drawable.ic_inverse_pressed + "");
        btns.add(buttonContent1);
        ButtonBar.ButtonContent buttonContent2 = new ButtonBar.ButtonContent(1, "删除", R.drawable.ic_sketch_delete + "");
        btns.add(buttonContent2);
        ButtonBar.ButtonContent buttonContent3 = new ButtonBar.ButtonContent(1, "取消", R.drawable.ic_sketch_giveup + "");
        btns.add(buttonContent3);
        buttonBar.setContent(btns);
        buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {
            @Override
            public void onBarClick(View view, int position) {
                switch (position) {
                    case 0:
                        dicListAdapter.selectAll();
                        break;
                    case 1:
                        dicListAdapter.reverseSelect();
                        break;
                    case 2:
                        dicListAdapter.deleteSelect();
                        break;
                    case 3:
                        // Cancel leaves selection mode and hides the bar; nothing is deleted.
                        dicListAdapter.setState(MListAdapter.STATE_NORMAL);
                        buttonBar.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onBarClosed() {
            }
        });
        // Called last because the adapter is attached to lvDictionarys, which is looked up above.
        initListView();
    }

    /**
     * @param view 选择框弹出位置
     */
    private void showMorePop(View view) {
        // With no dictionary collection loaded there is nothing to add to, so only a toast is
        // shown.
        if (dictionarys == null) {
            AlertDialogs.getInstance().showShortToast(this, "请打开数据后，在进行操作");
        } else {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(R.drawable.ic_add_menu);
            list.add(R.drawable.ic_import_data_normal);
            ArrayList<String> menuList = new ArrayList<>();
            menuList.add("添加字典");
            menuList.add("导入字典");
            new MListPopupWindow(DictionaryManagerActivity.this, view, list, menuList, false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            // Selection mode is closed before the name dialog so the list is back
                            // in its normal state.
                            dicListAdapter.setState(MListAdapter.STATE_NORMAL);
                            buttonBar.setVisibility(View.GONE);
                            showNameEdit();
                            break;
                        case 1:
                            Intent intent = new Intent(DictionaryManagerActivity.this, OpenZdbActivity.class);
                            // 导入字典
                            intent.putExtra("openWith", 2);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }
    }

    public void showNameEdit() {
        MZLog.MZStabilityLog("");
        final View contentView = LayoutInflater.from(this).inflate(R.layout.singleline_edittext_layout, null);
        ((TextView)contentView.findViewById(R.id.tv_name_lable)).setText("字典名称");
        final EditText etNameValue = contentView.findViewById(R.id.singleline_edittext_et);
        etNameValue.setHint("请输入字典名称");
        // The dialog stays open until a valid, unused name is given; dismiss is reached only after
        // the dictionary is added.
        AlertDialogs.getInstance().showCustomViewDialog(this, contentView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                // The name is trimmed, so a name of only spaces fails the empty check.
                String dictionaryName = etNameValue.getText().toString().trim();
                if (TextUtils.isEmpty(dictionaryName)) {
                    AlertDialogs.getInstance().showShortToast(DictionaryManagerActivity.this, "填写名称不可以为空");
                } else {
                    // Names that have rows in the table or that are already in the in-memory
                    // list count. createDictionary writes no row, so both are checked.
                    if (isExitDOMAINNAME(dictionaryName)) {
                        Toast.makeText(getBaseContext(), "字典名已存在，请重新填写", Toast.LENGTH_LONG).show();
                    } else {
                        // 创建字典
                        DoMainNameDic dictionary = createDictionary(dictionaryName);
                        // Only the in-memory list grows here; the table gets rows once items are
                        // added in DictionaryActivity.
                        dictionarys.addDoMainNameDic(dictionary);
                        dicListAdapter.setData(dictionarys.getDictionaryList());
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 判断是否存在字典
     */
    private boolean isExitDOMAINNAME(String dictionaryName) {

        MZLog.MZStabilityLog("");
        for (Object dic : dictionarys.getDictionaryList()) {
            if (dictionaryName.equals(String.valueOf(dic))) {
                return true;
            }
        }
        // 转义单引号，防止名称破坏SQL语句
        String sql = "SELECT *  FROM FL_SYS_BACKUPDICTS  WHERE C_DOMAINNAME='" + dictionaryName.replace("'", "''") + "' limit 1";
        IDataProvider tempDataProvider = DataManager.getInstance().getTempDataProvider();
        RecordSet recordSet = tempDataProvider.rawQuery(sql);
        if (recordSet != null && recordSet.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 创建新字典
     ***/
    private DoMainNameDic createDictionary(String nameValue) {
        //  获取字典对象
        MZLog.MZStabilityLog("");
        // Only builds the object; the caller adds it to the list, and no table row is written.
        return new DoMainNameDic(nameValue);
    }
}
