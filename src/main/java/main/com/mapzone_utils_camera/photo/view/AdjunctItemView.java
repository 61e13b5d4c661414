/*
 * Lays out one row group of attachment thumbnails as a fixed-column grid inside a list. setData
 * stores the group's attachments, click listener and fetcher and marks the content as changed; the
 * next layout pass then rebuilds the child views and positions them. Each item gets an ImageView
 * for a photo or a VideoItemView for a video, tagged with its position for the shared click
 * listener. If file names are enabled, each item is followed by a TextView, and the children are
 * laid out in image/text pairs.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import java.util.ArrayList;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;

/**
 * 根据列数显示每一行
 */

public class AdjunctItemView extends ViewGroup {
    /**
     * Read once per instance, so a column setting changed later only affects newly created views.
     */
    private final int DEFAULT_COLUMNS = AdjunctListSetting.getAdjucntListColumns();
    private int groupId;
    /**
     * Added to the item's position within the group to form ItemInfo.indexOfAllData, which is the
     * item's index across all groups.
     */
    private int groupFirstIndex;        // 用于标记附件在列表中实际的Index，点击后能明确知道下一个附件是什么
    private ArrayList<AbstractAdjunct> data;
    private int itemSpace;
    private OnClickListener clickListener;
    /**
     * Set by setData and cleared after layout, so children are rebuilt only on a new data set or a
     * size change, not on every layout pass.
     */
    private boolean contentChanaged;
    private ImageFetcher mImageFetcher;

    public AdjunctItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpace = context.getResources().getDimensionPixelOffset(R.dimen.photo_item_space);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // initView uses mImageFetcher, so setData must be called before the first layout pass that
        // rebuilds the children.
        if (changed || contentChanaged) {
            initView(Math.abs(r - l));
            if (AdjunctListSetting.isAdjunctListShowName()) {
                onLayoutWithFileName(Math.abs(r - l));
            } else {
                onLayoutWithoutFileName(Math.abs(r - l));
            }
            contentChanaged = false;
        }
    }

    /**
     * 定位函数，给每个控件布局
     *
     * @param width View的宽度
     */
    private void onLayoutWithFileName(int width) {
        int count = getChildCount();
        // Children sit in pairs, so i / 2 is the item index; even children are thumbnails, odd
        // children are the name label placed below them. For item index k, row = k / columns, and
        // each row is childViewSize + textHeight tall. The thumbnail spans from row*itemHeight +
        // itemSpace down to row*itemHeight + childViewSize, and the label spans from there +
        // itemSpace down to the bottom of the row.
        int childViewSize = width / DEFAULT_COLUMNS;
        int spaceHeight = itemSpace;
        int itemHeight = childViewSize + PhotoListAdapter.textHeight;

        for (int i = 0; i < count; i++) {
            int index = i / 2;
            if (i % 2 == 0) {
                View child = getChildAt(i);
                // The last column gets no right gap, so the row fills the full width.
                int _width = index % DEFAULT_COLUMNS == DEFAULT_COLUMNS - 1 ? 0 : itemSpace;
                int _height = index / DEFAULT_COLUMNS;
                child.layout(childViewSize * (index % DEFAULT_COLUMNS), itemHeight * _height + spaceHeight,
                        childViewSize * (index % DEFAULT_COLUMNS + 1) - _width,
                        itemHeight * _height + childViewSize);
            } else {
                View child = getChildAt(i);
                int _width = index % DEFAULT_COLUMNS == DEFAULT_COLUMNS - 1 ? 0 : itemSpace;
                int _height = index / DEFAULT_COLUMNS;
                child.layout(childViewSize * (index % DEFAULT_COLUMNS), itemHeight * _height + childViewSize + spaceHeight,
                        childViewSize * (index % DEFAULT_COLUMNS + 1) - _width,
                        itemHeight * _height + childViewSize + + PhotoListAdapter.textHeight);
            }
        }
    }

    /**
     * 定位函数，给每个控件布局，不需要显示名称的列表
     *
     * @param width View的宽度
     */
    private void onLayoutWithoutFileName(int width) {
        // 获取子View的个数
        int count = getChildCount();
        // Example: width 1080 with 4 columns gives 270 px cells; with itemSpace 8, child 5 (column
        // 1, row 1) is laid out at left 270, top 278, right 532, bottom 540. Each row starts
        // itemSpace below its cell top, and every column except the last leaves itemSpace on its
        // right.
        int childViewSize = width / DEFAULT_COLUMNS;
        int spaceHeight = itemSpace;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int _width = i % DEFAULT_COLUMNS == DEFAULT_COLUMNS - 1 ? 0 : itemSpace;
            int _height = i / DEFAULT_COLUMNS;
            child.layout(childViewSize * (i % DEFAULT_COLUMNS), childViewSize * _height + spaceHeight,
                    childViewSize * (i % DEFAULT_COLUMNS + 1) - _width,
                    childViewSize * _height + childViewSize);
        }
    }

    public void setData(int groupId, int groupFirstIndex, ArrayList<AbstractAdjunct> data,
                        OnClickListener clickListener, ImageFetcher mImageFetcher) {
        // Only flags the change; the views are rebuilt on the next onLayout.
        contentChanaged = true;
        this.groupId = groupId;
        this.groupFirstIndex = groupFirstIndex;
        this.data = data;
        this.clickListener = clickListener;
        this.mImageFetcher = mImageFetcher;
    }

    /**
     * 给View添加布局
     *
     * @param viewWidth View的宽度
     */
    private void initView(int viewWidth) {
        // All children are recreated on each rebuild, which discards any earlier views and their
        // pending image requests.
        removeAllViews();

        // 把图片宽度放到ImageFetcher里去
        mImageFetcher.setImageSize(viewWidth / DEFAULT_COLUMNS);

        if (data != null) {
            View convertView = null;
            int size = data.size();
            // 遍历集合中的所有元素
            for (int i = 0; i < size; i++) {
                try {
                    AbstractAdjunct abstractAdjunct = data.get(i);
                    // 根据Object的类来区分图片和视频
                    if (abstractAdjunct instanceof VideoBean) {
                        convertView = getVideoView((VideoBean) abstractAdjunct, mImageFetcher);
                    } else if (abstractAdjunct instanceof ImagePicBean) {
                        convertView = getImagePicView((ImagePicBean) abstractAdjunct, mImageFetcher);
                    }
                    if (convertView != null) {
                        // The tag lets the single shared click listener tell which item in which
                        // group was tapped, without a listener per item.
                        PhotoListAdapter.ItemInfo itemInfo = new PhotoListAdapter.ItemInfo();
                        itemInfo.groupId = groupId;
                        itemInfo.index = i;
                        itemInfo.indexOfAllData = groupFirstIndex + i;
                        convertView.setTag(itemInfo);
                        convertView.setOnClickListener(clickListener);
                        addView(convertView);
                    }
                    if (AdjunctListSetting.isAdjunctListShowName()) {
                        TextView textView = new TextView(getContext());
                        textView.setText(abstractAdjunct.getFileName());
                        // Added right after its thumbnail so that onLayoutWithFileName can pair
                        // children by even and odd index.
                        addView(textView);
                        textView.setGravity(Gravity.CENTER);
                        // 当名称显示时，有2行显示不全的备份
                        textView.setLines(2);
                    }
                } catch (Exception e) {
                    // A failure on one item is printed and skipped, so the rest of the row is
                    // still built.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 根据图片元素获得一个View
     */
    private View getImagePicView(ImagePicBean imagePicBean, ImageFetcher mImageFetcher) {
        ImageView imageView = new ImageView(getContext());
        // CENTER does not scale, so the displayed size depends on the fetcher having decoded the
        // image to the cell size set in initView.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        mImageFetcher.loadImage(imagePicBean.getPath(), imageView);
        return imageView;
    }

    /**
     * 根据视频元素获得一个View
     */
    private View getVideoView(VideoBean videoBean, ImageFetcher mImageFetcher) {
        final VideoItemView container = new VideoItemView(getContext());
        container.setData(videoBean, mImageFetcher);
        return container;
    }
}
