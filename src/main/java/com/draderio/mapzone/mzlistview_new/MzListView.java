/*
 * A vertical container that stacks a title bar, a one-line divider and a SlideListView, and drives
 * them through an MzEditAdapter. The constructor casts its context to Activity, sets the window to
 * pan for the soft keyboard, and gives the list bottom padding equal to the input panel height
 * plus an offset, so the last rows can scroll above the panel. The edit flow records the focused
 * cell in setCurrentEditView; when the panel size changes, makeValueCellVisible scrolls either an
 * outer ScrollView or the list until that cell's bottom edge is above the keyboard. Data and
 * refresh calls are passed through to the adapter, so setAdapter must be called before them.
 */
package com.draderio.mapzone.mzlistview_new;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.swipelistview.SlideListView;

public class MzListView extends LinearLayout implements IListView {

    private MzEditAdapter adapter;
    private SlideListView listView;
    private float density;
    private int screenHeight;
    private int offset;
    private boolean isCustomScrollView;
    private ScrollView scrollView;
    private IListViewListen listViewListen;
    private Cell focusCelll;
    private boolean isShowTitle;
    private View splitLine;
    private int titleSplitLineColor;
    private LinearLayout titleBar;
    /**
     * Reads the column index that MzListAdapter.createTitleView stores as each title's tag, and
     * forwards the click only if a listener is set; setTitleListen replaces this default.
     */
    private View.OnClickListener titleListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listViewListen != null) {
                int column = (int) v.getTag();
                listViewListen.onClickTitle(v, column);
            }
        }
    };

    public MzListView(Context context) {
        this(context, null);
    }

    public MzListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initData must run before initView, since it sets the density, offset and divider color
        // that initView and createListView read.
        initData(context);
        initView(context);

    }

    public void setSplitLine(View splitLine) {
        this.splitLine = splitLine;
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public void setTitleSplitLineColor(int titleSplitLineColor) {
        this.titleSplitLineColor = titleSplitLineColor;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTitleListen(View.OnClickListener titleListen) {
        this.titleListen = titleListen;
    }

    //构造界面
    private void initParam(Activity context) {
        //设置容器的背景颜色和方向
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);

        //容器可以获取焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        Activity activity = context;
        // The context must be an Activity; panning keeps the focused field visible instead of
        // resizing the window.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    //初始化数据
    private void initData(Context context) {
        initParam((Activity) context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        screenHeight = dm.heightPixels;
        // Ten density-scaled pixels of extra space between an edited cell and the top of the
        // keyboard.
        offset = (int) (density * 10);
        titleSplitLineColor = 0xFFDDDDDD;
        isCustomScrollView = false;
        isShowTitle = true;

        //容器监听返回键
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On release of the back key, an open input panel is closed and the event
                // consumed; otherwise back is handled normally.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    IBasePanel panel = InputTemplate.getCurrentPanel();
                    if (panel != null) {//关闭键盘
                        panel.close();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setListViewListen(IListViewListen listViewListen) {
        this.listViewListen = listViewListen;
        // The listener is passed on right away when an adapter exists, and setAdapter passes it
        // later otherwise, so either call order works.
        if (adapter != null) {
            adapter.setListViewListen(listViewListen);
        }
    }

    private void initView(Context context) {
        //初始化标题栏
        titleBar = new LinearLayout(context);
        LinearLayout.LayoutParams itemParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleBar, itemParam);

        //初始化标题分割线
        splitLine = new View(context);
        splitLine.setBackgroundColor(titleSplitLineColor);
        int titleLineHeight = (int) (1 * density);
        LinearLayout.LayoutParams lineParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleLineHeight);
        addView(splitLine, lineParam);

        //初始化 ListView
        LinearLayout.LayoutParams listParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // The list takes all the height left after the title bar and the divider.
        listParam.weight = 1;
        listView = createListView(context);
        addView(listView, listParam);
    }

    public void setAdapter(MzEditAdapter adapter) {
        this.adapter = adapter;
        // The adapter is linked back to this view before it is attached, then given the current
        // listener, which may still be null.
        adapter.setListView(this);
        listView.setAdapter(adapter);
        this.adapter.setListViewListen(listViewListen);
    }

    @NonNull
    private SlideListView createListView(Context context) {
        SlideListView listView;
        int splitLineHeight = (int) Math.ceil(1 * density);

        listView = new SlideListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.uni_panel_view_bg)));
        listView.setDividerHeight(splitLineHeight);

        setCustomScrollView(listView, isCustomScrollView);
        return listView;
    }

    private void setCustomScrollView(SlideListView listView, boolean isCustomScrollView) {
        // With the default false, the bottom padding uses the 10dp offset set in initData, because
        // this runs during construction; later setOffset calls only affect makeValueCellVisible.
        // clipToPadding false lets rows draw into that padding while scrolling.
        if (isCustomScrollView) {//listview 自适应
            listView.setWrapContent(true);
        } else {
            int height = offset + BasePanelFragment.getDefaultHeight((Activity) getContext());
            listView.setPadding(0, 0, 0, height);
            listView.setClipToPadding(false);
        }
    }

    private void setCustomScrollView(boolean isCustomScrollView) {
        setCustomScrollView(listView, isCustomScrollView);
    }

    //刷新数据重绘界面
    public void refreshAll() {
        //刷新 Title
        refreshTitle();

        //刷新 ListView
        if (adapter != null) {
            adapter.refreshAll();
        }
    }

    private void refreshTitle() {
        //重绘标题栏
        setTitleVisible(isShowTitle ? VISIBLE : GONE);
        if (isShowTitle && adapter != null) {
            adapter.initTitleBar(titleBar, titleListen);
        }
    }

    private void setTitleVisible(int visible) {
        titleBar.setVisibility(visible);
        splitLine.setVisibility(visible);
        if (adapter == null) {
            return;
        }
        // Once an adapter exists, the divider takes the adapter's split line width and color in
        // place of the 1dp default.
        int height = adapter.getSplitLineWidth();
        splitLine.getLayoutParams().height = height;
        splitLine.setBackgroundColor(adapter.getSplitLineColor());
    }

    @Override
    public void clearFocusView() {
    }

    //设置当前显示的tv
    @Override
    public void setCurrentEditView(TextView v, Cell cell) {
        // The focused cell is kept so that onPanelSizeChange knows which view to bring into sight.
        adapter.setFocusCell((EditCell) cell);
        focusCelll = cell;
        adapter.updateCellViewStyle(v, cell);
    }

    //界面大小或键盘大小 改变
    @Override
    public void onPanelSizeChange(int width, int height) {
        // getCellView returns null when the focused row is not currently bound, in which case
        // nothing scrolls.
        View view = adapter.getCellView(focusCelll);
        if (view != null) {
            makeValueCellVisible((TextView) view, height);
        }
    }

    @Override
    public TextView getCellView(Cell cell) {
        return (TextView) adapter.getCellView(cell);
    }

    @Override
    public void setData(Cell cell, String value) {
        adapter.setData(cell, value);
    }

    @Override
    public void refresh(Cell cell) {
        adapter.refresh(cell);
    }

    @Override
    public String getData(Cell cell) {
        return adapter.getData(cell);
    }

    @Override
    public void onWidthChange(int width) {
        // Requires the view to already have layout params, which it gets once added to a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }

    @Override
    public void onEditNextCell(EditCell nextCell) {

    }

    @Override
    public void onCellValueChange(EditCell cell) {
        adapter.updateCellViewData(cell);
    }

    public void makeValueCellVisible(TextView valueCellView, int softHeight) {
        if (valueCellView == null) {
            return;
        }

        //计算fromSize
        int fromSize, toSize;
        // toSize is the lowest screen y still above the keyboard and offset; fromSize is the
        // cell's bottom edge on screen. For example, a 1920px screen, an 800px keyboard and a 20px
        // offset give 1100; a cell at y 1050 with height 96 reaches 1146, so the view scrolls by
        // 46px.
        toSize = screenHeight - softHeight - offset;

        int[] outLocation = new int[2];
        valueCellView.getLocationOnScreen(outLocation);
        fromSize = outLocation[1] + (valueCellView.getBottom() - valueCellView.getTop());

        //偏移
        if (fromSize > toSize) {
            if (scrollView != null) {
                scrollView.scrollBy(0, fromSize - toSize);
            } else {
                scrollOffsetPix(fromSize - toSize);
            }
        }
    }

    /**
     * Converts pixels into whole rows and rounds up: 46px with a 96px row height gives ceil(0.48)
     * = 1, so the row after the first visible one is moved to the top. The local offset here is a
     * row count and shadows the pixel field.
     */
    public void scrollOffsetPix(double i) {
        double itemHeight = adapter.getItemHeight();
        int offset = (int) Math.ceil(i / itemHeight);
        int index = listView.getFirstVisiblePosition() + offset;
        listView.setSelectionFromTop(index, 0);
    }
}
