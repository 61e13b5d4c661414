/*
 * Shows one video attachment as a thumbnail, a centered play icon and a duration label drawn with
 * an outline. setData rebuilds the children in a fixed order (thumbnail, play button, duration
 * text, then the outline copy of the text) and starts loading the thumbnail through the shared
 * ImageFetcher. onLayout positions the first three children by index, and the duration label's own
 * onLayout places the outline copy on exactly the same bounds.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;

/**
 * 视频预览的ItemView
 */

public class VideoItemView extends RelativeLayout {

    /**
     * 视频时长文字的高度
     */
    private int textViewSize = getResources().getDimensionPixelSize(R.dimen.size20dp);
    /**
     * Pixel size used both for the label's text and for placing it: the label's top is two text
     * heights above the bottom edge.
     */
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_normal);
    private int playBtnSize = getResources().getDimensionPixelSize(R.dimen.size60dp);

    public VideoItemView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The children are read by index, so this relies on setData having added them in the order
        // thumbnail, play button, label; it fails if layout runs before setData.
        int width = r - l;
        int height = b - t;
        View view;

        int markX = 0;
        int markY = 0;
        view = getChildAt(0);
        view.layout(markX, markY, width, height);

        view = getChildAt(1);
        // Centers the button. Example: a 270 px cell with a 180 px button gives a 45 px offset on
        // each axis.
        markX = (width - playBtnSize) / 2;
        markY = (height - playBtnSize) / 2;
        view.layout(markX, markY, markX + playBtnSize, markY + playBtnSize);

        view = getChildAt(2);
        markX = 0;
        // Example: height 270 and textSize 42 give a label spanning from 186 to 270; the right
        // edge is inset by textSize / 2 (21 px on a 270 wide cell, right at 249). These bounds
        // override the textViewSize height requested in the layout params.
        markY = height - (textSize * 2);
        view.layout(markX, markY, width - (textSize / 2), height);
    }

    public void setData(VideoBean videoBean, ImageFetcher mImageFetcher) {
        removeAllViews();
        {
            // 先添加视频缩列图
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            StrokeTextView strokeTextView = new StrokeTextView(getContext());
            // Duration is 0 until ImageFetcher reads it from the video file during thumbnail
            // decoding, so the text view is attached as the thumbnail's tag instead of being
            // filled now.
            if (videoBean.getDuration() == 0) {
                // 把当前的strokeTextView用Flag带到View里面
                imageView.setTag(strokeTextView);
            } else {
                strokeTextView.setText(videoBean.getDurationDescribe());
            }
            mImageFetcher.loadImage(videoBean, imageView);
            addView(imageView, lp);

            // 给视频缩列图上盖上一个播放按钮
            lp = new RelativeLayout.LayoutParams(playBtnSize, playBtnSize);
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_play);
            addView(imageView, lp);

            // 把时长文本添加
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, textViewSize);
            strokeTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            strokeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            strokeTextView.setTextColor(Color.BLACK);
            addView(strokeTextView, lp);
            // The outline copy is added after the label, so it is drawn over it; it is not
            // positioned by this view's onLayout but by StrokeTextView.onLayout.
            addView(strokeTextView.getOutlineTextView());
        }
    }

    /**
     * 带描边效果的TextView，描边由另一个同步文字、位置和字号的TextView绘制
     */
    public class StrokeTextView extends TextView {

        /**
         * Starts as null because TextView's constructor calls setText before this class's
         * constructor body runs; that is why setText checks for null.
         */
        private TextView outlineTextView = null;

        public StrokeTextView(Context context) {
            super(context);
            outlineTextView = new TextView(context);
            outlineTextView.setBackgroundColor(Color.TRANSPARENT);
            init();
        }

        public void init() {
            // The outline view draws only the stroke of each glyph, 1 px wide, in a light color,
            // over the black fill of this view.
            TextPaint tp1 = outlineTextView.getPaint();
            tp1.setStrokeWidth(1); // This the the width of the outline.
            tp1.setStyle(Paint.Style.STROKE);
            tp1.setAntiAlias(true);
            outlineTextView.setTextColor(Color.parseColor("#F0F8FF")); // This is the outline color
        }

        public TextView getOutlineTextView() {
            return outlineTextView;
        }


        public void setLayoutParams(ViewGroup.LayoutParams parms) {
            super.setLayoutParams(parms);
            // Both views get the same params object, so they request the same size.
            outlineTextView.setLayoutParams(parms);
        }

        public void setText(CharSequence text, TextView.BufferType type) {
            super.setText(text, type);
            if (outlineTextView != null) outlineTextView.setText(getText());
        }


        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The outline gets the same parent-relative bounds, which works because both views are
            // added to the same parent.
            outlineTextView.layout(left, top, right, bottom);
        }

        public void setGravity(int gravity){
            super.setGravity(gravity);
            // Copies the resolved gravity so the stroke lines up with the fill text.
            outlineTextView.setGravity(getGravity());
        }

        public void setTextSize(float size){
            super.setTextSize(size);
            // Copies the resolved pixel size from getTextSize to the outline's paint, so both draw
            // at the same size whatever unit the caller used.
            outlineTextView.getPaint().setTextSize(getTextSize());
        }

        public void setTextSize(int unit, float size){
            super.setTextSize(unit, size);
            // Same sync for the unit-based overload, which VideoItemView calls with pixel units.
            outlineTextView.getPaint().setTextSize(getTextSize());
        }
    }
}
