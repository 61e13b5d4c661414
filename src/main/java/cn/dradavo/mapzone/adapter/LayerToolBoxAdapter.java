/*
 * Builds the shortcut toolbox grid or list: each ShortcutToolBoxBean becomes a
 * TextIconFilterColorButton showing its mode, image and name. The row height and text size come
 * from dimension resources read once in the constructor. All buttons share one click listener set
 * from outside.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.wiget.TextIconFilterColorButton;

import java.util.ArrayList;

public class LayerToolBoxAdapter extends BaseAdapter {
    private View.OnClickListener itemOnClickListener;
    private LayoutInflater inflater;
    private ArrayList<ShortcutToolBoxBean> data;
    private int itemMinHeight;
    private int textSize;


    public LayerToolBoxAdapter(Context context, ArrayList<ShortcutToolBoxBean> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        // Both sizes are pixel values read once, so the text size is later applied with
        // COMPLEX_UNIT_PX to avoid scaling it again.
        itemMinHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_normal);
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ShortcutToolBoxBean getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextIconFilterColorButton taView;
        // Only a newly inflated button gets its min height, text size and centering; a recycled
        // button already has them.
        if (convertView == null) {
            taView = (TextIconFilterColorButton) inflater.inflate(R.layout.shorcut_secondaryfunction_item, null);
            taView.setMinHeight(itemMinHeight);
            taView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            taView.setGravity(Gravity.CENTER);
        } else {
            taView = (TextIconFilterColorButton) convertView;
        }
        // Orientation, content and listener are set on every bind, so a recycled button shows the
        // bean at its new position.
        taView.setOrientation(LinearLayout.VERTICAL);
        ShortcutToolBoxBean boxBean = data.get(position);
        taView.initView(true, boxBean.getMode(), boxBean.getImg(), boxBean.getName());
        taView.setOnClickListener(itemOnClickListener);
        return taView;
    }

    /**
     * getView attaches whatever listener is current at bind time, so rows already bound keep the
     * earlier one until they are rebound.
     */
    public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }
}
