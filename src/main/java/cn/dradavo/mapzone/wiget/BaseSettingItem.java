package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.view.View;

/**
 * An extra item of the settings screen: its title and the view that SettingPreference hosts.
 */
public abstract class BaseSettingItem {
    public String title;

    public abstract View getSettingItemView(Context context);
}
