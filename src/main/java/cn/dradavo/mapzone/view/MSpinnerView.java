/*
 * Turns a TextView into a spinner-like control that opens a PopupWindow with a list above itself
 * when tapped, and closes it on the next tap. The popup and its ListView are created in
 * onFinishInflate, so setAdapter and setOnItemSelectListener depend on the view having been
 * inflated from a layout first. The popup height comes from the list's measured height, or from
 * adding up the row heights when the list has not been measured yet.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class MSpinnerView extends TextView {
    /**
     * popWindow容器
     */
    private LinearLayout container;
    private ListView spinner_listview;
    /**
     * popWindow视图
     */
    private PopupWindow mDropView;
    private Context context;
    private ArrayAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MSpinnerView(Context context) {
        this(context, null);
    }

    public MSpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The context is kept so onFinishInflate can get a LayoutInflater.
     */
    public MSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(context);
        container = (LinearLayout) inflater.inflate(
                R.layout.spinner_content, null);
        spinner_listview = (ListView) container
                .findViewById(R.id.spinner_listview);
        // The width is a fixed 200 pixels, not scaled by density; the height wraps the list.
        mDropView = new PopupWindow(container, 200,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The background, together with the focusable and outside-touchable flags, lets a touch
        // outside the popup close it.
        mDropView.setBackgroundDrawable(new BitmapDrawable());
        mDropView.setFocusable(true);
        mDropView.setOutsideTouchable(true);
        mDropView.setOutsideTouchable(true);
        mDropView.setTouchable(true);

        // Tapping empty space in the container closes the popup.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissPop();
            }
        });

        // Each tap on the text toggles the popup between shown and hidden.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDropView.isShowing()) {
                    dimissPop();
                } else {
                    showPop(v);
                }
            }
        });
    }

    // 给文本框赋值
    public void setHint(String s) {
        // The value goes into the visible text, centred at 16sp, not into the TextView hint.
        setText(s);
        setGravity(Gravity.CENTER);
        setTextSize(16);
    }

    //从文本框拿到文本
    @Override
    public String getHint() {
        // Returns the current visible text, so it reflects any setText call made after setHint.
        return getText().toString();
    }

    //给popWindow的listview设置适配器
    public void setAdapter(ArrayAdapter adapter) {
        // A null adapter is ignored and the previous one stays bound.
        if (adapter != null) {
            this.adapter = adapter;
            spinner_listview.setAdapter(this.adapter);
        }
    }

    //监听item的点击事件
    public void setOnItemSelectListener(AdapterView.OnItemClickListener listiner) {
        // A null listener is ignored; the popup is not dismissed on an item click unless the
        // listener calls dimissPop.
        if (listiner != null) {
            this.onItemClickListener = listiner;
            spinner_listview.setOnItemClickListener(listiner);
        }
    }

    private void showPop(View v) {
        int [] location = new int[2];
        v.getLocationOnScreen(location);
        int  height =  getPopuWindowHeigt();
        // Placing the popup at the anchor's screen top minus the list height puts it directly
        // above the anchor.
        mDropView.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - height);
        mDropView.update();

    }
    private int getPopuWindowHeigt() {
        int height = spinner_listview.getMeasuredHeight();
        // Before the first layout pass the measured height is 0, so the height is computed from
        // the adapter's rows instead.
        if(height <= 0) {
            height = setListViewHeight(spinner_listview);
        }
        return height;
    }

    /**
     * Adds the height of each row, measured with no constraints, and the dividers between rows,
     * then writes the total into the list's layout params. For example, 4 rows of 48px with a 1px
     * divider give 192 + 3 = 195. A missing adapter returns 0.
     */
    public int setListViewHeight(ListView listView) {
        int totalHeight = 0;
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        // listAdapter.getCount()返回数据项的数目
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) uses UNSPECIFIED in both directions, so each row reports its natural
            // size.
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight() * ( len - 1);//加上分割线高度
        params.height = totalHeight + dividerHeight;
        listView.setLayoutParams(params);
        return params.height;
    }

    public void dimissPop() {
        if (mDropView.isShowing()) {
            mDropView.dismiss();
        }
    }
}
