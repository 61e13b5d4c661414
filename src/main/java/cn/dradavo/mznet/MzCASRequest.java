/*
 * Builds one JSON request parameter and then serves as the OkHttp callback for that same request.
 * Builder renders the param text from a project id, an optional token and two maps of string
 * pairs, each inside an object with its own version; MzNet.call posts it with the separate version
 * field. On reply, onResponse strips outer quotes and splits off the version prefix. For 1001
 * only, disposeResponse1 reads the JSON and reports action~actionData or a failure message.
 */
package cn.dradavo.mznet;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MzCASRequest implements Callback {

    //mzcas msg
    public static final String JSON_KEY_VERSION = "version";

    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_ACTION_DATA = "actionData";
    private static final String JSON_KEY_MSG = "msg";
    private static final String JSON_KEY_ACTION = "action";
    private static final String JSON_KEY_PROJECT_DATA = "projectData";

    /**
     * A response counts as a success only when its status equals this string exactly.
     */
    private static final String RESPONSE_STATUS_1 = "1";

    private static final String REQUEST_VERSION = "1001";

    /**
     * Top-level protocol version that MzNet sends next to param; Builder never changes it, so it
     * stays 1001 unless setVersion is called.
     */
    private String version = REQUEST_VERSION;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    private String url;
    private String param;
    private File file;
    /**
     * Required: every outcome path reports to it without a null check. The attach listener below
     * is optional and skipped when null.
     */
    private MzNetListener mzNetListener;
    private MzNetAttachListener mzProjectAttachListener;



    @Override
    public void onFailure(Call call, IOException e) {
        mzNetListener.onFailure("msg: " + e.toString());
        Log.v("","onFailure44");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            mzNetListener.onFailure("msg: code=" + response.code());
            Log.v("","onFailure53");
            return;
        }

        String re = response.body().string();
        re = re.trim();
        if (re.startsWith("\"")) {
            re = re.substring(1);
        }
        if (re.endsWith("\"")) {
            re = re.substring(0, re.lastIndexOf("\""));
        }
        re = re.replaceAll("\\\\\"", "\"");

        int versionIndex = re.indexOf("{");
        if (versionIndex < 0) {
            mzNetListener.onFailure("msg: Response format error");
            return;
        }
        String version = re.substring(0, versionIndex);

        // Only the 1001 reply format is understood; any other prefix, including an empty one from
        // a body starting with a brace, is reported as a version error.
        switch (version) {
            case "1001":
                disposeResponse1(re.substring(versionIndex));
                break;

            default:
                mzNetListener.onFailure("msg: Response version error, response version: " + version);
        }
    }

    /**
     * Expects action and status to be present; a missing one throws JSONException and ends in the
     * catch below. For status 1, actionData is also required, and projectData, when present, is
     * given to the attach listener before the main listener hears about the action.
     */
    private void disposeResponse1(String re) throws IOException {
        JSONObject json = null;
        try {
            json = new JSONObject(re);
            String action = json.getString(JSON_KEY_ACTION);
            String status = json.getString(JSON_KEY_STATUS);
            String msg = "";
            if (json.has(JSON_KEY_MSG)) {
                msg = json.getString(JSON_KEY_MSG);
            }

            if (RESPONSE_STATUS_1.equals(status)) {
                String actionData = json.getString(JSON_KEY_ACTION_DATA);
                if (json.has(JSON_KEY_PROJECT_DATA)) {
                    String projectData = json.getString(JSON_KEY_PROJECT_DATA);

                    if (mzProjectAttachListener != null) {
                        mzProjectAttachListener.onNetAttachListener(
                                action, projectData);
                    }
                }
                // The action and its data are joined with a tilde, e.g. action login with
                // actionData abc gives login~abc.
                mzNetListener.onActionResponse(action + "~" + actionData);
            } else {
                mzNetListener.onFailure("服务器返回错误 msg: " + msg);
                Log.v("","onFailure74");
            }

        } catch (JSONException e) {
            // json is null only when the text itself failed to parse; then the parser's message is
            // reported as is.
            if (json == null) {
                mzNetListener.onFailure("msg: " + e.toString());
                Log.v("","onFailure84");
                return;
            }
            //上一步无法解析失败的错误提示
            try {
                JSONObject errorJson = json.getJSONObject(JSON_KEY_ACTION_DATA);
                mzNetListener.onFailure("服务器返回错误 msg: " + errorJson.getString(JSON_KEY_MSG));
            } catch (JSONException e1) {
                e1.printStackTrace();
                mzNetListener.onFailure("msg: " + e.toString());
                Log.v("","onFailure84");
            }
        }
    }

    public String param() {
        return param;
    }

    public String url() {
        return url;
    }

    public File file() {
        return file;
    }

    public MzNetListener mzNetListener() {
        return mzNetListener;
    }

    public void setMzProjectAttachListener(MzNetAttachListener mzNetAttachListener) {
        this.mzProjectAttachListener = mzNetAttachListener;
    }

    /**
     * Collects the request pieces; every setter returns the builder for chaining. build copies the
     * listener, service URL and file into a new request and renders the param JSON, with both
     * versions defaulting to 1001 and written as quoted strings.
     */
    public static class Builder {
        private String service;
        private String projectId;
        private String token;
        private Map actionData = new HashMap();
        private Map projectData = new HashMap();
        private int actionVersion = 1001;
        private int projectParamVersion = 1001;
        private File file;
        private MzNetListener listener;

        public Builder() {
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder listener(MzNetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public Builder actionVersion(int actionVersion) {
            this.actionVersion = actionVersion;
            return this;
        }

        public Builder projectParamVersion(int version) {
            this.projectParamVersion = version;
            return this;
        }

        public Builder addActionData(String paramName, String paramValue) {
            actionData.put(paramName, paramValue);
            return this;
        }

        public Builder addProjectData(String paramName, String paramValue) {
            projectData.put(paramName, paramValue);
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        /**
         * JSONObject.quote escapes the text and wraps it in quotes; those two quotes are cut so
         * the result fits between the quotes the builder writes itself. Example: a"b becomes a\"b,
         * and a null value becomes the text null.
         */
        private static String esc(Object value) {
            String quoted = JSONObject.quote(String.valueOf(value));
            return quoted.substring(1, quoted.length() - 1);
        }

        public MzCASRequest build() {
            MzCASRequest request = new MzCASRequest();
            request.mzNetListener = listener;

            StringBuilder json = new StringBuilder("{");

            // projectId is always written, so an unset id appears as "null"; the token entry is
            // left out when the token is null or empty.
            json.append("\"projectId\":\"").append(esc(projectId)).append("\",");
            if (!TextUtils.isEmpty(token)) {
                json.append("\"token\":\"").append(esc(token)).append("\",");
            }

            json.append("\"actionParam\":{");
            json.append("\"version\":\"").append(actionVersion).append("\",");
            // HashMap order decides key order, so entries may come out in any order; every value
            // is written as a JSON string.
            for (Object anActionData : actionData.keySet()) {
                json.append("\"").append(esc((String) anActionData))
                        .append("\":\"")
                        .append(esc(actionData.get(anActionData)))
                        .append("\",");
            }

            // Drops the last comma; the version entry guarantees there is one. Example: version
            // 1001 plus k=v gives {"version":"1001","k":"v"}.
            json.deleteCharAt(json.length() - 1);

            json.append("},");

            json.append("\"projectParam\":{");
            json.append("\"version\":\"").append(projectParamVersion).append("\",");
            for (Object aProjectData : projectData.keySet()) {
                json.append("\"").append(esc((String) aProjectData))
                        .append("\":\"")
                        .append(esc(projectData.get(aProjectData)))
                        .append("\",");
            }
            json.deleteCharAt(json.length() - 1);

            json.append("}");

            json.append("}");
            request.param = json.toString();

            request.url = service;
            request.file = file;

            return request;
        }
    }
}
