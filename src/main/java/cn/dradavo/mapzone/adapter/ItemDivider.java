package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A thin line between the items of a list.
 */
public class ItemDivider extends DividerItemDecoration {

    public ItemDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
