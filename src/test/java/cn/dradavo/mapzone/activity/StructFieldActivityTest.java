/*
 * Robolectric tests of the rules StructFieldActivity applies before it accepts a field for a new
 * layer. The helper open starts the screen with openStatus 3. The helper confirm fills in the
 * name, alias and length and taps the 确定 menu item. A rejected field shows a toast and leaves the
 * screen open. An accepted field is appended to the static CreateLayerActivity.structFields and
 * the screen finishes. Because that list is static, @After empties it so each test starts with no
 * fields.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;

import cn.dradavo.mapzone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The field screen's rules for the fields of a layer being created. */
@RunWith(RobolectricTestRunner.class)
public class StructFieldActivityTest {

    @After
    public void noFieldsLeft() {
        // The second test counts exactly one field in the list, which holds only if earlier tests
        // left nothing behind.
        CreateLayerActivity.structFields.clear();
    }

    @Test
    public void fieldNeedsNameAliasAndNumericLength() {
        StructFieldActivity field = open();
        confirm(field, "", "树种", "10");
        assertEquals("字段名不可以为空", ShadowToast.getTextOfLatestToast());
        confirm(field, "SZ", "", "10");
        assertEquals("字段别名不可以为空", ShadowToast.getTextOfLatestToast());
        // "1O" ends in the letter O, not a zero, so the length is not numeric.
        confirm(field, "SZ", "树种", "1O");
        assertEquals("字段长度只可为数字", ShadowToast.getTextOfLatestToast());
        // None of the three rejected attempts added a field.
        assertTrue(CreateLayerActivity.structFields.isEmpty());
        assertFalse(field.isFinishing());

        confirm(field, "SZ", "树种", "10");
        assertTrue(field.isFinishing());
        StructField added = CreateLayerActivity.structFields.get(0);
        assertEquals(DataTypes.DBFieldType.DB_FIELDTYPE_STRING, added.dbFieldType);
        // "10" is taken as a string field with a maximum length of 10.
        assertEquals(10, added.iMaxLen);
    }

    @Test
    public void namesAndAliasesAreUniqueWhateverTheirCase() {
        StructFieldActivity first = open();
        // a new text field starts at length 150
        assertEquals("150", ((TextView) first.findViewById(R.id.templayer_feildlength)).getText().toString());
        confirm(first, "SZ", "树种", "150");
        // The second screen checks against the field the first one added, through the shared
        // static list.
        StructFieldActivity second = open();
        // "sz" differs from the stored "SZ" only in case and is still refused.
        confirm(second, "sz", "优势树种", "150");
        assertEquals("字段名已存在，请修改后再保存。", ShadowToast.getTextOfLatestToast());
        // The name YSSZ is new, but the alias 树种 repeats the first field's alias, so it is
        // refused.
        confirm(second, "YSSZ", "树种", "150");
        assertEquals("字段别名已存在，请修改后再保存。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CreateLayerActivity.structFields.size());
        assertFalse(second.isFinishing());
    }

    /** The field screen as the create-layer screen opens it. */
    private static StructFieldActivity open() {
        // openStatus 3 is the value the create-layer screen passes when it opens this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StructFieldActivity.class).putExtra("openStatus", 3);
        return Robolectric.buildActivity(StructFieldActivity.class, intent).setup().get();
    }

    private static void confirm(StructFieldActivity field, String name, String alias, String length) {
        ((EditText) field.findViewById(R.id.templayer_feildname)).setText(name);
        ((EditText) field.findViewById(R.id.templayer_feildalias)).setText(alias);
        ((EditText) field.findViewById(R.id.templayer_feildlength)).setText(length);
        // The confirm action is found by its menu title rather than by a view id.
        field.getMenuView("确定").performClick();
    }
}
