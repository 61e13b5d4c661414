/*
 * Copies bundled form spreadsheets from the app's assets into a forms directory on storage when
 * the bundled version number is newer than the installed one, then initialises the data manager.
 * initExcels checks its arguments, makes the directory and hands off to writeExcxls. writeExcxls
 * compares the number in the installed excxlsNo.dav with the one under assets/excxls and starts
 * the copy when the bundled number is higher. Both version readers return -1 when they find no
 * number. One shared instance keeps the Context it was first created with.
 */
package cn.dradavo.mapzone.form;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FormDataInit {

    private static FormDataInit instance;


    /**
     * Lazily creates the single instance. Later calls return it and ignore their context argument,
     * so the first caller's Context is used for all asset reads and toasts.
     */
    public static synchronized FormDataInit getInstance(Context context) {
        if (instance == null)
            instance = new FormDataInit(context);
        return instance;
    }

    private Context context;
    private FormDataInit(Context context)
    {
        this.context = context;
    }


    public void initExcels( String formsAbsolutePath, String[] excxls ) {

        // Nothing happens when the path is empty or no form names are given, not even data-manager
        // initialisation.
        if(TextUtils.isEmpty(formsAbsolutePath)||excxls==null||excxls.length==0)
            return;

        createFormPath(formsAbsolutePath);
        writeExcxls(formsAbsolutePath,excxls);


    }





    /**
     * 创建工程路径/forms
     */
    private void createFormPath( String formsAbsolutePath ) {
        File pathspath;
        pathspath = new File(formsAbsolutePath);

        if (!pathspath.exists())
            pathspath.mkdirs();
    }



    /**
     * 写入excxls表单
     */
    public void writeExcxls( String formsAbsolutePath, String[] excxls ){
        // Example: the installed file says 3 and the assets say 5, so 3 < 5 and the forms are
        // copied. If both are missing, -1 < -1 is false and nothing is copied.
        int excxlsNowNo = readNowNo(formsAbsolutePath, "excxlsNo.dav");
        int excxlsNewNo = readNewNo("excxls/", "excxlsNo.dav");

        if (excxlsNowNo < excxlsNewNo) {
            copyAssetsFromsToSDCard("excxls/",formsAbsolutePath, "excxlsNo.dav",excxls);
        }
        // Runs whether or not a copy was needed or succeeded.
        DataManager.getInstance().init(context);

    }



    /**
     * 读取assets中excxlsNo.dav的版本号
     */
    private int readNewNo( String assetsExcexlPath ,String excxlsno) {
        BufferedReader br = null;
        InputStream is = null;
        String lineStr = null;
        // Stays -1 if the asset cannot be opened or has no non-empty line.
        int excxlsNewNo = -1;
        try {
            is = context.getAssets().open(assetsExcexlPath + excxlsno);
            br = new BufferedReader(new InputStreamReader(is));
            // Unlike readNowNo, this loop reads every line, so the last non-empty line wins. A
            // non-numeric line throws NumberFormatException, which the IOException handler does
            // not catch.
            while (null != (lineStr = br.readLine())) {
                if (!TextUtils.isEmpty(lineStr))
                    excxlsNewNo = Integer.parseInt(lineStr);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return excxlsNewNo;
    }



    /**
     * 读取当前手机中的版本号
     */
    private int readNowNo(String fromsPath , String excxlsno) {

        File excelNowFile = new File(fromsPath + Constances.SLASH + excxlsno);
        int nowNo = -1;

        // A missing version file yields -1, which any bundled number of 0 or more exceeds, so the
        // forms are copied on first install.
        if (!excelNowFile.exists())
            return nowNo;

        BufferedReader br = null;
        FileInputStream inputStream = null;
        String lineStr;
        try {

            inputStream = new FileInputStream(excelNowFile);
            br = new BufferedReader(new InputStreamReader(inputStream));
            while (null != (lineStr = br.readLine())) {

                if (!TextUtils.isEmpty(lineStr)){
                    // 取第一条非空记录作为版本号
                    nowNo = Integer.parseInt(lineStr);
                    break;
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return nowNo;
    }



    /**
     * 将assets中的表单文件拷贝到对应目录下，
     * 若目录下已存在同名文件，先删除再进行拷贝
     */
    private void copyAssetsFromsToSDCard(String assetsPath, String SDDirPath,String excxlsno,String[] excxls) {
        MZLog.MZStabilityLog("FormBussinessInit，执行复制assets路径表单到工程目录");
        String tablePath;
        File file;
        boolean allCopied = true;
        // A failed form does not stop the loop: the remaining forms are still tried, and each
        // failure logs and shows its own toast.
        for (int i = 0; i < excxls.length; i++) {
            tablePath = SDDirPath + File.separator + excxls[i];
            file = new File(tablePath);
            // Any old copy is removed first so the asset file replaces it.
            if (file.exists())
                file.delete();
            boolean isFlag = FileUtils.copyAssetsFileToSdCard(context,assetsPath + excxls[i], tablePath);
            if (!isFlag) {
                MZLog.MZStabilityLog("FormBussinessInit，从assets目录复制" + excxls[i] + "表单失败");
                Toast.makeText(context, "Excel复制失败", Toast.LENGTH_LONG).show();
                allCopied = false;
            }
        }
        // The version file is written after the forms, and only when every form was copied, so the
        // next start compares against the new number and skips the copy.
        if (!allCopied)
            return;
        String excelNo = SDDirPath + File.separator + excxlsno;
        file = new File(excelNo);
        if (file.exists())
            file.delete();
        // The result of this copy is ignored. If it fails, the next run reads the old or missing
        // number and copies the forms again.
        FileUtils.copyAssetsFileToSdCard(context,assetsPath + excxlsno, excelNo);//将版本号文件拷贝到相关目录
    }


}
