/*
 * Shows one photo attachment of a map marker in a dialog that a tap outside does not close.
 * setData builds the photo's file path from the app configuration and an optional stored custom
 * folder. It decodes a downscaled bitmap sized to dialog dimensions, which are swapped between
 * landscape and portrait, and shows the bitmap or clears the view. The decoded bitmap is kept in a
 * field and recycled when the dialog is dismissed. Static helpers offer a second sampling routine
 * that picks the smaller scale ratio.
 */
package main.cn.dradavo.mapzone.map_controls.gis.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.draderio.mapzone.utils.Utils;
import com.mz_map_controlas.R;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.java.com.mz_map_adjunct.AdjunctBean;

public class ShowPhotoDialog extends Dialog {

    private View contentView;
    /**
     * Key of the custom photo folder in the "MAPZONE_3_SETTING" preferences.
     */
    public static String CUSTOMPHOTOPATH = "CUSTOMPHOTOPATH";
    private ImageView imageView;
    private PhotoOverlayLayer.Marker data;
    private Context context;
    private Bitmap bitmap;

    public ShowPhotoDialog(@NonNull Context context) {
        super(context, R.style.ShowPhotoDialog);
        contentView = createContentView(context);
        setContentView(contentView);
        // Only taps outside are ignored; the close button calls dismiss, and the back key can
        // still cancel because the dialog stays cancelable.
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The bitmap is null if setData was never called or decoding failed. Setting it to
                // null after recycling stops a second dismiss from recycling it again.
                if (bitmap != null) {

                    bitmap.recycle();
                    bitmap = null;

                    Runtime.getRuntime().gc();
                }
            }
        });
    }

    private View createContentView(final Context context) {
        // The context is stored here because the constructor calls this first, and setData and
        // getCustomTakePhotoPath need it later.
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_show_photo, null);
        imageView = (ImageView) contentView.findViewById(R.id.im_show_photo_dialog);
        contentView.findViewById(R.id.im_close_photo_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }


    public void setData(PhotoOverlayLayer.Marker data) {
        this.data = data;

        AdjunctBean bean = data.bean;
        String adjunctPath = getMZPicturePath(bean);

        String picturePath = adjunctPath + File.separator + bean.getAdjunctName();

        // Both stay 0 when the orientation is neither landscape nor portrait.
        int width = 0;
        int height = 0;
        int appScreenOrientation = Utils.getAppScreenOrientation();
        //横屏
        if (appScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) context.getResources().getDimension(R.dimen.dialog_photo_width);
            height = (int) context.getResources().getDimension(R.dimen.dialog_photo_height);
        }
        // 竖屏
        else if (appScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait swaps the two dimension resources, so the target box turns with the screen.
            width = (int) context.getResources().getDimension(R.dimen.dialog_photo_height);
            height = (int) context.getResources().getDimension(R.dimen.dialog_photo_width);
        }

        // BitmapFactory returns null when the file is missing or cannot be decoded.
        bitmap = getBitmap(picturePath, width, height);
        // When decoding fails, the image view is cleared.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
        }

    }

    /**
     * Decodes in two passes: the first reads only the image size, and the second decodes pixels
     * with a sample factor. For a 4000×2000 image and an 800×600 target, round(2000/600) = 3 and
     * round(4000/800) = 5, so 5 is used. The larger factor shrinks both sides enough to fit.
     */
    private Bitmap getBitmap(String picturePath, int width, int height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);

        // 取宽、高缩放比例中较大者作为inSampleSize
        options.inSampleSize = (int) Math.max(Math.round(options.outHeight * 1.0 / height),
                Math.round(options.outWidth * 1.0 / width));
        // Without this reset the second decode would also return only bounds and no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(picturePath, options);
    }


    /**
     * A non-empty custom folder from preferences wins: data root + folder + the bean's path.
     * Otherwise, with no data name, the shared attachment path plus "/照片/" is used and the bean
     * path is ignored. Otherwise it is data root + "附件" + the bean's path. The caller appends the
     * file name.
     */
    public String getMZPicturePath(AdjunctBean bean) {
        String result = "";
        MapzoneConfig config = MapzoneConfig.getInstance();
        String customTakePhotoPath = getCustomTakePhotoPath();
        if (!TextUtils.isEmpty(customTakePhotoPath)) {
            result = config.getDataRootDir() + File.separator + customTakePhotoPath + File.separator
                    + bean.getAdjunctPath();
            return result;
        }
        if (TextUtils.isEmpty(config.getDataName())) {
            result = config.getMZAttachmentPath() + "/照片/";
        } else {
            result = config.getDataRootDir() + File.separator + "附件" + File.separator
                    + bean.getAdjunctPath();
        }
        return result;
    }

    private String getCustomTakePhotoPath() {
        String path = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            path = sharedPreferences.getString(CUSTOMPHOTOPATH, "");
        }
        return path;
    }

    //获取合适的等比例缩小的Bitmap
    public static Bitmap getFitSampleBitmap(String file_path, int view_width, int view_height) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file_path, options);

        //根据options计算获取合适的inSampleSize
        options.inSampleSize = getFitInSampleSize(view_width, view_height, options);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file_path, options);
    }

    //获取合适的inSampleSize
    public static int getFitInSampleSize(int view_width, int view_height, BitmapFactory.Options options) {

        int inSampleSize = 1;

        if (options.outWidth > view_width || options.outHeight > view_height) {

            int width_sample = Math.round((float) options.outWidth / view_width);
            int height_sample = Math.round((float) options.outHeight / view_height);

            inSampleSize = Math.min(width_sample, height_sample);

        }

        return inSampleSize;

    }
}
