/*
 * Loads configuration text from the app's bundled assets or from a configuration directory on
 * storage, reads a numeric "version" out of JSON, copies an asset config into that directory, and
 * shows a blocking error dialog that ends the process. Every asset, copy and dialog method
 * dereferences the public context field, so it must be assigned before those calls. JSON text from
 * either source passes through inputStreamToString, which trims lines and drops blank and "//"
 * lines. Read failures are printed and turned into an empty string, an empty list, false or -1
 * rather than thrown.
 */
package cn.dradavo.mapzone.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP参数的工具类
 */

public class APPConfigUtils {


    /**
     * 是否显示错误的dialog
     */
    public boolean isShowErrorMessage = true;

    /**
     * Needed by getAssets, copyAssetsFileToSdCard and the dialog builder; while null, those
     * methods throw NullPointerException.
     */
    public Context context;


    public static final String APP_CONFIG_VERSION_KEY = "version";


    /**
     * Returns -1 when json is null or empty, is not valid JSON, has no "version" member (getString
     * throws JSONException, which is caught), or when FileUtils.parseInt falls back to its default
     * of -1; for {"version":"3"} the result is 3.
     */
    public int getJsonVersion(String json) {
        int jsonVersion = -1;
        if (!TextUtils.isEmpty(json)) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                String versionStr = jsonObject.getString(APP_CONFIG_VERSION_KEY);
                jsonVersion = FileUtils.parseInt(versionStr, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonVersion;
    }

    /**
     * 从assets下读取json文件
     */
    public String getAssetsJson(String jsonName) {

        // Only names at the top of the assets tree can match, so a name such as "conf/app.json" is
        // reported absent and "" is returned without opening anything.
        boolean isFile = isFileExists(jsonName);
        String result = "";
        if (isFile) {
            InputStream is = null;
            try {
                // 得到assets中的数据流
                is = context.getAssets().open(jsonName);

                // 读到字符串中
                result = inputStreamToString(is);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // Empty string means the asset was absent or could not be read; callers cannot tell the
        // two apart.
        return result;
    }
    /**
     * 从assets下按行读取文件，跳过空行
     */

    public List<String> getAssetsContent(String liceneName) {
        // Unlike getAssetsJson there is no existence check: a missing asset makes open throw
        // IOException, which is caught, and an empty list comes back. Lines are kept untrimmed,
        // and "//" lines are kept; only zero-length lines are skipped.
        List<String> list = new ArrayList<>();
        InputStream is = null;
        BufferedReader bufferedReader = null;
        try {
            // 得到assets中的数据流
            is = context.getAssets().open(liceneName);
            bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String lineStr;
            while ((lineStr = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(lineStr)) {
                    list.add(lineStr);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return list;
    }

    /**
     * 获取APP配置信息
     */
    public String getAPPConfigJson(String jsonName) {

        // A "/" is inserted between the directory and the name; for a missing file the result is
        // "".
        String path = getConfigPath() + "/" + jsonName;
        return getLocalFileJson(path);


    }

    @NonNull
    public String getLocalFileJson(String path) {
        // A missing file yields "" without an exception; FileNotFoundException is still caught for
        // a file that exists but cannot be opened.
        String result = "";
        File file = new File(path);

        boolean exists = file.exists();
        InputStream is = null;
        if (exists) {

            try {

                // 得到文件的数据流
                is = new FileInputStream(path);
                // 读到字符串中

                result = inputStreamToString(is);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
        return result;
    }

    @NonNull
    private String inputStreamToString(InputStream is) {

        // Kept lines are appended with no separator, which JSON tolerates because whitespace
        // between tokens carries no meaning.
        StringBuilder stringBuilder = new StringBuilder();

        // 去除json中以//开头的注释行和空行
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String s = "";
            while ((s = bufReader.readLine()) != null) {

                // Only whole lines that begin with "//" after trimming are removed; for example "
                // // note" is dropped, while '"a": 1, // note' stays as it is, comment included.
                s = s.trim();
                if (!TextUtils.isEmpty(s) && !s.startsWith("//")) {

                    stringBuilder.append(s);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped stream; the callers' own close of the
            // same stream follows afterwards.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 获取要配置文件存储的目录
     */
    public String getConfigPath() {
        // The directory comes from the MapzoneConfig singleton, so every path built here follows
        // whatever that returns.
        return MapzoneConfig.getInstance().getConfigPath();
    }

    /**
     * 将assets中的配置文件拷贝到配置目录下
     */
    public boolean copyAPPConfig(String jsonName) {

        String absoluteSDCardPath = getConfigPath();

        String source = jsonName;

        // The name is appended directly with no separator, so the configured path must end in a
        // separator for the copy to land inside the directory.
        String target = absoluteSDCardPath + source;
        // Any existing file at the target is deleted first; the return value is only the copy's
        // result.
        FileUtils.deleteFile(target);
        return FileUtils.copyAssetsFileToSdCard(context, source, target);
    }

    /**
     * 显示错误的dialog，确认后退出程序
     */
    public void showDialog(String message) {
        // With the flag off, the call does nothing and the app keeps running.
        if (isShowErrorMessage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SplashErrorDialogTheme);
            builder.setTitle(Constances.app_name);
            // Not cancelable, so back or an outside tap cannot close it; the only way out is the
            // button, which exits.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Exits with status 1, then kills the process.
                    System.exit(1);
                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Buttons are styled only after show(), because getButton returns null before the
            // dialog's views exist.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.dialog_btn_bg);
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        }
    }

    /**
     * 判断assets根目录下文件是否存在
     */
    public boolean isFileExists(String fileName) {
        // Lists the assets root on every call and compares each entry against the trimmed name; an
        // IOException from list leaves the result false.
        boolean isFile = false;
        AssetManager am = context.getAssets();
        try {
            String list[] = am.list("");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(fileName.trim())) {
                    isFile = true;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return isFile;

    }

}
