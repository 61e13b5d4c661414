/*
 * EditText for a form cell that can show a history icon on its right edge and pass taps on that
 * icon to a listener. Padding, touch width and the icon drawable are static and computed from
 * screen density by the first instance. initHistory stores the history name and listener when
 * history is enabled. After that, showHistoryIcon and refreshHistory add or remove the icon
 * depending on whether TextHistoryManager has records for that name. hasContent tracks whether the
 * icon is currently set, so the drawables are swapped only on a real change.
 */
package com.draderio.mapzone.mzform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.draderio.R;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;

/**
 * 包含历史记录view
 */
public class CellEditText extends EditText {

    /**
     * Key into TextHistoryManager; it stays null unless initHistory was called with history
     * enabled and a non-empty name.
     */
    private String historyName;
    /** 绘图区域左padding */
    private static int paddingLeft = -1;
    /** 绘图区域右padding */
    private static int paddingRight = -1;
    /** 右侧图标的灵敏范围 */
    private static int touchWidth = -1;

    /** EditText的状态 */
    private UniCell.UniCellYNState state = UniCell.UniCellYNState.CellYNStateA;
    /** 是否显示历史记录按钮 */
    private boolean isShowHistory = false;
    /** 缓存右侧图标信息 */
    private static Drawable drawableRight;
    /** EditText框的内容是否有历史记录 */
    private boolean hasContent = false;
    /** 点击历史记录的事件 */
    private View.OnClickListener historyListen;

    public CellEditText(Context context) {
        super(context);
        // -1 marks the static sizes as not yet computed; with density 2.0 this gives 12 px
        // paddings and a 48 px touch zone, shared by every later instance.
        if (paddingLeft == -1) {
            float density = getResources().getDisplayMetrics().density;
            paddingLeft = (int) (6 * density);
            paddingRight = (int) (6 * density);
            touchWidth = (int) (24 * density);
            this.drawableRight = getDrawableRight();
        }
        setPadding(paddingLeft, 0, paddingRight, 0);
    }

    public void setShowHistory(boolean showHistory) {
        isShowHistory = showHistory;
    }

    private Drawable getDrawableRight() {
        // Builds the icon once and caches it in the static field, so all instances reuse the same
        // Drawable, with 12 dp square bounds.
        if (drawableRight == null) {
            float dp         = getResources().getDisplayMetrics().density;
            float iconSize   = dp * 12;
            float arcSize    = dp * 8;
            Bitmap bitmap    = BitmapFactory.decodeResource(getResources(), R.drawable.ic_history_icon);

            HistoryDrawable stroke = new HistoryDrawable(bitmap, 0, dp * 14 / 2, (int) arcSize);
            stroke.setBounds(0, 0, (int) iconSize, (int) iconSize);

            drawableRight = stroke;
        }
        return drawableRight;
    }

    /**
     * 初始化编辑框的基础数据
     * 传递历史记录名和点击历史记录的事件，并显示历史记录
     * @param historyName 历史记录的名
     * @param historyListen 历史记录的点击事件
     */
    public void initHistory(String historyName, View.OnClickListener historyListen) {
        // setShowHistory(true) must be called before this, or the name and listener are not stored
        // and no icon appears.
        if (this.isShowHistory && !TextUtils.isEmpty(historyName)){
            this.historyName    = historyName;
            this.historyListen = historyListen;
            showHistoryIcon();
        }
    }

    /**
     * 自定义编辑框被点击后的事件
     * 当历史记录图标被点击后，激活原来的点击事件
     * @param event 取得EditView的x坐标，与此区域向比较
     * @return 是否进行原来的点击事件操作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;

        // Index 2 of getCompoundDrawables is the right drawable. Only an ACTION_UP whose x falls
        // in the last touchWidth pixels calls the history listener, and that event never reaches
        // EditText; other events, including an ACTION_DOWN in that zone, get normal handling.
        if (this.isShowHistory && getCompoundDrawables()[2] != null && event.getX() > getWidth() - touchWidth
                && event.getAction() == MotionEvent.ACTION_UP) {
            this.historyListen.onClick(this);
        } else {
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setState(UniCell.UniCellYNState state) {
		this.state = state;
	}

    /** 显示历史记录 */
    public void showHistory() {
        showHistoryIcon();
    }

    public void showHistoryIcon() {
        // Only adds the icon; unlike refreshHistory it never removes the icon when the history
        // becomes empty.
        if (this.isShowHistory && !this.hasContent
                && TextHistoryManager.getInstance().hasHistory(this.historyName)) {
            this.hasContent = true;
            setCompoundDrawables(null, null, getDrawableRight(), null);
        }
    }

    public void refreshHistory() {
        if (this.isShowHistory) {
            // Re-checks the history and toggles the icon in either direction, changing the
            // drawables only when hasContent flips.
            if (TextHistoryManager.getInstance().hasHistory(this.historyName)) {
                // 没有内容，显示历史记录图标
                if (!this.hasContent) {
                    this.hasContent = true;
                    setCompoundDrawables(null, null, getDrawableRight(), null);
                }

            } else {
                // 有内容，隐藏历史记录图标
                if (this.hasContent) {
                    this.hasContent = false;
                    setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }
}
