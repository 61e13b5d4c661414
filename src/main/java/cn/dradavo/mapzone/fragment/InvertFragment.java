/*
 * Settings screen for three invert colours, all kept in the "MAPZONE_3_SETTING" shared
 * preferences. The screen comes from fragment_invert_preference. Each colour picker shares one
 * change listener, which sends the picked colour to the style preview paired with it.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.ColorPickerPreference;
import cn.dradavo.mapzone.view.InvertStylePreference;

public class InvertFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        // The file name is set before addPreferencesFromResource, so the inflated preferences read
        // and write that file and not the default one.
        preferenceManager.setSharedPreferencesName("MAPZONE_3_SETTING");
        addPreferencesFromResource(R.xml.fragment_invert_preference);
        // These keys must match the XML resource, or the lookup returns null and setting the
        // listener fails.
        ColorPickerPreference invertSetColorI = (ColorPickerPreference) preferenceManager.findPreference("invert_set_color_i");
        ColorPickerPreference invertSetColorEditing = (ColorPickerPreference) preferenceManager.findPreference("invert_set_color_editing");
        ColorPickerPreference invertSetColorMainly = (ColorPickerPreference) preferenceManager.findPreference("invert_set_color_mainly");
        invertSetColorI.setOnPreferenceChangeListener(changeListen);
        invertSetColorEditing.setOnPreferenceChangeListener(changeListen);
        invertSetColorMainly.setOnPreferenceChangeListener(changeListen);
    }

    // 颜色变化时同步更新对应的样式预览
    private Preference.OnPreferenceChangeListener changeListen = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // Each colour key is paired with the style key of the same suffix, for example
            // invert_set_color_i with invert_set_style_i.
            String key = preference.getKey();
            String styleKey = "";
            switch (key) {
                case "invert_set_color_i":
                    styleKey = "invert_set_style_i";
                    break;
                case "invert_set_color_editing":
                    styleKey = "invert_set_style_editing";
                    break;
                case "invert_set_color_mainly":
                    styleKey = "invert_set_style_mainly";
                    break;
            }
            // An unknown key leaves styleKey empty, so no preview is changed.
            if (!TextUtils.isEmpty(styleKey)) {
                InvertStylePreference invertStylePreference = (InvertStylePreference) getPreferenceManager().findPreference(styleKey);
                // The new value is cast to int, which requires the colour picker to pass its
                // colour as an Integer.
                invertStylePreference.setColor((int) o);
            }
            // Returning true lets the preference framework store the new colour.
            return true;
        }
    };
}
