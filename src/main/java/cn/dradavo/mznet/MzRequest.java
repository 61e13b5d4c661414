/*
 * Builds a request to one service URL whose parameter is a JSON object of project id, project
 * service, app service, token, action and a nested actionData map; the action version is kept as a
 * string. The same object then acts as the OkHttp callback. A failed call or a non-2xx reply goes
 * to the listener's onFailure. A reply whose JSON part has status 1 hands its actionData string to
 * onActionResponse, and any other status also goes to onFailure. The getters expose the built URL,
 * version and parameter.
 */
package cn.dradavo.mznet;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request by action name: the reply is "version{status, msg, actionData}", and the listener gets
 * the actionData alone.
 */
public class MzRequest implements Callback {
    private String url;
    private String version;
    private String param;
    private File file;
    private MzNetListener mzNetListener;

    @Override
    public void onFailure(Call call, IOException e) {
        // Network errors and cancellations arrive here, with the exception's text as the message.
        mzNetListener.onFailure("msg: " + e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // The body is closed unread before reporting, since nothing from a failed reply is
            // used.
            response.close();
            mzNetListener.onFailure("msg: code=" + response.code());
            return;
        }
        String re = response.body().string().trim();
        // Whatever precedes the first "{" is the version prefix and is dropped; for example,
        // "1001{\"status\":1,...}" is parsed from the brace on.
        int versionIndex = re.indexOf("{");
        if (versionIndex < 0) {
            // A body with no "{" is passed on whole as the failure message.
            mzNetListener.onFailure("msg: " + re);
            return;
        }
        try {
            JSONObject json = new JSONObject(re.substring(versionIndex));
            // optString turns a numeric 1 into "1" as well, so status 1 and "1" both succeed; a
            // missing status reads as "" and fails.
            if ("1".equals(json.optString("status"))) {
                // getString throws when actionData is missing, and the catch then reports a
                // failure.
                mzNetListener.onActionResponse(json.getString("actionData"));
            } else {
                // Anything other than status 1 reports the server's msg after a fixed label.
                mzNetListener.onFailure("服务器返回错误 msg: " + json.optString("msg"));
            }
        } catch (JSONException e) {
            mzNetListener.onFailure("msg: " + e.toString());
        }
    }

    public String url() {
        return url;
    }

    public String version() {
        return version;
    }

    public String param() {
        return param;
    }

    public File file() {
        return file;
    }

    public static class Builder {
        private String service;
        private String projectService;
        private String serviceApp;
        private String token;
        private String action;
        /**
         * Sent as the request version when actionVersion is never called.
         */
        private int actionVersion = 1;
        private String projectId;
        private Map<String, String> actionData = new HashMap<>();
        private MzNetListener listener;

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public Builder projectService(String projectService) {
            this.projectService = projectService;
            return this;
        }

        /**
         * Fills the JSON key "service", whereas service() sets the request URL.
         */
        public Builder service_app(String serviceApp) {
            this.serviceApp = serviceApp;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder actionVersion(int actionVersion) {
            this.actionVersion = actionVersion;
            return this;
        }

        public Builder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder addActionData(String name, String value) {
            // A repeated name overwrites the earlier value.
            actionData.put(name, value);
            return this;
        }

        public Builder listener(MzNetListener listener) {
            this.listener = listener;
            return this;
        }

        public MzRequest build() {
            MzRequest request = new MzRequest();
            request.mzNetListener = listener;
            // The service string becomes the URL; the JSON "service" field comes from service_app
            // instead.
            request.url = service;
            request.version = String.valueOf(actionVersion);
            JSONObject json = new JSONObject();
            try {
                // org.json's put removes the key for a null value, so fields that were never set
                // are left out of the JSON rather than written as null.
                json.put("projectId", projectId);
                json.put("projectService", projectService);
                json.put("service", serviceApp);
                json.put("token", token);
                json.put("action", action);
                json.put("actionData", new JSONObject(actionData));
            } catch (JSONException e) {
                // An error here is only printed; param is still built from the keys put so far.
                e.printStackTrace();
            }
            request.param = json.toString();
            return request;
        }
    }
}
