package com.tornelor;

/**
 * Callbacks may arrive on a worker thread. With the dialog variants, schedule is shown against a
 * maximum of 100.
 */
public interface UploadAndDownMessage {

    /**
     * 返回进度消息
     *
     * @param schedule     数据传输进度
     * @param message      提示信息
     * @param otherMessage 其他信息
     */
    void onReceiveMessage(int schedule, String message, Object otherMessage);

    /**
     * 下传或上传成功时返回
     *
     * @param message      提示信息
     * @param otherMessage 其他信息
     */
    void onSuccess(String message, Object otherMessage);

    /**
     * 下传或上传异常时返回
     *
     * @param message      提示信息
     * @param otherMessage 其他信息
     */
    void onFail(String message, Object otherMessage);
}
