/*
 * Fetches administrative-region data from an HTTP data service: a region's child list, a region's
 * outline geometry, the logged-in user's own region and the levels allowed for download. Public
 * methods run blocking OkHttp calls on background tasks and hand results to listener callbacks.
 * Private fetch helpers append readable failure messages to a shared error list instead of
 * throwing. The static instance caches the HTTP client, the user's region and the download levels;
 * getDownloadInfo fills the last two, and getUserZQ and isAllowDownload read them afterwards.
 */
package cn.dradavo.mapzone.zq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginInfo;

import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;
import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.tordedor.IGetChildListListen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地域属性 加载数据提供者
 */
public class ZQDataProvider {

    /**
     * Created eagerly. Both request helpers take the HTTP client from this instance, so its client
     * is the one used even when another instance makes the call.
     */
    private static ZQDataProvider instance = new ZQDataProvider();

    public static ZQDataProvider getInstance() {
        return instance;
    }

    // 获取子级地域
    public static String URL_GET_CHILDREN = "/zq/queryChild/%s/%s/0";
    // 获取图形
    public static String URL_GET_SHAPE = "/zq/queryByCode/%s/%s/2";
    // 获取地域
    public static String URL_GET_USER = "/zq/queryByCode/%s/%s/0";
    // 初始展示级别
    public static int START_SHOW_LEVEL = 0;
    // 允许最大下载级别
    public static int ALLOWED_DOWNLOAD_LEVEL = 0;

    /**
     * Created lazily by getOkHttpClient and then reused for every request.
     */
    private OkHttpClient okHttpClient;      // 请求器

    /**
     * Cached result of getUserInfo. It is null until a fetch succeeds, and it is cleared when the
     * login's zqcode no longer matches it.
     */
    private TreeAdapterBean user;   // 用户所属级别

    /**
     * Builds the client on first call and returns the same one after that.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
    
    // 允许下载的级别列表
    private int[] downloadLevels;

    /**
     * getDownloadLevels replaces this array after a successful fetch. While both this array and
     * user are non-null, getDownloadInfo skips fetching.
     */
    public void setDownloadLevels(int[] downloadLevels) {
        this.downloadLevels = downloadLevels;
    }

    /**
     * Runs getShape in the background through CommonTask. It then calls onFailure with code -1 and
     * the first collected error, or onSuccessful with the geometry.
     */
    public void getGeometry(Context context, final String code, final String name, final IGetGeometryListen getGeometryListen) {
        CommonTask commonTask = new CommonTask(context, "获取政区图形中……", new CommonTaskListener() {
            // Recreated in doingOperate so each run starts empty; resultOperate reads it
            // afterwards to build the failure text.
            List<String> errorInfo;

            @Override
            public Object doingOperate() {
                errorInfo = new ArrayList<>();
                return getShape(code, name, errorInfo);
            }

            @Override
            public boolean resultOperate(Context context, Object object) {
                if (getGeometryListen != null) {
                    // A null result also covers a 200 response with an empty body, where no error
                    // was collected. In that case the message ends with an empty reason.
                    if (object == null || !(object instanceof IGeometry)) {
                        String error = "";
                        if (errorInfo.size() > 0) {
                            error = errorInfo.get(0);
                        }
                        getGeometryListen.onFailure(-1, "政区(" + code + ")获取图形失败:" + error);
                    } else {
                        IGeometry g = (IGeometry) object;
                        getGeometryListen.onSuccessful(g);
                    }
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {
            }
        });
        commonTask.execute();
    }

    /**
     * Builds the shape URL, requests it and parses the "shape" WKT into an IGeometry. For example,
     * serviceId "s1" and code "110000" give baseUrl + "/zq/queryByCode/s1/110000/2". getBaseUrl
     * throws when serviceId is empty, and that exception is not caught here.
     */
    private IGeometry getShape(String code, String name, List<String> errorInfo) {
        // 返回图形
        IGeometry geometry = null;
        // 获取图形
        String URL = getBaseUrl() + URL_GET_SHAPE;
        String serviceId = AppSettingsConfig.getInstance().getService_id();
        String geometryUrl = String.format(URL, serviceId, code);
        // 请求
        String jsonStr = getRequestOkHttp(geometryUrl, errorInfo);
        // 解析
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // 对查询的 shape 值进行判断
                String geoWKT = jsonObject.getString("shape");
                // A JSON null read through getString comes back as the text "null", so that text
                // is treated as a missing shape.
                if (geoWKT != null && !geoWKT.trim().equalsIgnoreCase("null")) {
                    // 裁剪 wkt
                    geoWKT = geoWKT.replaceAll("\\)\\s*,\\s*\\(", "),(");
                    // 去掉起始点的第三维数值0
                    geoWKT = geoWKT.replaceAll("\\s+0,", ",");
                    // 去掉结束时第三维的0
                    geoWKT = geoWKT.replaceAll("\\s+0\\)", ")");
                    // After the three replacements, "POLYGON ((1 2 0, 3 4 0))" becomes "POLYGON
                    // ((1 2, 3 4))": the trailing zero coordinate is removed before each comma and
                    // each closing bracket.
                    mzGeometry mzGeometry = mzConverter.WKT2mzGeom(geoWKT);
                    if (mzGeometry == null) {
                        errorInfo.add(name + "(" + code + ")获取图形失败 : WKT 转 geometry 失败");
                    } else {
                        // Both the converted geometry's srid and the resulting IGeometry's
                        // coordinate system are set to WGS84.
                        CoordinateSystem wgs84 = CoordinateSystem.createWGS84();
                        mzGeometry.setSrid(wgs84.getSrid());
                        geometry = GeometryUtils.mzGeometry2IGeometry(mzGeometry);
                        geometry.setCoordinateSystem(wgs84);
                    }
                } else {
                    errorInfo.add(name + "(" + code + ")获取图形失败 : WKT 内容为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorInfo.add(name + "(" + code + ")获取图形失败: 服务器返回的数据存在错误 ：" + e.toString());
            }
        }
        // Null on any failure. errorInfo explains why, except when the server answered 200 with an
        // empty body.
        return geometry;
    }

    /**
     * Works the same way as getGeometry. A non-null list, even an empty one, is reported through
     * onGetChildList.
     */
    public void getNodeChildren(
            Context context, final String code, String name, final IGetChildListListen listener) {

        CommonTask commonTask = new CommonTask(context, "获取子级列表中……", new CommonTaskListener() {
            private List<String> errorInfo;

            @Override
            public Object doingOperate() {
                errorInfo = new ArrayList<>();
                return getChildData(code, errorInfo);
            }

            @Override
            public boolean resultOperate(Context context, Object object) {
                if (listener != null) {
                    if (object == null) {
                        String error = "";
                        if (errorInfo.size() > 0) {
                            error = errorInfo.get(0);
                        }
                        listener.onFailure(name + "(" + code + ")获取子级列表失败:" + error);
                    } else {
                        List<TreeAdapterBean> nodeList = (List<TreeAdapterBean>) object;
                        listener.onGetChildList(nodeList);
                    }
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        commonTask.execute();
    }

    /**
     * Requests, for example, baseUrl + "/zq/queryChild/s1/110000/0" and turns each entry of the
     * "child" array into a TreeAdapterBean. Each entry needs "code". A missing "name" becomes "",
     * and a missing or empty level, id or pid becomes 0.
     */
    private List<TreeAdapterBean> getChildData(String code, List<String> errorInfo) {
        List<TreeAdapterBean> treeBeanList = null;
        // 政区子级请求获取
        String URL = getBaseUrl() + URL_GET_CHILDREN;
        String serviceId = AppSettingsConfig.getInstance().getService_id();
        String requestUrl = String.format(URL, serviceId, code);
        String jsonStr = getRequestOkHttp(requestUrl, errorInfo);
        // 解析
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // The list is created before parsing, so a body without a "child" key yields an
                // empty list rather than null.
                treeBeanList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("child")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("child");
                    int count = jsonarray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject json = jsonarray.getJSONObject(i);
                        String name = "", code1;
                        if (json.has("name")) {
                            name = json.getString("name");
                        }
                        code1 = json.getString("code");
                        int level = getInt(json, "level");
                        long id = getLong(json, "id");
                        long pid = getLong(json, "pid");
                        TreeAdapterBean bean = new TreeAdapterBean(id, pid, code1, name, level);
                        treeBeanList.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error, including a missing "code" or a NumberFormatException from
                // getInt or getLong, discards the partial list so the caller reports a failure.
                treeBeanList = null;
                String stackTraceString = Log.getStackTraceString(e);
                errorInfo.add("json 解析出错：" + stackTraceString);
            }
        }
        return treeBeanList;
    }

    @NonNull
    private static String getBaseUrl() {
        String serviceId = AppSettingsConfig.getInstance().getService_id();
        if (TextUtils.isEmpty(serviceId)) {
            throw new NullPointerException("项目中使用了数据服务2.0，请在项目中配置 serviceId");
        }
        String servicePath = AppSettingsConfig.getInstance().getService_path();
        if (servicePath == null) {
            servicePath = "";
        }
        return "http://" + Constances.getSERVICE_IP() + servicePath;
    }

    // 产生http请求并得到返回
    private String getRequestOkHttp(String url, List<String> error) {
        // 返回的json
        String result = "";
        // Blocking GET that must run off the main thread. It returns the body decoded as UTF-8
        // only for status 200; otherwise it returns "" and appends the reason to error.
        OkHttpClient okHttpClient = ZQDataProvider.getInstance().getOkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.code() == 200) {
                // Copies the whole body in 10 KB chunks before decoding, so multi-byte characters
                // split across chunks are decoded correctly.
                InputStream is = response.body().byteStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 10];
                int len;
                while (-1 != (len = is.read(buffer))) {
                    baos.write(buffer, 0, len);
                    baos.flush();
                }
                result = baos.toString("utf-8");
            } else {
                String msg = response.message();
                if (TextUtils.isEmpty(msg)) {
                    // Formats the status text: a 404 with message "Not Found" yields
                    // "连接服务器失败：code=404,Not Found", and an empty message ends the text with "。".
                    msg = "。";
                } else {
                    msg = "," + msg;
                }
                error.add("连接服务器失败：code=" + response.code() + msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            error.add("发送网络请求失败：" + e.toString());
        } finally {
            if (response != null) {
                // Closing in finally releases the connection for non-200 responses and after
                // exceptions as well.
                response.close();
            }
        }
        return result;
    }

    // 获取用户的所属地域
    public TreeAdapterBean getUserZQ() {
        // Null until getDownloadInfo's background fetch has stored a region.
        return user;
    }
    
    /**
     * Called only from getDownloadInfo's background thread. It keeps the cached region when the
     * login's zqcode matches its name, ignoring case. Otherwise it clears the cache and fetches
     * the region for that zqcode.
     */
    @SuppressLint("StaticFieldLeak")
    private void getUserInfo(List<String> error) {
        String zqcode = LoginCAS.getInstance().getLoginInfo().getZqcode();
        if (user != null) {
            if (zqcode.equalsIgnoreCase(user.getName())) {
                return;
            } else {
                user = null;
            }
        }
        // Stops before any request when no user is logged in, leaving user null.
        if (!LoginCAS.getInstance().isLogin()) {
            error.add("请登录后在进行当前操作。");
            return;
        }
        try {
            // 获取登录用户信息
            String URL = getBaseUrl() + URL_GET_USER;
            String serviceId = AppSettingsConfig.getInstance().getService_id();
            String requestUrl = String.format(URL, serviceId, zqcode);
            // 请求 json
            String jsonStr = getRequestOkHttp(requestUrl, error);
            // 解析数据
            if (TextUtils.isEmpty(jsonStr)) {
                error.add("获取用户政区信息失败：服务器返回为空。");
            } else {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String name = "", code;
                if (jsonObject.has("name")) {
                    name = jsonObject.getString("name");
                }
                code = jsonObject.getString("code");
                int level = getInt(jsonObject, "level");
                long id = getLong(jsonObject, "id");
                long pid = getLong(jsonObject, "pid");
                // user is set only after every field has parsed. Because it was cleared earlier,
                // any failure leaves it null.
                user = new TreeAdapterBean(id, pid, code, name, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.add("获取用户政区信息失败：" + e.toString());
        }
    }

    /**
     * Reads the value as a string and then parses it, so both 3 and "3" give 3. A missing key or
     * empty value gives 0, and non-numeric text throws NumberFormatException to the caller.
     */
    private int getInt(JSONObject jsonObject, String key) {
        int level = 0;
        if (jsonObject.has(key)) {
            try {
                String strLevel = jsonObject.getString(key);
                if (!TextUtils.isEmpty(strLevel)) {
                    level = Integer.parseInt(strLevel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return level;
    }

    /**
     * Same rules as getInt, but parses a long.
     */
    private long getLong(JSONObject jsonObject, String key) {
        long level = 0;
        if (jsonObject.has(key)) {
            try {
                String strLevel = jsonObject.getString(key);
                if (!TextUtils.isEmpty(strLevel)) {
                    level = Long.parseLong(strLevel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return level;
    }

    // 能否下载当前级别
    public boolean isAllowDownload(int level) {
        // Linear search through the cached levels. It returns false until the levels have loaded;
        // with levels {2, 3}, level 3 returns true and level 4 returns false.
        boolean isAllowDownload = false;
        if (downloadLevels == null || downloadLevels.length == 0) {
            return isAllowDownload;
        }
        int length = downloadLevels.length;
        for (int i = 0; i < length; i++) {
            if (downloadLevels[i] == level) {
                isAllowDownload = true;
                break;
            }
        }
        return isAllowDownload;
    }

    /**
     * 进行地域属性初始化操作
     */
    public void initData() {
        // Drops the cached region if the logged-in zqcode has changed, then refetches without a
        // listener, so any errors are discarded.
        if (user != null) {
            LoginInfo loginInfo = LoginCAS.getInstance().getLoginInfo();
            if (loginInfo != null && !user.getName().equalsIgnoreCase(loginInfo.getZqcode())) {
                user = null;
            }
        }
        getDownloadInfo(null);
    }

    /**
     * errorInfo is empty when both the user-region fetch and the level fetch succeeded.
     */
    public interface InitListen {
        void onResult(List<String> errorInfo);
    }

    /**
     * getGeometry always passes -1 as the code.
     */
    public interface IGetGeometryListen {
        void onFailure(int code, String message);

        void onSuccessful(IGeometry geometry);
    }

    /**
     * When both caches are filled, the listener is called at once on the caller's thread with an
     * empty list. Otherwise both fetches run on an AsyncTask, and the listener runs in
     * onPostExecute.
     */
    public void getDownloadInfo(final InitListen initListen) {
        if (user != null && downloadLevels != null) {
            if (initListen != null) {
                initListen.onResult(new ArrayList<String>());
            }
            return;
        }
        AsyncTask<Object, Object, String> getLevelTask = new AsyncTask<Object, Object, String>() {

            List<String> error;

            @Override
            protected String doInBackground(Object... params) {
                error = new ArrayList<>();
                // The level fetch runs even if the user-region fetch failed. Both write their
                // messages into the same list.
                getUserInfo(error);
                getDownloadLevels(error);
                return "";
            }

            @Override
            protected void onPostExecute(String jsonStr) {
                super.onPostExecute(jsonStr);
                if (initListen != null) {
                    initListen.onResult(error);
                }
            }
        };
        getLevelTask.execute();
    }

    /**
     * POSTs an empty form to the dataSyncService download-level endpoint for the current project
     * and stores the returned levels.
     */
    private void getDownloadLevels(List<String> error) {
        OkHttpClient okHttpClient = ZQDataProvider.getInstance().getOkHttpClient();
        RequestBody formBody = new FormBody.Builder().build();

        Request request = new Request.Builder()
                .url("http://" + Constances.getSERVICE_IP() + "/dataSyncService/projectdata/getDownloadLevelDatas/"
                        + Constances.getDataProject(null))
                .post(formBody)
                .build();

        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();

            // Any other status, IO failure or JSON failure adds an error, and downloadLevels
            // keeps its old value, which is null on the first run.
            if (response.code() == 200) {
                InputStream is = response.body().byteStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 10];
                int len;
                while (-1 != (len = is.read(buffer))) {
                    baos.write(buffer, 0, len);
                    baos.flush();
                }
                String result = baos.toString("utf-8");

                JSONObject object = new JSONObject(result);
                int code = object.getInt("retCode");
                // retCode 100 marks success. downloadLevelDatas is a JSON array held as a string,
                // so "[\"1\",\"2\"]" becomes {1, 2}.
                if (code == 100) {
                    String downloadLevelDatas = object.getString("downloadLevelDatas");
                    JSONArray levels = new JSONArray(downloadLevelDatas);
                    int[] newLevels = new int[levels.length()];
                    for (int i = 0; i < levels.length(); i++) {
                        newLevels[i] = Integer.parseInt(levels.getString(i));
                    }
                    // The field is assigned only after the whole array has parsed, so readers
                    // never see a partly filled array.
                    downloadLevels = newLevels;
                } else {
                    error.add("获取可下载级别失败：" + object.getString("message"));
                }
            } else {
                error.add("获取可下载级别失败：code=" + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
            error.add("获取可下载级别失败：" + e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            error.add("获取可下载级别失败：" + e.toString());
        } finally {
            if (response != null) {
                response.close();
            }
        }

    }

}
