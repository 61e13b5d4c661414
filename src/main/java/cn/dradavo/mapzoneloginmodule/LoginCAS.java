// Stand-in for the sign-in module's CAS client: posts user and password to the service's login.do and keeps the result.
package cn.dradavo.mapzoneloginmodule;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradavo.mznet.MzCASRequest;
import cn.dradavo.mznet.MzNet;
import cn.dradavo.mznet.MzNetListener;

public class LoginCAS {
    /**
     * These names are the Intent extra keys that LoginCASActivity reads before calling init.
     */
    public static final String SERVICE = "SERVICE";
    public static final String VERSION = "VERSION";
    public static final String ACTIONVERSION = "ACTIONVERSION";
    public static final String PROJECTVERSION = "PROJECTVERSION";
    public static final String PROJECTID = "PROJECTID";
    public static final String LOGININFO = "LOGININFO";

    public interface AutoLoginListen {
        void onResult(int code, String msg);
    }

    /**
     * One eagerly created instance holds the configuration and the signed-in state for the whole
     * process; Login.getInstance returns this same object.
     */
    private static LoginCAS instance = new LoginCAS();

    /**
     * The defaults below stay in effect until init is called.
     */
    private String service = "";
    private String version = "1001";
    private int actionVersion = 1001;
    private int projectParamVersion = 1001;
    private String projectId = "";
    /**
     * Null means not signed in; only a successful login replaces it, so a failed attempt keeps any
     * earlier sign-in.
     */
    private LoginInfo loginInfo;

    public static LoginCAS getInstance() {
        return instance;
    }

    public void init(String service, String version, int actionVersion, int projectParamVersion, String projectId) {
        // A null service becomes empty, so the login URL is just "login.do" rather than starting
        // with "null"; the other values are kept as given, even when null.
        this.service = service == null ? "" : service;
        this.version = version;
        this.actionVersion = actionVersion;
        this.projectParamVersion = projectParamVersion;
        this.projectId = projectId;
    }

    public boolean isLogin() {
        return loginInfo != null;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Does the same as login; no saved credentials are read here.
     */
    public void autoLogin(String user, String pwd, AutoLoginListen listen) {
        login(user, pwd, listen);
    }

    /** Code 1 with an empty message on success, 0 with the server's message otherwise. */
    public void login(final String user, final String pwd, final AutoLoginListen listen) {
        MzCASRequest.Builder builder = new MzCASRequest.Builder();
        // The URL is the service string with "login.do" appended; for example, "api/" gives
        // "api/login.do", so the service needs its trailing separator.
        builder.service(service + "login.do").actionVersion(actionVersion)
                .projectParamVersion(projectParamVersion).projectId(projectId)
                .addActionData("user", user).addActionData("pwd", pwd)
                .listener(new MzNetListener() {
                    @Override
                    public void onActionResponse(String actionResponse) {
                        // Keeps what follows the first '~'; for example, "x~{...}" gives "{...}".
                        // With no '~', indexOf returns -1 and the whole response is parsed.
                        String actionData = actionResponse.substring(actionResponse.indexOf('~') + 1);
                        try {
                            JSONObject json = new JSONObject(actionData);
                            // optString gives an empty string for any key the reply lacks, so
                            // missing fields don't fail the login; only a reply that isn't a JSON
                            // object does.
                            LoginInfo info = new LoginInfo(user, pwd);
                            info.setToken(json.optString("token"));
                            info.setUserID(json.optString("userId"));
                            info.setUserName(json.optString("userName"));
                            info.setZqcode(json.optString("zqCode"));
                            info.setZqInfo(json.optString("zqName"));
                            info.setUser_type(json.optString("userType"));
                            info.setActionData(actionData);
                            // Set before the listener runs, so isLogin is already true inside a
                            // success callback.
                            loginInfo = info;
                            listen.onResult(1, "");
                        } catch (JSONException e) {
                            listen.onResult(0, e.toString());
                        }
                    }

                    @Override
                    public void onFailure(String failedMsg) {
                        listen.onResult(0, failedMsg);
                    }
                });
        MzCASRequest request = builder.build();
        // The version string is set on the built request rather than through the builder.
        request.setVersion(version);
        new MzNet().call(request);
    }
}
