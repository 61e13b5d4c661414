/*
 * Shows one photo at a time from an adjunct list passed in the launching intent, lets the user
 * step backward and forward, view details and delete the current photo, and reports deletions when
 * leaving. The list is never shrunk: positionInfo.indexOfAllData marks the shown entry, and
 * deleteDataInfo holds positions that navigation must skip. onCreate must run initView before
 * initDataList, because the latter writes the title. The first image is drawn only after the first
 * layout pass has measured the ImageView, since scaling divides by its size. onBack sends the
 * deleted positions and ids in a broadcast, then finishes the activity.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.photo.mem.ImageCache;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AlertDialogs;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

public class MPhotoShowActivity extends CameraBaseActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds, passed to postDelayed, before the previous and next buttons accept
     * clicks again after a step.
     */
    public static long WAITING_TIME = 600;//照片浏览时，点击切换照片等待的间隔时间
    /**
     * Replaced by the result of initDataList in onCreate; entries stay in place after deletion so
     * that positions keep matching the sender's data.
     */
    private ArrayList<AbstractAdjunct> list = new ArrayList<>();

    private View lastPic;
    private View nextPic;
    private Context context;
    private ImageView imageView;
    private TextView headtitle;
    private AbstractAdjunct currenteBean;
    /**
     * Holds indexOfAllData, the list index of the shown entry; getNext and getPrev move it and
     * deleteCurrentPic records it.
     */
    private PhotoListAdapter.ItemInfo positionInfo;
    /**
     * Navigation skips these positions, and onBack returns them under the "feature_photo_list"
     * key.
     */
    private ArrayList<Integer> deleteDataInfo;//删除数据集合中的位置，这是数据源的位置
    /**
     * Ids of deleted beans, returned by onBack under "delete_adjunct_list".
     */
    private ArrayList<Integer> deleteAdjunctIds;
    private AdjunctManager adjunctManager;


    /**
     * Measured once in the first layout callback; setImageViewValue divides image sizes by these
     * values.
     */
    public int imageViewWidth;
    public int imageViewHeight;
    /**
     * Makes the layout callback scale and show the image only once.
     */
    private boolean isFirstLoadImg = true;
    /**
     * Built in onCreate and closed in onDestroy.
     */
    private ImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picshow);
        // Must come before initDataList, which sets text on headtitle.
        initView();
        deleteDataInfo = new ArrayList<>();
        deleteAdjunctIds = new ArrayList<>();
        adjunctManager = AdjunctManager.getInstance();

        list = initDataList();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        // The image cache may use a quarter of the available memory.
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageFetcher = new ImageFetcher(this, 100);
        mImageFetcher.setLoadingImage(R.mipmap.image_grid_empty);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

    }

    private void initView() {
        context = this;
        imageView = (ImageView) findViewById(R.id.img);
        lastPic = findViewById(R.id.up);
        lastPic.setOnClickListener(this);
        nextPic = findViewById(R.id.down);
        nextPic.setOnClickListener(this);

        findViewById(R.id.yhswphoto_activity_backs).setOnClickListener(this);
        headtitle = (TextView) findViewById(R.id.yhswheadtitle);
        headtitle.setText("照片浏览");
        findViewById(R.id.yhswheaddetails).setOnClickListener(this);
        findViewById(R.id.yhswheaddelete).setOnClickListener(this);//删除

        // The view's measured size is still zero in onCreate, so the first image is drawn on the
        // first global layout, and then the listener removes itself.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (isFirstLoadImg) {
                    imageViewWidth = imageView.getMeasuredWidth();
                    imageViewHeight = imageView.getMeasuredHeight();
                    setShow();
                    isFirstLoadImg = false;
                    // removeOnGlobalLayoutListener exists only from Jelly Bean on; older systems
                    // need the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.up) {
            // Locks both arrows before stepping, so fast repeated taps cannot queue several moves.
            waitClick();
            if (!getPrev()) {
                Toast.makeText(context, "当前为第一张图片", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.down) {
            waitClick();
            if (!getNext()) {
                Toast.makeText(context, "当前为最后一张图片", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.yhswphoto_activity_backs) {
            onBack();
        } else if (id == R.id.yhswheaddetails) {//详情
            showDetailDialog();
        } else if (id == R.id.yhswheaddelete) {//删除
            shwoDeleteDialog();
        }
    }

    /**
     * 因为是消息池一样的情况，所以会存在无线点击的情况，所以进行以下操作
     */
    private void waitClick() {
        // Both arrows stay disabled until the runnable posted on lastPic turns them back on after
        // WAITING_TIME.
        lastPic.setClickable(false);
        nextPic.setClickable(false);
        lastPic.postDelayed(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                lastPic.setClickable(true);
                nextPic.setClickable(true);
            }
        }, WAITING_TIME);
    }

    /**
     * Walks forward from indexOfAllData and skips deleted positions and any entry that is not an
     * ImagePicBean. With four entries, current 0, position 1 deleted and position 2 not an image,
     * position 1 leaves newbean null, position 2 is rejected, and position 3 is shown. Returns
     * false and changes nothing when the end is reached without a match.
     */
    private boolean getNext() {
        boolean hasnext = false;
        int size = list.size();
        int currentPosition = positionInfo.indexOfAllData;
        // Already on the last index: there is nothing to search.
        if (currentPosition != size - 1) {
            AbstractAdjunct newbean = null;
            do {
                if (currentPosition != size - 1) {
                    currentPosition++;
                    if (!deleteDataInfo.contains(currentPosition)) {
                        newbean = list.get(currentPosition);
                    }
                } else {
                    // Reaching the end without a match clears newbean, so the index and bean stay
                    // unchanged.
                    newbean = null;
                    break;
                }

            } while (!(newbean instanceof ImagePicBean));
            if (newbean != null) {
                this.currenteBean = newbean;
                // The index must be updated before setShow, which reads currenteBean, and before
                // any later delete, which records this index.
                positionInfo.indexOfAllData = currentPosition;
                setShow();
                if (currenteBean != null) {
                    headtitle.setText("照片浏览(" + currenteBean.getFileName() + ")");
                }
                hasnext = true;
            }
        }
        return hasnext;
    }

    /**
     * Mirror of getNext that walks toward index 0 with the same skipping rules; returns false when
     * no earlier image remains.
     */
    private boolean getPrev() {
        boolean hasprev = false;
        if (positionInfo.indexOfAllData != 0) {
            int currentPosition = positionInfo.indexOfAllData;
            AbstractAdjunct newbean = null;
            do {
                if (currentPosition != 0) {
                    currentPosition--;
                    if (!deleteDataInfo.contains(currentPosition)) {
                        newbean = list.get(currentPosition);
                    }
                } else {
                    // Hitting index 0 without a match leaves the current state untouched.
                    newbean = null;
                    break;
                }
            } while (!(newbean instanceof ImagePicBean));
            if (newbean != null) {
                this.currenteBean = newbean;
                positionInfo.indexOfAllData = currentPosition;
                setShow();
                if (currenteBean != null) {
                    headtitle.setText("照片浏览(" + currenteBean.getFileName() + ")");
                }
                hasprev = true;
            }
        }
        return hasprev;
    }


    /**
     * Reads the serialized list and the ItemInfo position from the intent extras. When a list is
     * present, the entry at indexOfAllData becomes the current bean and its file name goes into
     * the title. Missing extras give an empty list and leave currenteBean null.
     */
    protected ArrayList<AbstractAdjunct> initDataList() {
        Intent i = getIntent();
        ArrayList<AbstractAdjunct> list = null;

        if (i != null) {
            Bundle bundle = i.getExtras();
            if (bundle != null) {
                list = (ArrayList<AbstractAdjunct>) bundle.getSerializable("feature_photo_list");
                positionInfo = (PhotoListAdapter.ItemInfo) bundle.getSerializable(Constances.SHOW_PHOTO_POSITION);
            }
        }
        if (list == null) {
            list = new ArrayList<>();
        } else {
            currenteBean = list.get(positionInfo.indexOfAllData);
            if (this.currenteBean != null) {
                headtitle.setText("照片浏览(" + currenteBean.getFileName() + ")");
            }
        }
        return list;
    }

    /**
     * Any RuntimeException while decoding or laying out, including a null current bean, becomes a
     * toast instead of a crash.
     */
    private void setShow() {
        try {
            setImageViewValue();
        } catch (RuntimeException e) {
            Toast.makeText(this, "抱歉，加载照片失败，请重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 按控件大小压缩并显示bitmap
     */
    private void setImageViewValue() {
        // Decodes twice: first bounds only, to size the sample, then the real bitmap, which is
        // shrunk to fit the view while keeping its aspect ratio.
        String path = currenteBean.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // h and v are how many times the image exceeds the view in width and height; the larger
        // one, truncated, becomes the sample size. A 4000x3000 file in a 1000x1000 view gives
        // h=4.0, v=3.0 and sample 4. A value below 1 works as 1.
        float h = options.outWidth * 1f / imageViewWidth;
        float v = options.outHeight * 1f / imageViewHeight;
        int sampleSize = (int) Math.max(h, v);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap newBitmap = BitmapFactory.decodeFile(path, options);
        int w, hh;
        // After the second decode, outWidth and outHeight describe the decoded bitmap. Continuing
        // the example, the decoded 1000x750 bitmap with h>v gives w=1000 and hh=750: the width
        // fills the view and the height follows the ratio.
        if (h > v) {
            hh = (int) (options.outHeight / (options.outWidth * 1f / imageViewWidth));
            w = imageViewWidth;
        } else {
            hh = imageViewHeight;
            w = (int) (options.outWidth / (options.outHeight * 1f / imageViewHeight));
        }
        // Assumes the ImageView's parent is a RelativeLayout, since the cast depends on it.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layout.width = w;
        layout.height = hh;
        imageView.setLayoutParams(layout);
        imageView.setImageBitmap(newBitmap);

    }

    /**
     * Decodes a full-size bitmap through a file descriptor; returns null for an empty path or on
     * any I/O error, and always closes the stream.
     */
    public Bitmap getBitmapByPath(String path) {
        Bitmap b = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                b = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return b;
    }

    private void showDetailDialog() {
        // With an empty list there is no current bean to describe.
        if (!list.isEmpty()) {
            View contentView = createDetailDialog(context, currenteBean);
            AlertDialogs.getInstance().showCustomViewDialog(this, "详情", contentView);
        }
    }

    /**
     * Builds the detail view from the bean's name, path, coordinates, time and resolution, plus
     * one extra row for each custom-info entry. A coordinate of exactly 0 shows as unknown; others
     * get six decimals.
     */
    public static View createDetailDialog(Context context, AbstractAdjunct currenteBean) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.takephoto_detail_layout, null);
        showContent(contentView, R.id.takephoto_detail_name, "文件名", currenteBean.getFileName());
        showContent(contentView, R.id.takephoto_detail_path, "路径", currenteBean.getPath());
        DecimalFormat df = new DecimalFormat("0.000000");
        double xCoor = currenteBean.getxCoor();
        showContent(contentView, R.id.takephoto_detail_coorx, "X坐标", xCoor == 0 ? "未知" : df.format(xCoor));
        double yCoor = currenteBean.getyCoor();
        showContent(contentView, R.id.takephoto_detail_coory, "Y坐标", yCoor == 0 ? "未知" : df.format(yCoor));
        String date = getTodayDateTime(currenteBean.getTime());
        showContent(contentView, R.id.takephoto_detail_datetime, "文件修改时间", date);
        String decodeImgSizeFromFile = decodeImgSizeFromFile(currenteBean.getPath());
        showContent(contentView, R.id.takephoto_detail_resolution, "分辨率", decodeImgSizeFromFile);
        //处理自定义信息
        HashMap<String, String> info = currenteBean.getCustomInfo();
        if (info != null && info.size() > 0) {
            LinearLayout direction = (LinearLayout) contentView.findViewById(R.id.extra_direction);
            direction.setVisibility(View.VISIBLE);
            Set<String> keySet = info.keySet();
            // Rows follow the HashMap's key order, which has no fixed sequence.
            for (String key : keySet) {
                ViewGroup proItem = (ViewGroup) View.inflate(context, R.layout.takephoto_detail_item, null);
                ((TextView) proItem.getChildAt(0)).setText(key + ":");
                ((TextView) proItem.getChildAt(1)).setText(info.get(key));
                // Vertical padding is in pixels, not dp.
                proItem.setPadding(0, 30, 0, 30);
                direction.addView(proItem);
            }
        }
        return contentView;
    }
    /**
     * The view with the given id must be a ViewGroup whose first two children are TextViews, for
     * the label and the value.
     */
    private static void showContent(View contentView, int id, String name, String info) {
        ViewGroup ll = (ViewGroup) contentView.findViewById(id);
        ((TextView) ll.getChildAt(0)).setText(name + ":");
        ((TextView) ll.getChildAt(1)).setText(info);
    }

    private void shwoDeleteDialog() {
        AlertDialogs.getInstance().showCustomViewDialog(this, "删除", "是否删除照片？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                // Only the confirm button deletes; any button dismisses the dialog.
                if (v.getId() == R.id.dialog_sure) {
                    deleteCurrentPic();
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * Decode image's width x height from file
     */
    private static String decodeImgSizeFromFile(String path) {
        // A null path yields null, which the detail row shows as given. Paths ending in .mp4, in
        // any case, are read as video metadata; all others are decoded for bounds only, so no
        // pixels are loaded.
        if (path == null) {
            return null;
        } else if(path.toLowerCase().endsWith(".mp4")) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(path);
                String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                return width + "x" + height;
            } finally {
                try {
                    // The retriever is released even when setDataSource throws; the exception
                    // still leaves the method.
                    retr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // 调用此方法后，options的outHeight，outWidth，outMineType有内容
            BitmapFactory.decodeFile(path, options);
            return options.outWidth + "x" + options.outHeight;
        }
    }
    /**
     * Marks the current position and id as deleted, removes the file from disk, then deletes
     * adjunct records of photo type that match the file name. The list keeps the entry, and
     * navigation skips it from then on.
     */
    private void deleteCurrentPic() {
        if (!list.isEmpty()) {
            deleteDataInfo.add(positionInfo.indexOfAllData);
            deleteAdjunctIds.add(currenteBean.getId());
            File f = new File(currenteBean.getPath());
            if (f.exists()) {
                f.delete();
            }
            // 附件类型 1：照片
            adjunctManager.deleteAdjuncts(new Condition.ConditionBuilder()
                    .setAdjunctType(AdjunctBean.AdjunctType.PHOTO)
                    .setAdjunctName(f.getName())
                    .getCondition());
            // Moving back is tried first, so a delete normally shows the previous image; the next
            // image is used only when no earlier one exists. With neither, the screen closes
            // through onBack.
            if(list.size() == 0 || !(getPrev() || getNext())) {
                Toast.makeText(context, "无图片预览", Toast.LENGTH_SHORT).show();
                onBack();
            } else {
                setShow();
            }
        }
    }

    /**
     * Returns true only when an existing regular file was removed; directories, missing files and
     * runtime errors yield false.
     */
    public boolean deleteFile(File deleteFile) {
        try {
            if (deleteFile.exists() && deleteFile.isFile()) {
                return deleteFile.delete();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onBack() {
        // Receivers listen for the "groupListen" action. Here the "feature_photo_list" key carries
        // deleted positions, not the photo list it carried on entry.
        Intent intent = new Intent("groupListen");
        Bundle bundle = new Bundle();
        bundle.putSerializable("feature_photo_list", deleteDataInfo);
        bundle.putSerializable("delete_adjunct_list", deleteAdjunctIds);
        bundle.putInt(Constances.ACTION_CODE, Constances.PHOTO_SHOW_BACK);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sends the deletion broadcast and finishes before the default back handling runs.
        onBack();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after the superclass teardown; the fetcher was created in onCreate.
        mImageFetcher.close();
    }

    /**
     * 将时间戳格式化为日期时间字符串
     */
    private static String getTodayDateTime(long timeStamp) {
        // Formats the given millisecond timestamp, not the current day, in the device locale and
        // time zone; if formatting throws, the unknown-date text is returned.
        String strTime = "未知日期";
        try {
            Date d = new Date(timeStamp);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strTime = formatter.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }
}
