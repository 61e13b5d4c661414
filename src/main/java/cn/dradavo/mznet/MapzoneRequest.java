/*
 * Acts as the OkHttp callback for one URL and passes the reply to a MapzoneNetListener, split into
 * a version prefix and a JSON part. The listener must be set through setMzNetListener before the
 * call completes, since both callbacks use it directly.
 */
package cn.dradavo.mznet;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MapzoneRequest implements Callback {
    private File file;
    private String url;
    private MapzoneNetListener mzNetListener;

    @Override
    public void onFailure(Call call, IOException e) {
        // Timeouts are recognised by the exception text and reported with a short fixed message;
        // other errors pass on their full text.
        if (e.toString().contains("timed out")) {
            mzNetListener.onFailure("链接超时");
        } else {
            mzNetListener.onFailure(e.toString());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // 响应格式: 版本号 + JSON，可能整体被引号包裹并带转义引号
            String re = response.body().string();
            re = re.trim();
            if (re.startsWith("\"")) {
                re = re.substring(1);
            }
            if (re.endsWith("\"")) {
                re = re.substring(0, re.lastIndexOf("\""));
            }
            re = re.replaceAll("\\\\\"", "\"");

            // Example: the body "1001{\"a\":1}" loses its outer quotes and escapes to become
            // 1001{"a":1}, giving version 1001 and {"a":1}. A body with no brace goes to onFailure
            // whole.
            int versionIndex = re.indexOf("{");
            if (versionIndex < 0) {
                mzNetListener.onFailure(re);
                return;
            }
            String version = re.substring(0, versionIndex);
            mzNetListener.onResponse(version, re.substring(versionIndex));
        } else {
            mzNetListener.onFailure(response.body().string());
        }
    }


    public String url() {
        return url;
    }

    public File file() {
        return file;
    }

    public MapzoneRequest(String url) {
        this.url = url;
    }

    public void setMzNetListener(MapzoneNetListener mzNetListener) {
        this.mzNetListener = mzNetListener;
    }
}
