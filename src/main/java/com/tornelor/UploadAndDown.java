/*
 * Runs data downloads, diff-package uploads and PC-tool transfers on a background thread,
 * reporting either to the caller's listener or through a blocking progress dialog. Each public
 * entry point builds a new Thread stored in `thread`; the dialog variants first create and show
 * `progressdialog`, then install `dialogMessage` as the listener of the shared data service.
 * RequestData and UploadData share one ReentrantLock taken with tryLock, so a transfer started
 * while another holds it ends without any callback. `dialogMessage` feeds progress into the dialog
 * and, on success or failure, dismisses it and posts to `updownHandler`, which shows an
 * AlertDialog.
 */
package com.tornelor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tornelor.utils.ExDataServiceDefine;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UploadAndDown {

    /**
     * Shared by downloads and uploads; tryLock never waits, so an overlapping call returns without
     * doing anything or reporting.
     */
    private Lock lock = new ReentrantLock();
    /**
     * The caller's listener: installed by Request and Upload, and called by updownHandler only
     * after the user confirms a success dialog.
     */
    private UploadAndDownMessage message;

    /**
     * Adapter used by the dialog variants; it reads `progressdialog`, so it must only be installed
     * after that dialog was created.
     */
    private UploadAndDownMessage dialogMessage = new UploadAndDownMessage() {
        @Override
        public void onReceiveMessage(int schedule, final String message, Object otherMessage) {
            // The text is set on the UI thread; the bar posts its own update there.
            updownHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressdialog.setMessage(message);
                }
            });
            progressdialog.setProgress(schedule);
        }

        @Override
        public void onFail(String message, Object otherMessage) {
            progressdialog.dismiss();
            Message mes = new Message();
            Bundle bundle = new Bundle();
            if (otherMessage != null) {
                // otherMessage, when present, is assumed to be a List of ErrorItemInfo and
                // replaces the plain message, e.g. errors "a" and "b" give the prefix followed by
                // "a\rb\r".
                List<ErrorItemInfo> errItemInfos = (List<ErrorItemInfo>) otherMessage;
                StringBuffer s = new StringBuffer();
                s.append("服务器返回错误:");
                for (ErrorItemInfo errItemInfo: errItemInfos) {
                    s.append(errItemInfo.errorMsg + "\r");
                }
                bundle.putString("message", s.toString());
            } else {
                bundle.putString("message", message);
            }
            mes.setData(bundle);
            // what = 2 selects the failure branch of updownHandler; no failure callback reaches
            // the caller's listener in dialog mode.
            mes.what = 2;
            updownHandler.sendMessage(mes);
        }

        @Override
        public void onSuccess(String message, Object otherMessage) {
            progressdialog.dismiss();
            Message mes = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            mes.setData(bundle);
            // what = 1 selects the success branch, which also tests this text as a file path.
            mes.what = 1;
            updownHandler.sendMessage(mes);
        }
    };

    /**
     * Built in the constructor; its current listener decides where every progress, success and
     * failure callback goes.
     */
    ExDataService dataService;
    /**
     * Wraps the same dataService, used only by the PC-tool transfers.
     */
    ExDataServiceToPC dataServicePc;
    /**
     * Replaced by each dialog method; null until one of them runs, and updownHandler takes its
     * context from it.
     */
    ProgressDialog progressdialog;

    // region ----------阻塞Activity的进度提示窗----------

    public UploadAndDown(UploadAndDownMessage message, String seg) {
        // The caller's listener is the initial one; later calls swap it with setMessage.
        dataService = new ExDataService(seg,message);
        dataServicePc = new ExDataServiceToPC(dataService);
        this.message = message;

    }


    private Thread thread;

    /**
     * 开启线程，请求下传数据
     *
     * @param tableRequests 下传表
     * @param oldZdbPath    需要删除的旧数据
     * @param isCover       是否覆盖旧数据
     * @param url           请求地址
     */
    public void Request(final List<ExTableRequest> tableRequests, final String oldZdbPath, final boolean isCover, final String url) {
        // Each call overwrites `thread`, so cancelTransmission and the Cancel button reach only
        // the most recent worker.
        thread = new Thread() {
            public void run() {
                // Restores the caller's listener, since an earlier dialog call may have left
                // dialogMessage installed.
                dataService.setMessage(message);
                try {
                    RequestData(tableRequests, oldZdbPath, isCover, url);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 开启线程并显示窗体，请求下传数据
     *
     * @param tableRequests 下传表
     * @param oldZdbPath    需要删除的旧数据
     * @param isCover       是否覆盖旧数据
     * @param url           请求地址
     * @param context       初始化窗体的上下文
     */
    public void RequestBlockActivity(final List<ExTableRequest> tableRequests, final String oldZdbPath, final boolean isCover, final String url, final Context context) {
        thread = new Thread() {
            public void run() {
                try {
                    dataService.setMessage(dialogMessage);
                    RequestData(tableRequests, oldZdbPath, isCover, url);
                } catch (InterruptedException e) {
                    System.out.println("ATask.run() interrupted!");
                }
            }
        };
        // The dialog is created and shown before the thread starts, so dialogMessage never sees a
        // null or stale `progressdialog`.
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back key and outside taps cannot close it; only the Cancel button or a final callback
        // does.
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.setTitle("数据下载");

        // A range of 0–100 matches the progress values 0, 90 and 100 sent by RequestData.
        progressdialog.setMax(100);
        progressdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes at once; whether the download stops depends on the
                        // worker reacting to the interrupt.
                        thread.interrupt();
                        dialog.dismiss();
                    }
                }
        );
        progressdialog.show();
        thread.start();
    }

    /**
     * 根据oldZdbPath删除旧的数据包，isCover参数选择是否覆盖数据，调用下载方法完成下载
     *
     * @param tableRequests 下传表
     * @param oldZdbPath    需要删除的旧数据
     * @param isCover       是否覆盖旧数据
     * @param url           请求地址
     * @throws InterruptedException
     */
    private void RequestData(List<ExTableRequest> tableRequests, String oldZdbPath, boolean isCover, String url) throws InterruptedException {
        // If another download or upload holds the lock, nothing happens and no callback is sent.
        if (lock.tryLock()) {
            try {
                // A fresh random key per request, passed to DownloadRequest.
                String dataKey = UUID.randomUUID().toString();

                File oldData = new File(oldZdbPath);
                // Checked before any network call; without cover permission an existing old
                // package ends the request with REPEATFile. oldZdbPath must not be null, or the
                // File constructor throws.
                if (!isCover && oldData.exists()) {
                    dataService.getMessage().onFail(ExDataServiceDefine.REPEATFile, null);
                    return;
                }

                // An empty table list sends progress 0 and then a failure, both with NOTDOWNTABLE.
                if (tableRequests.size() == 0) {
                    dataService.getMessage().onReceiveMessage(0, ExDataServiceDefine.NOTDOWNTABLE, null);
                    dataService.getMessage().onFail(ExDataServiceDefine.NOTDOWNTABLE, null);
                    return;
                }
                // Only the first request's target database decides where the new package, its tag
                // and its config marker go.
                File newData = new File(tableRequests.get(0).getmTargetDb());
                try {

                    boolean requestRet = dataService.DownloadRequest(dataKey, tableRequests, url);
                    // DownloadRequest has sent onFail for the failure; only a progress message with
                    // progress 0 is added here.
                    if (!requestRet){
                        dataService.getMessage().onReceiveMessage(0,ExDataServiceDefine.DOWNERROR,null);
                        return;
                    }

                    // The tag is the file name without extension, e.g. "/x/data/a.zdb" gives "a";
                    // a name with no dot makes substring throw, which this catch does not handle.
                    UpdateTag(newData.getAbsolutePath(), newData.getName().substring(0, newData.getName().lastIndexOf(".")));

                    // The old package's whole directory is removed only after a successful
                    // download, and only if it carries the dataService.config marker; when the new
                    // package lies in that directory, only the old file is removed.
                    File oldConfig = new File(oldData.getParent() + "/dataService.config");
                    // Example: old /d/x.zdb and new /d/y.zdb share a parent, so only x.zdb is
                    // deleted; old /d/x.zdb and new /e/y.zdb delete all of /d.
                    if (oldData.exists() && oldConfig.exists() && !oldData.equals(newData))
                        deleteDir(oldData.getParentFile().equals(newData.getParentFile()) ? oldData : new File(oldData.getParent()));

                    // Writing the marker next to the new package lets a later download recognise
                    // and remove this directory.
                    File file = new File(newData.getParent() + "/dataService.config");
                    if (!file.exists()) file.createNewFile();

                    // Progress is set to 100 before onSuccess so the bar is full when the dialog
                    // closes.
                    dataService.getMessage().onReceiveMessage(100, ExDataServiceDefine.DOWNSUCCESS, null);
                    dataService.getMessage().onSuccess(ExDataServiceDefine.DOWNSUCCESS, null);
                } catch (IOException e) {
                    // Any IOException from the download or marker creation becomes a failure
                    // carrying the exception text.
                    dataService.getMessage().onFail(e.toString(),null);
                    e.printStackTrace();
                }

            } finally {
                // Runs on every early return as well, so the next transfer can take the lock.
                lock.unlock();
            }
        }
    }

    /**
     * 取消数据下载或上传
     */
    public void cancelTransmission() {
        // Null before any transfer has started; otherwise only the latest thread is interrupted.
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * 更新数据标识
     */
    private void UpdateTag(String zdbPath, String tag) {
        // The result only changes the progress text at 90; the download still goes on to report
        // success either way.
        if (ExDataService.UpdateSysParamTag(zdbPath, tag)) {
            dataService.getMessage().onReceiveMessage(90, ExDataServiceDefine.UPSYSPARAMTAGSUCCESS, null);
        } else {
            dataService.getMessage().onReceiveMessage(90, ExDataServiceDefine.UPSYSPARAMTAGERROR, null);
        }
    }

    // endregion ----------阻塞Activity的进度提示窗----------

    // region ----------创建差异包并上传----------

    /**
     * 开启线程，创建差异包并上传
     *
     * @param table        上传表名，以分号分隔（为空则上传全部表）
     * @param zdbPath      数据路径
     * @param tableUrl     上传地址
     * @param attachmentBean  需要上传的手机附件的连接
     */
    public void Upload(final String table, final String zdbPath, final String tableUrl, final AttachmentBean attachmentBean) {
        // Same thread handling as Request, but for the upload path with the caller's listener.
        thread = new Thread() {
            public void run() {
                dataService.setMessage(message);
                try {
                    UploadData(table, zdbPath, tableUrl, attachmentBean);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 开启线程并显示窗体，创建差异包并上传
     *
     * @param table        上传表名，以分号分隔（为空则上传全部表）
     * @param zdbPath      数据路径
     * @param tableUrl     上传地址
     * @param attachmentBean  需要上传的手机附件的连接
     * @param context      初始化窗体的上下文
     */
    public void UploadBlockActivity(final String table, final String zdbPath, final String tableUrl, final AttachmentBean attachmentBean, Context context) {
        // Mirrors RequestBlockActivity: dialog first, then the worker with dialogMessage
        // installed.
        thread = new Thread() {
            public void run() {
                dataService.setMessage(dialogMessage);
                try {
                    UploadData(table, zdbPath, tableUrl, attachmentBean);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.setTitle("数据上传");

        progressdialog.setMax(100);
        progressdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        thread.interrupt();
                        dialog.dismiss();
                    }
                }
        );
        progressdialog.show();

        thread.start();
    }

    /**
     * 获取指定表的差异数据,创建差异包,上传差异包
     *
     * @param table        上传表名，以分号分隔（为空则上传全部表）
     * @param zdbPath      数据路径
     * @param tableUrl     上传地址
     * @param attachmentBean  需要上传的手机附件的连接
     * @throws InterruptedException
     */
    private void UploadData(String table, String zdbPath, String tableUrl, AttachmentBean attachmentBean) throws InterruptedException {
        // Same lock as downloads, so an upload and a download never run together through these
        // methods.
        if (lock.tryLock()) {
            try {
                // 获取上传表信息
                String[] tableNames = new String[0];
                // Null or empty `table` leaves zero names, meaning all tables; "t1;t2" gives
                // ["t1", "t2"].
                if (!TextUtils.isEmpty(table)) {
                    tableNames = table.split(";");
                }
                // URL and attachments are set on the shared service before diff data is gathered.
                dataService.setmUrl(tableUrl);
                dataService.setAttachmentBean(attachmentBean);

                // 获取差异数据
                if (!GetDiffData(zdbPath, tableNames)) {
                    // Failure to gather diffs stops the upload before any package is created.
                    dataService.getMessage().onFail(ExDataServiceDefine.UPLOADERROR, null);
                    return;
                }

                // 创建差异包
                String datakey_up = UUID.randomUUID().toString();
                boolean bRet;
                // tableNames is never null here; a non-empty array picks the per-table overload,
                // otherwise the all-tables one.
                if (tableNames != null && tableNames.length > 0) {
                    bRet = dataService.CreateDiff(zdbPath, tableNames, 30, datakey_up);
                } else { //上传全部表
                    bRet = dataService.CreateDiff(zdbPath, 30, datakey_up);
                }

                // 上传差异包
                if (bRet) {
                    // Upload runs only if the diff package was created.
                    bRet = dataService.Upload(zdbPath);
                }

                // onSuccess is sent only when both steps return true; this method itself sends no
                // failure callback when either returns false.
                if (bRet) {
                    dataService.getMessage().onSuccess(ExDataServiceDefine.UPLOADSUC, null);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 获取指定表（未指定时为全部表）的差异数据
     *
     * @param zdbPath    数据路径
     * @param tableNames 上传表
     */
    private boolean GetDiffData(String zdbPath, String[] tableNames) {
        boolean bRet;
        // Passed as null by value, so the callee cannot fill this variable; only the boolean
        // result is used.
        List<DiffTable> newDiffTablesDatas = null;
        if (tableNames.length > 0) {
            bRet = dataService.GetDiffData(zdbPath, tableNames, newDiffTablesDatas);
        } else {
            bRet = dataService.GetDiffData(zdbPath, newDiffTablesDatas);
        }
        return bRet;
    }

    // endregion ----------创建差异包并上传----------

    // 递归删除目录及其中的全部内容
    private boolean deleteDir(File dir) {
        // A plain file skips the loop and is deleted directly; recursion stops at the first failed
        // child, leaving the rest in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // 目录此时为空，可以删除
        return dir.delete();
    }

    // region ----------PC工具下传和上传----------

    /**
     * 用扫描到的数据请求下载数据
     *
     * @param qrinfo 扫描PC工具的二维码获取的内容
     */
    public void RequestDataToPC(Context context, final String qrinfo) {
        // PC download through dataServicePc; no lock is taken, and the thread waits one second
        // after DownloadRequest returns before ending.
        thread = new Thread() {
            public void run() {
                try {
                    dataServicePc.setMessage(dialogMessage);
                    dataServicePc.DownloadRequest(qrinfo);
                    this.sleep(1000);
                } catch (InterruptedException e) {
                    System.out.println("ATask.run() interrupted!");
                }

            }
        };
        // Unlike the other dialogs this one has no Cancel button, so it closes only through
        // dialogMessage's success or failure.
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.setTitle("数据下载");
        progressdialog.setMax(100);
        progressdialog.show();
        thread.start();

    }

    /**
     * @param context   上下文
     * @param zdbPath   数据包路径
     * @param pattern   上传模式
     * @param codedString 二维码字符串
     */
    public void upLoadDataToPC(Context context, final String codedString, final String zdbPath, final int pattern) {
        // PC upload, built the same way as RequestDataToPC, with the same one-second wait and no
        // lock.
        thread = new Thread() {
            public void run() {
                try {
                    dataServicePc.setMessage(dialogMessage);
                    dataServicePc.upLoadData(codedString, zdbPath, pattern);
                    this.sleep(1000);
                } catch (InterruptedException e) {
                    System.out.println("ATask.run() interrupted!");
                }
            }
        };
        // Also without a Cancel button; only a final callback from dataServicePc dismisses it.
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.setTitle("数据上传");
        progressdialog.setMax(100);
        progressdialog.show();
        thread.start();
    }

    // endregion ----------PC工具下传和上传----------

    /**
     * 传输完成或出现异常时弹出提示框
     */
    public Handler updownHandler = new Handler() {
        // The Handler binds to the Looper of the thread that constructs UploadAndDown, so the
        // dialogs show there, normally the main thread.
        public void handleMessage(Message msg) {
            // Relies on `progressdialog` being set; messages arrive only via dialogMessage, which
            // only the dialog methods install.
            AlertDialog.Builder builder = new AlertDialog.Builder(progressdialog.getContext());
            AlertDialog dialog;
            switch (msg.what) {
                case 1://成功

                    final String log = msg.getData().getString("message");
                    String messageLog;
                    // If the success text names an existing file, it is shown with a
                    // download-complete prefix; other text is shown as is.
                    if (new File(log).exists()) {
                        messageLog = "下载完成：" + log;
                    } else {
                        messageLog = log;
                    }
                    builder.setCancelable(true)
                            .setMessage(messageLog)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            // The caller's onSuccess gets the raw text, not the
                                            // prefixed one, and only after the user taps OK.
                                            message.onSuccess(log, null);
                                        }
                                    });
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;

                case 2://失败
                    // The failure dialog only informs the user; nothing is forwarded to the
                    // caller's listener.
                    builder = new AlertDialog.Builder(progressdialog.getContext());
                    builder.setCancelable(true)
                            .setMessage(msg.getData().getString("message"))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Passed straight to dataService; it affects later downloads that go through it.
     */
    public void setUseNewRequestData(boolean useNewRequestData) {
        dataService.setUseNewRequestData(useNewRequestData);
    }
}
