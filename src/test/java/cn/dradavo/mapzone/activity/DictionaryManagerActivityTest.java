/*
 * Two tests of the dictionary manager, driven through its more menu, its dialogs and the project's
 * data manager. The first creates 林种 with one item and has a duplicate code rejected. It then
 * imports a file of four rows spread over three dictionaries, of which only the two new ones are
 * taken. A clashing name is refused after that. A layer field takes an imported dictionary, and a
 * Latin-named one is kept through a second save. The second test fills a folder with four files
 * and checks that only the chosen file's dictionary is offered. The helpers build dictionary
 * files, open menu entries and look dictionaries up by name.
 */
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
import org.robolectric.shadows.ShadowToast;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A dictionary is created and given an item, others are imported from a file; a field takes one and its items are the form's. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerActivityTest {

    @Test
    public void dictionaryIsCreatedEditedAndImported() throws Exception {
        MainActivity main = LayerProject.open();
        ToolBoxHelper.skipDictionaryManagerActivity(main);
        DictionaryManagerActivity manager = LayerProject.start(main, DictionaryManagerActivity.class);

        // Entry 0 of the more menu opens the dialog that names a new dictionary.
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
        // a code is used once in a dictionary
        ListView tree = items.findViewById(R.id.lv_dictionary_items_dic);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The first row is selected so that the next item is added as its peer, at the same level.
        tree.getChildAt(0).performClick();
        items.findViewById(R.id.btn_add_peer_dictionary).performClick();
        item = ShadowDialog.getLatestDialog();
        ((EditText) item.findViewById(R.id.et_name_value)).setText("用材林");
        ((EditText) item.findViewById(R.id.et_code_value)).setText("1");
        item.findViewById(R.id.dialog_sure).performClick();
        assertEquals("字典code不可以重复", ShadowToast.getTextOfLatestToast());
        // The rejected item is not stored: the dictionary still holds only 防护林.
        assertEquals(1, dictionary("林种").getTreeDictionary(false).size());

        // a file of three dictionaries on the storage (its rows keep their ids, so they are not the project's): the
        // two new ones are imported, the one the project holds already stays as it is
        dictionaries(new File(Environment.getExternalStorageDirectory(), "dicts.zdb"), "(101, 0, '01', '乔木林', 1, 1, 1, 1, '植被'),"
                + " (102, 0, '02', '灌木林', 1, 1, 1, 2, '植被'), (103, 0, 'A', '平地', 1, 1, 1, 1, '地形'), (104, 0, '9', '经济林', 1, 1, 1, 1, '林种')");
        // Entry 1 of the more menu opens the file chooser used for importing.
        more(manager, 1);
        OpenZdbActivity files = LayerProject.start(manager, OpenZdbActivity.class);
        LayerProject.click(files.getWindow().getDecorView(), "dicts.zdb");
        ImportDictionaryActivity importing = LayerProject.start(files, ImportDictionaryActivity.class);
        ListView offered = importing.findViewById(R.id.lv_dictionary_list_import_activity);
        // Three rows are offered, one for each distinct C_DOMAINNAME in the file: 植被 with two
        // items, and 地形 and 林种 with one each.
        assertEquals(3, offered.getAdapter().getCount());
        LayerProject.click(importing.getWindow().getDecorView(), "全选");
        LayerProject.click(importing.getWindow().getDecorView(), "导入");
        // Importing runs until the screen finishes, so the checks wait for that.
        MapProjects.await(importing::isFinishing);
        assertEquals("灌木林", dictionary("植被").getDicItemByCode("02").name);
        assertEquals("平地", dictionary("地形").getDicItemByCode("A").name);
        assertEquals("防护林", dictionary("林种").getDicItemByCode("1").name);
        // 林种 keeps its own item, and the file's code 9 under 林种 was not merged in.
        assertNull(dictionary("林种").getDicItemByCode("9"));
        // and a new dictionary may not take an imported one's name
        more(manager, 0);
        name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.singleline_edittext_et)).setText("植被");
        name.findViewById(R.id.dialog_sure).performClick();
        assertEquals("字典名已存在，请重新填写", ShadowToast.getTextOfLatestToast());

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
        // The field's dictionary is read through the table, as the form reads it, and each item is
        // joined as code-name; the result must be 植被's two file rows, 01 and 02.
        for (DictionaryItem entry : parcels.getFieldDictionary(vegetation).getDictionaryItems()) {
            inForm.add(entry.code + "-" + entry.name);
        }
        assertEquals(Arrays.asList("01-乔木林", "02-灌木林"), inForm);

        // a dictionary named in Latin letters stays the field's when the field is saved again
        more(manager, 0);
        name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.singleline_edittext_et)).setText("Tree");
        name.findViewById(R.id.dialog_sure).performClick();
        // Here the extras differ and open the existing field ZB for editing instead of adding.
        Intent editField = new Intent(main, StructFieldActivity.class).putExtra("openStatus", 2).putExtra("tableName", "XB").putExtra("fieldName", "ZB");
        field = Robolectric.buildActivity(StructFieldActivity.class, editField).setup().get();
        field.findViewById(R.id.templayer_feild_choesedic).performClick();
        choose = (AlertDialog) ShadowDialog.getLatestDialog();
        LayerProject.click(choose.getWindow().getDecorView(), "Tree");
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        field.getMenuView("确定").performClick();
        // A second edit screen is confirmed without a new choice, so the stored dictionary must
        // survive an unchanged save.
        Robolectric.buildActivity(StructFieldActivity.class, editField).setup().get().getMenuView("确定").performClick();
        String where = parcels.getStructInfo().getStructField("ZB").sCodeTableWhere;
        // sCodeTableWhere is checked to name Tree, and the whole string is the failure message.
        assertTrue(where, where.contains("Tree"));
    }

    @Test
    public void theChosenFileOfAFolderOfSeveralIsImported() throws Exception {
        MainActivity main = LayerProject.open();
        ToolBoxHelper.skipDictionaryManagerActivity(main);
        DictionaryManagerActivity manager = LayerProject.start(main, DictionaryManagerActivity.class);
        // a folder of dictionary files: the one chosen is imported, not another of the folder
        File folder = new File(Environment.getExternalStorageDirectory(), "dicts");
        folder.mkdirs();
        // Each of the four files holds one row whose domain name, 字典a to 字典d, tells the files
        // apart.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            dictionaries(new File(folder, name + ".zdb"), "(101, 0, '01', '乔木林', 1, 1, 1, 1, '字典" + name + "')");
        }
        more(manager, 1);
        OpenZdbActivity files = LayerProject.start(manager, OpenZdbActivity.class);
        LayerProject.click(files.getWindow().getDecorView(), "dicts");
        LayerProject.click(files.getWindow().getDecorView(), "b.zdb");
        // the file is readied in the background; the licence check's screen may open before the next one
        MapProjects.await(files::isFinishing);
        Intent next = shadowOf(files).getNextStartedActivity();
        // Intents for the licence screen are skipped until the next queued one, which must be the
        // import screen.
        while (next.getComponent().getClassName().equals(AuthorizationActivity.class.getName())) {
            next = shadowOf(files).getNextStartedActivity();
        }
        ImportDictionaryActivity importing = Robolectric.buildActivity(ImportDictionaryActivity.class, next).setup().get();
        ListView offered = importing.findViewById(R.id.lv_dictionary_list_import_activity);
        assertEquals(1, offered.getAdapter().getCount());
        // Only b.zdb's dictionary is offered; getItem is cast, so the adapter must hold
        // DoMainNameDic objects.
        assertEquals("字典b", ((DoMainNameDic) offered.getAdapter().getItem(0)).getDoMainName());
    }

    /** A dictionary file: its FL_SYS_BACKUPDICTS table with the given rows. */
    private static void dictionaries(File file, String rows) {
        // The file is created if absent; each call makes a new table, so each file must be new.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE FL_SYS_BACKUPDICTS(I_ID INTEGER PRIMARY KEY AUTOINCREMENT, I_PARID BIGINT, C_CODE NVARCHAR(20),"
                + " C_DESCRIBE NVARCHAR(20), I_JB INT, I_ISUSED SMALLINT, I_ISEDIT SMALLINT, I_BH INT, C_DOMAINNAME NVARCHAR(50))");
        // rows is raw SQL spliced after VALUES, so it must be a list of nine-value tuples in the
        // table's column order.
        db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS VALUES " + rows);
        db.close();
    }

    /** An entry of the screen's more menu. */
    private static void more(DictionaryManagerActivity manager, int entry) {
        ((ViewGroup) manager.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        // The first child of the menu bar opens a popup, and its list is that popup's ListView.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_listadapter_popup);
        // The item click is passed a null view, with position and id both set to the entry.
        menu.performItemClick(null, entry, entry);
    }

    private static DoMainNameDic dictionary(String name) {
        // The project's dictionaries are scanned in list order, and the first whose domain name
        // matches is returned.
        for (Object d : DataManager.getInstance().getDictionarys().getDictionaryList()) {
            if (name.equals(((DoMainNameDic) d).getDoMainName())) {
                // its items as stored in the project
                ((DoMainNameDic) d).getTreeDictionary(true);
                return (DoMainNameDic) d;
            }
        }
        // A missing dictionary fails the test, with its name as the message.
        throw new AssertionError(name);
    }
}
