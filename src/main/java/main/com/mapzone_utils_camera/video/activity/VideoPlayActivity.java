/*
 * Pages through photo and video attachments passed in the intent, starting at a given index, and
 * shows the current file name as the title. The user can step back and forth, open a detail
 * dialog, or delete the current attachment. VideoPagerAdapter is built over adjunctList, and pager
 * indexes are used directly as list indexes. currentPager remembers which page view was last
 * shown, so it can be destroyed when another page is selected. A delete removes the file and its
 * AdjunctManager record, then broadcasts the removed id, and the activity finishes once the list
 * is empty.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.util.ArrayList;

import main.com.mapzone_utils_camera.adapter.VideoPagerAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.util.AlertDialogs;
import main.com.mapzone_utils_camera.util.Constances;
import main.com.mapzone_utils_camera.wiget.AdjunctView;
import main.com.mapzone_utils_camera.wiget.RotateButton;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

public class VideoPlayActivity extends CameraBaseActivity {
    public static final String ADJUNCT_LIST = "adjunct_list";
    public static final String PLAY_VIDEO = "play_video";
    public static final String SHOW_INDEX = "show_index";
    private ArrayList<AbstractAdjunct> adjunctList;
    private int showIndex;
    private VideoPagerAdapter pagerAdapter;
    /**
     * Set when the delete dialog opens and read when the user confirms, so the index is fixed
     * before the dialog shows.
     */
    private int deletePoint = -1;
    /**
     * Stays -1 until the first page change or delete; getCurrentPagerIdx then falls back to
     * showIndex.
     */
    public int currentPager = -1;

    private TextView tvTitle;

    private ViewPager viewPager;

    private RotateButton btnLast;

    private RotateButton btnNext;

    /**
     * While true, the previous and next clicks are ignored, which throttles rapid paging.
     */
    private boolean isLoadImage = false;

    private void waitLoadImage() {
        isLoadImage = true;
        // The post on btnLast clears the flag after MPhotoShowActivity.WAITING_TIME.
        btnLast.postDelayed(new Runnable() {

            @Override
            public void run() {
                isLoadImage = false;
            }  // end public void run()

        }, MPhotoShowActivity.WAITING_TIME);
    }

    private void lastAdjunct() {
        int currentItem = viewPager.getCurrentItem();
        // At index 0 a toast is shown instead of moving.
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1, true);
        } else {
            Toast.makeText(getBaseContext(), "当前已经是第一张。", Toast.LENGTH_LONG).show();
        }
    }

    private void nextAdjunct() {
        int currentItem = viewPager.getCurrentItem();
        // The last valid index is count - 1; beyond it a toast is shown.
        if (currentItem < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(currentItem + 1, true);
        } else {
            Toast.makeText(getBaseContext(), "当前已经是最后一张。", Toast.LENGTH_LONG).show();
        }
    }

    private void showDetail() {
        int currentItem = viewPager.getCurrentItem();
        // The pager's current index is used directly as the list index.
        AbstractAdjunct adjunct = adjunctList.get(currentItem);
        View contentView = MPhotoShowActivity.createDetailDialog(this, adjunct);
        AlertDialogs.getInstance().showCustomViewDialog(this, "详情", contentView);
    }

    private void deleteAdjunct() {
        deletePoint = viewPager.getCurrentItem();
        AbstractAdjunct adjunct = adjunctList.get(deletePoint);
        final String path = adjunct.getPath();
        //附件类型：1 图片，2 视频
        int type = 1;
        if (adjunct instanceof VideoBean) {
            type = 2;
        }
        String message = "是否删除当前浏览的" + (type == 1 ? "图片" : "视频") + "？";
        final int finalType = type;
        AlertDialogs.getInstance().showCustomViewDialog(this, "删除", message, false, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View clickView, Dialog dialog) {
                // Only the confirm button deletes; any click closes the dialog.
                if (clickView.getId() == R.id.dialog_sure) {
                    deleteAdjunct(path, finalType);
                }
                dialog.dismiss();
            }
        });
    }

    private void deleteAdjunct(String path, int type) {
        // The entry is removed from the list first, so the adapter refresh below no longer shows
        // it.
        AbstractAdjunct removeAdjunct = adjunctList.remove(deletePoint);
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        // The record is matched by attachment type and file name, not by full path.
        Condition condition = new Condition.ConditionBuilder()
                .setAdjunctType(type)
                .setAdjunctName(f.getName())
                .getCondition();
        AdjunctManager.getInstance().deleteAdjuncts(condition);
        pagerAdapter.notifyDataSetChanged();
        // When a middle item goes, the current pager index now holds the next one. For example,
        // deleting index 1 of 3 leaves 2 items, and 1 < 2, so item 1 is titled and shown.
        if (deletePoint < adjunctList.size()) {
            currentPager = viewPager.getCurrentItem();
            tvTitle.setText(adjunctList.get(currentPager).getFileName());
            pagerAdapter.getItem(currentPager).onShow();
        }
        // Listeners on "groupListen" receive the removed attachment's id, so they can drop it too.
        Intent intent = new Intent("groupListen");
        intent.putExtra(Constances.ACTION_CODE, Constances.VIDEO_SHOW_BACK);
        intent.putExtra(Constances.REMOVE_ADJUNCT_ID, removeAdjunct.getId());
        sendBroadcast(intent);
        // Closes once nothing is left to show.
        if (adjunctList.size() == 0) {
            Toast.makeText(getBaseContext(), "无图片预览", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_show_adjunct);
        initData();
    }

    private void initData() {
        // The list and the start index both come from serializable extras set by the caller.
        this.adjunctList = (ArrayList<AbstractAdjunct>) getIntent().getSerializableExtra(ADJUNCT_LIST);
        this.showIndex = (Integer) getIntent().getSerializableExtra(SHOW_INDEX);
        viewPager = (ViewPager) findViewById(R.id.vp_show_picture_and_video);
        tvTitle = (TextView) findViewById(R.id.tv_title_show_adjunct_activity);
        View btnBack = findViewById(R.id.camera_title_back);
        ViewGroup bottomBar = (ViewGroup) findViewById(R.id.bottom_bar_show_adjunct_activity);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        String fileName = adjunctList.get(showIndex).getFileName();
        tvTitle.setText(fileName);
        pagerAdapter = new VideoPagerAdapter(this, adjunctList);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is added only after this call, so it is not called for the starting
        // index and currentPager stays -1.
        viewPager.setCurrentItem(this.showIndex);
        viewPager.addOnPageChangeListener(pageChangeListen);
        initBottomBar(bottomBar);
    }

    private void initBottomBar(ViewGroup bottomBar) {
        btnLast = (RotateButton) bottomBar.findViewById(R.id.last_adjunct_show_adjunct_activity);
        btnNext = (RotateButton) bottomBar.findViewById(R.id.next_adjunct_show_adjunct_activity);
        RotateButton btnDetails = (RotateButton) bottomBar.findViewById(R.id.adjunct_details_show_adjunct_activity);
        RotateButton btnDelete = (RotateButton) bottomBar.findViewById(R.id.adjunct_delete_show_adjunct_activity);
        btnLast.setOnClickListener(viewListen);
        btnNext.setOnClickListener(viewListen);
        btnDetails.setOnClickListener(viewListen);
        btnDelete.setOnClickListener(viewListen);
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.last_adjunct_show_adjunct_activity) {
                if (!isLoadImage) {
                    waitLoadImage();
                    lastAdjunct();
                }
            } else if (viewId == R.id.next_adjunct_show_adjunct_activity) {
                if (!isLoadImage) {
                    waitLoadImage();
                    nextAdjunct();
                }
            } else if (viewId == R.id.adjunct_details_show_adjunct_activity) {
                showDetail();
            } else if (viewId == R.id.adjunct_delete_show_adjunct_activity) {
                deleteAdjunct();
            }
        }  // end public void onClick(View v)

    };

    private ViewPager.OnPageChangeListener pageChangeListen = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The previously shown page view is destroyed before the new one is shown; this is
            // skipped on the first selection.
            if (currentPager != -1) {
                AdjunctView lastItem = pagerAdapter.getItem(currentPager);
                lastItem.destory();
            }
            currentPager = position;
            String fileName = adjunctList.get(position).getFileName();
            tvTitle.setText(fileName);
            AdjunctView item = pagerAdapter.getItem(currentPager);
            item.onShow();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void close() {
        finish();
    }

    /**
     * Returns the page shown last, or the starting index if no page change has happened yet.
     */
    public int getCurrentPagerIdx() {
        return (currentPager == -1) ? showIndex : currentPager;
    }

}
