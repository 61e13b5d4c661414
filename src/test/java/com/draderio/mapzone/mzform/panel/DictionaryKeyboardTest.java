/*
 * Opens the test project and brings up the form on a row flagged by a whole-table check of xb. It
 * then taps the species field that shows 02-杉木 to open the dictionary picker, types on the
 * picker's keyboards, and checks which entries the list still holds. The order of the taps
 * matters. Two digits filter by code, then the letter switch and two letters filter by pinyin
 * initials, then two backspaces clear those letters before a new one goes in.
 */
package com.draderio.mapzone.mzform.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.ui.FormHost;
import com.draderio.mapzone.data.core.TestProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboards of the dictionary picker narrow its list: digits by the start of the code,
 * letters by the first letters of the pinyin of the name.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryKeyboardTest {

    @Test
    public void digitsMatchTheCodeAndLettersThePinyinInitialsOfTheName() {
        TestProject.open(RuntimeEnvironment.getApplication());
        Activity form = FormHost.openFlaggedRow(DataCheckHelper.getInstance().checkSingleTable("xb", "1=1"));
        View root = form.getWindow().getDecorView();
        FormHost.find(root, "02-杉木").performClick();
        // FormHost.idle lets the picker finish filtering before the list is searched, so every tap
        // sequence below ends with it.
        FormHost.idle();
        View list = form.findViewById(R.id.lv_dic_items_tree_dictionary);
        assertNotNull(FormHost.find(list, "01-马尾松"));

        // Tapping 0 then 3 leaves only the code that starts 03.
        form.findViewById(R.id.num0).performClick();
        form.findViewById(R.id.num3).performClick();
        FormHost.idle();
        assertNotNull(FormHost.find(list, "03-樟树"));
        assertNull(FormHost.find(list, "01-马尾松"));
        assertNull(FormHost.find(list, "02-杉木"));

        form.findViewById(R.id.change_to_letter).performClick();
        form.findViewById(R.id.letter_s).performClick();
        form.findViewById(R.id.letter_m).performClick();
        FormHost.idle();
        assertNotNull(FormHost.find(list, "02-杉木"));
        assertNull(FormHost.find(list, "01-马尾松"));
        assertNull(FormHost.find(list, "03-樟树"));

        // The two backspaces undo s and m, so the letter filter holds w alone.
        form.findViewById(R.id.backspace_letter).performClick();
        form.findViewById(R.id.backspace_letter).performClick();
        form.findViewById(R.id.letter_w).performClick();
        FormHost.idle();
        assertNotNull(FormHost.find(list, "01-马尾松"));
        assertNull(FormHost.find(list, "02-杉木"));
    }
}
