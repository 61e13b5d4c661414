/*
 * Downloads and stores one tile on a pool thread. run reports success at once when the tile's file
 * already exists under the root folder. Otherwise it fills the URL template, fetches the tile
 * synchronously with OkHttp, decodes it and writes it as WEBP. A failed step deletes the file, and
 * the result always goes to the listener, which may resubmit this same work.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileConstants;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载线程工作类
 */
public class MzTileDownloadWork implements Runnable, MzTileConstants {

    private final MzTileDownloadListener downloadListener;

    private final OkHttpClient client;
    private String url;
    private final String tileRootPath;

    /**
     * Incremented and checked only by the controller, to cap retries.
     */
    public int downloadErrorTime = 0;
    private final MzTileBean tile;

    public MzTileDownloadWork(@NonNull MzTileBean tile, String url, String tileRootPath, OkHttpClient client,
            @NonNull MzTileDownloadListener listener) {
        this.downloadListener = listener;
        this.tile = tile;
        this.tileRootPath = tileRootPath;
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        String tilePath = tileRootPath + File.separator + tile.getRelativePath();
        File tileFile = new File(tilePath);
        if (tileFile.exists()) {
            downloadListener.onFinish(this, tile, true);
            return;
        }
        boolean downloadResult = true;  //下载结果
        boolean saveResult = true;      //保存结果
        // url is overwritten with the filled-in address, so a resubmitted work finds no
        // placeholders and requests the same tile again.
        url = url.replace("{z}", Integer.toString(tile.level))
                .replace("{x}", Long.toString(tile.x))
                .replace("{y}", Long.toString(tile.y));
        Request request = new Request.Builder().url(url).method("GET", null).build();

        Call call = client.newCall(request);
        Response response = null;
        FileOutputStream outputStream = null;
        Bitmap bitmap = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                InputStream inputStream = response.body().byteStream();    //得到图片的流
                // A body that is not an image decodes to null, and the compress call below then
                // throws; the catch counts that as a failed download.
                bitmap = BitmapFactory.decodeStream(inputStream);
                File parent = tileFile.getParentFile();
                // A mkdirs failure shows up as an exception when the stream below is opened.
                if (!parent.exists() || parent.isFile()) {
                    parent.mkdirs();
                }
                outputStream = new FileOutputStream(tileFile);//创建文件
                // The tile is saved as WEBP at quality 75 whatever format the server sent, so the
                // stored bytes differ from the download.
                saveResult = bitmap.compress(Bitmap.CompressFormat.WEBP, 75, outputStream);
            } else {
                // http响应错误
                downloadResult = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadResult = false;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();//回收bitmap空间
                System.gc();
            }
            if (response != null) {
                response.close();//response不回收会占用内存
            }
            if (outputStream != null) {
                try {
                    outputStream.close();//关闭输出流
                } catch (IOException e) {
                    e.printStackTrace();
                    saveResult = false;
                }
            }
        }
        // A half-written or failed file is removed, so the exists check at the top does not take
        // it for a finished tile on a retry.
        if (!(downloadResult && saveResult)) {
            tileFile.delete();
        }
        downloadListener.onFinish(this, tile, downloadResult && saveResult);
    }
}
