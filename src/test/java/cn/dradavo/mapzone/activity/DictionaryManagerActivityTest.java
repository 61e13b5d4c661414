package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a dictionary is created and given an item, others are imported from a file and offered in a form. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerActivityTest {

    @Test
    public void dictionaryIsCreatedEditedAndImported() throws Exception {
        MainActivity main = LayerProject.open();
        ToolBoxHelper.skipDictionaryManagerActivity(main);
        DictionaryManagerActivity manager = LayerProject.start(main, DictionaryManagerActivity.class);

        more(manager, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.singleline_edittext_et)).setText("林种");
        name.findViewById(R.id.dialog_sure).performClick();
        LayerProject.click(manager.getWindow().getDecorView(), "林种");
        DictionaryActivity items = LayerProject.start(manager, DictionaryActivity.class);
        items.findViewById(R.id.btn_add_child_dictionary).performClick();
        Dialog item = ShadowDialog.getLatestDialog();
        ((EditText) item.findViewById(R.id.et_name_value)).setText("防护林");
        ((EditText) item.findViewById(R.id.et_code_value)).setText("1");
        item.findViewById(R.id.dialog_sure).performClick();
        DoMainNameDic forest = dictionary("林种");
        assertEquals("防护林", forest.getDicItemByCode("1").name);

        // a file of two dictionaries on the storage (its rows keep their ids, so they are not the project's), both imported
        File file = new File(Environment.getExternalStorageDirectory(), "dicts.zdb");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE FL_SYS_BACKUPDICTS(I_ID INTEGER PRIMARY KEY AUTOINCREMENT, I_PARID BIGINT, C_CODE NVARCHAR(20),"
                + " C_DESCRIBE NVARCHAR(20), I_JB INT, I_ISUSED SMALLINT, I_ISEDIT SMALLINT, I_BH INT, C_DOMAINNAME NVARCHAR(50))");
        db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS VALUES (101, 0, '01', '乔木林', 1, 1, 1, 1, '植被'), (102, 0, '02', '灌木林', 1, 1, 1, 2, '植被'),"
                + " (103, 0, 'A', '平地', 1, 1, 1, 1, '地形')");
        db.close();
        more(manager, 1);
        OpenZdbActivity files = LayerProject.start(manager, OpenZdbActivity.class);
        LayerProject.click(files.getWindow().getDecorView(), "dicts.zdb");
        ImportDictionaryActivity importing = LayerProject.start(files, ImportDictionaryActivity.class);
        ListView offered = importing.findViewById(R.id.lv_dictionary_list_import_activity);
        assertEquals(2, offered.getAdapter().getCount());
        LayerProject.click(importing.getWindow().getDecorView(), "全选");
        LayerProject.click(importing.getWindow().getDecorView(), "导入");
        MapProjects.await(importing::isFinishing);
        assertEquals("灌木林", dictionary("植被").getDicItemByCode("02").name);
        assertEquals("平地", dictionary("地形").getDicItemByCode("A").name);
        assertEquals("防护林", dictionary("林种").getDicItemByCode("1").name);

        // a field of the layer takes an imported dictionary, whose items its form then offers
        Intent addField = new Intent(main, StructFieldActivity.class).putExtra("openStatus", 1).putExtra("tableName", "XB");
        StructFieldActivity field = Robolectric.buildActivity(StructFieldActivity.class, addField).setup().get();
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText("ZB");
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText("植被");
        ((CheckBox) field.findViewById(R.id.templayer_usedictionary)).setChecked(true);
        field.findViewById(R.id.templayer_feild_choesedic).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        LayerProject.click(choose.getWindow().getDecorView(), "植被");
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        field.getMenuView("确定").performClick();
        Table parcels = DataManager.getInstance().getTable("XB");
        StructField vegetation = parcels.getStructInfo().getStructField("ZB");
        assertTrue(vegetation.hasDictionary());
        List<String> inForm = new ArrayList<>();
        for (DictionaryItem entry : parcels.getFieldDictionary(vegetation).getDictionaryItems()) {
            inForm.add(entry.code + "-" + entry.name);
        }
        assertEquals(Arrays.asList("01-乔木林", "02-灌木林"), inForm);
    }

    /** An entry of the screen's more menu. */
    private static void more(DictionaryManagerActivity manager, int entry) {
        ((ViewGroup) manager.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_listadapter_popup);
        menu.performItemClick(null, entry, entry);
    }

    private static DoMainNameDic dictionary(String name) {
        for (Object d : DataManager.getInstance().getDictionarys().getDictionaryList()) {
            if (name.equals(((DoMainNameDic) d).getDoMainName())) {
                // its items as stored in the project
                ((DoMainNameDic) d).getTreeDictionary(true);
                return (DoMainNameDic) d;
            }
        }
        throw new AssertionError(name);
    }
}
