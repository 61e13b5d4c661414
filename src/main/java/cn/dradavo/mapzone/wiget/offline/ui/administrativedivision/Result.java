/*
 * Holds either a value or an error message, and the code records which one it is, starting at -1
 * (failing). setResult marks success only for a non-null value while no error message is set,
 * whereas setErrorInfo always marks failure, so an error wins over a value in either call order.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.text.TextUtils;

public class Result<T> {
    public static final int RESULT_CODE_SUCCESSFUL=0;
    public static final int RESULT_CODE_FAILING=-1;

    private int code=-1;
    private T result;
    private String errorInfo ="";

    public Result(int code) {
        this.code = code;
    }
    public Result() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(T result) {
        this.result = result;
        if (result!=null&& TextUtils.isEmpty(errorInfo))
            code = RESULT_CODE_SUCCESSFUL;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        code = RESULT_CODE_FAILING;
    }


    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
