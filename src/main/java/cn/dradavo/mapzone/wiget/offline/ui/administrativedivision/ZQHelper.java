/*
 * Fetches administrative-division (政区) data over HTTP for the offline-download tree. A lazily
 * created singleton builds the tree root once, choosing by the configured data version between a
 * fixed national root with five monitoring regions and the division bound to the logged-in user.
 * Child lists and boundary shapes are fetched by filling placeholders in URL templates and running
 * a synchronous OkHttp call in getRequestOkHttp. The JSON body is then parsed into ADBean children
 * or a WGS84 IGeometry, and parsing runs only when the request did not fail. Results travel in a
 * Result object, where request failures carry code -1 and error text.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.dradavo.mapzone.zq.ZQDataProvider;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;
import com.calvira.dradavo.config.AppSettingsConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZQHelper {
    public static final String QUERY_MODE_ID = "0";
    public static final String QUERY_MODE_CODE = "1";
    public static final String QUERY_MODE_WKT = "2";
    /**
     * Mode segment sent to queryChild; in mode "0" the parent's id goes into the path, otherwise
     * its code parsed as a number (see getChildData).
     */
    private String query_child_mode = QUERY_MODE_CODE;
    private String query_child_type = "0";
    /**
     * Type segment sent with every queryByCode shape request.
     */
    private String query_shape_type = "2";

    public static final String FIELD_ID = "{id}";
    public static final String FIELD_CODE = "{code}";
    public static final String FIELD_MODE = "{mode}";
    public static final String FIELD_TYPE = "{type}";

    public static final String HOST_QUERY = "203.0.113.36";
    /**
     * Placeholders are filled in getChildData; for example id 200001, mode "1" and type "0" give
     * .../queryChild/200001/1/0.
     */
    public static final String URL_QUERY_CHILD_INFO = "http://" + HOST_QUERY + "/web-ws/ws/rest/zq/queryChild/"
            + FIELD_ID + "/" + FIELD_MODE + "/" + FIELD_TYPE;
    /**
     * For example code "200001" with the default shape type "2" gives .../queryByCode/200001/2.
     */
    public static final String URL_QUERY_SHAPE = "http://" + HOST_QUERY + "/web-ws/ws/rest/zq/queryByCode/"
            + FIELD_CODE + "/" + FIELD_TYPE;

    /**
     * Tree list for the view; it is seeded with the root on its first read while empty, and it can
     * be replaced wholesale through setZQListCache.
     */
    private ArrayList<Node> ZQListCache = new ArrayList<>();
    private static ZQHelper instance;
    private ZQHelper() {}

    /**
     * The null check is repeated inside the class lock so that two threads racing on first use do
     * not both construct a helper.
     */
    public static ZQHelper getInstance() {
        if (instance == null) {
            synchronized (ZQHelper.class) {
                if (instance == null) {
                    instance = new ZQHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Built on the first getRoot call and reused afterwards, so the data version is read only
     * once.
     */
    private ADBean root;

    public ADBean getRoot() {
        if (root == null) {
            // 按政区数据版本创建根节点
            if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 1) {
                root = createRootNode();
            } else {
                root = createRootNode2();
            }
        }
        return root;
    }


    /**
     * Code and name come from the current login info, and ids and level are set to 0 with no
     * children attached, so its children are fetched when it is clicked.
     */
    private ADBean createRootNode2() {
        // 根节点是当前用户绑定的政区
        String rootCode = LoginCAS.getInstance().getLoginInfo().getZqcode();
        String rootName = LoginCAS.getInstance().getLoginInfo().getZqInfo();
        ADBean root = new ADBean(0,
                0,
                rootCode, rootName,
                0);
        return root;
    }

    /**
     * The fixed root at level 1 comes with its five level-2 regions already attached and expanded,
     * so they are visible at once; each region is flagged as a parent.
     */
    private ADBean createRootNode() {
        ADBean root = new ADBean(
                200000,
                1,
                "200000",
                "全国",
                1);
        ArrayList<Node> children = new ArrayList<>();
        children.add(createParentBean(200001, 200000, "200001", "华东监测区", 2));
        children.add(createParentBean(200002, 200000, "200002", "中南监测区", 2));
        children.add(createParentBean(200003, 200000, "200003", "西北监测区", 2));
        children.add(createParentBean(200004, 200000, "200004", "东北监测区", 2));
        children.add(createParentBean(200005, 200000, "200005", "西南监测区", 2));

        root.setChildren(children);
        root.setExpand(true);
        return root;
    }

    @NonNull
    private ADBean createParentBean(long id, long pId, String code, String name, int level) {
        ADBean bean = new ADBean(id, pId, code, name, level);
        bean.setParent(true);
        return bean;
    }

    public ArrayList<Node> getZQListCache() {
        if (ZQListCache.isEmpty()) {
            ZQListCache.add(getRoot());
        }
        return ZQListCache;
    }

    public void setZQListCache(ArrayList<Node> zQListCache) {
        ZQListCache = zQListCache;
    }

    /**
     * In modes other than "0", the parent's code must parse as a long, or Long.valueOf throws
     * NumberFormatException. On a failure with text, the parent's path is put on its own line
     * before the message so the dialog names the division.
     */
    public Result<ArrayList<ADBean>> getChildData(ADBean parent) {
        Result<ArrayList<ADBean>> result = getChildData(query_child_mode == "0" ? parent.getId() : Long.valueOf(parent.getCode()), query_child_mode, query_child_type);
        if (result.getCode() == -1 && !TextUtils.isEmpty(result.getErrorInfo())) {
            result.setErrorInfo(parent.getPath() + "\n" + result.getErrorInfo());
        }
        return result;
    }

    /**
     * A failed request yields a fresh Result that carries only the request's error text; otherwise
     * the body goes to parsJsonData.
     */
    public Result<ArrayList<ADBean>> getChildData(long id, String mode, String type) {
        String url = URL_QUERY_CHILD_INFO.replace(FIELD_ID, Long.toString(id))
                .replace(FIELD_MODE, mode)
                .replace(FIELD_TYPE, type);

        Result<String> jsonResult = getRequestOkHttp(url);
        Result<ArrayList<ADBean>> result;
        if (jsonResult.getCode() == -1) {
            // 请求报错，跳过解析
            result = new Result<>();
            result.setErrorInfo(jsonResult.getErrorInfo());
        } else {
            result = parsJsonData(jsonResult.getResult());
        }
        return result;
    }

    /**
     * 获取当前政区的空间数据
     */
    public Result<IGeometry> getShape(ADBean node) {
        String url = URL_QUERY_SHAPE.replace(FIELD_CODE, node.getCode()).replace(FIELD_TYPE, query_shape_type);
        Result<String> jsonResult = getRequestOkHttp(url);
        Result<IGeometry> result;
        if (jsonResult.getCode() == -1) {
            // 请求报错，跳过解析
            result = new Result<>();
            result.setErrorInfo(jsonResult.getErrorInfo());
        } else {
            result = parseGeometry(node, jsonResult.getResult());
        }
        return result;
    }

    /**
     * Performs a blocking GET on the client shared by ZQDataProvider, so callers must run it off
     * the main thread. The Result starts at -1 and becomes 0 only when the status is 200 and the
     * body has been read fully. Other statuses and I/O errors keep -1 with a message, the response
     * is closed in every case, and the text stays empty unless the read succeeded.
     */
    private Result<String> getRequestOkHttp(String url) {
        //1.得到一个OkHttpClient对象
        OkHttpClient okHttpClient = ZQDataProvider.getInstance().getOkHttpClient();

        Result<String> queryResult = new Result<>(-1);
        Response response = null;
        String result = "";
        Request request = new Request.Builder().url(url).build();
        // 将Request封装为Call
        Call call = okHttpClient.newCall(request);
        try {
            // 执行Call
            response = call.execute();
            if (response.code() == 200) {
                InputStream is = response.body().byteStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The body is copied in 10 KB chunks and decoded as UTF-8 only once at the end, so
                // multi-byte characters split across chunks still decode correctly.
                byte[] buffer = new byte[10240];
                int len;
                while (-1 != (len = is.read(buffer))) {
                    baos.write(buffer, 0, len);
                    baos.flush();
                }
                result = baos.toString("utf-8");
                queryResult.setCode(0);
            } else {
                queryResult.setErrorInfo("连接服务器失败：code = " + response.code() + " , message = " + response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
            queryResult.setErrorInfo("流解析失败：" + e.toString());
        } finally {
            if (response != null) {
                response.close();
            }
        }
        queryResult.setResult(result);
        return queryResult;
    }


    /**
     * A missing "shape" key throws JSONException, which is reported with the node path. A JSON
     * null comes back from getString as the text "null" and is treated as empty.
     */
    private Result<IGeometry> parseGeometry(ADBean node, String json) {
        Result<IGeometry> result = new Result<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String wktshape = jsonObject.getString("shape");
            // Before conversion a " 0" just before a comma or ")" is dropped; for example "(1 2 0,
            // 3 4 0)" becomes "(1 2, 3 4)".
            if (wktshape == null || wktshape.trim().equalsIgnoreCase("null")) {
                result.setErrorInfo(node.getPath() + " : WKT 内容为空");
            } else {
                // 去掉多边形之间分隔符两侧的空白
                mzGeometry mzGeom = mzConverter.WKT2mzGeom(wktshape.replaceAll("\\)\\s*,\\s*\\(", "),(")
                        .replaceAll("\\s+0,",",").replaceAll("\\s+0\\)",")")//过滤掉z坐标
                );
                if (mzGeom == null) {
                    result.setErrorInfo(node.getPath() + " : WKT 转 geometry 失败");
                } else {
                    // The WGS84 SRID is set before conversion and the coordinate system after it,
                    // so both the mzGeometry and the IGeometry carry WGS84.
                    CoordinateSystem wgs84 = CoordinateSystem.createWGS84();
                    mzGeom.setSrid(wgs84.getSrid());
                    IGeometry geom = GeometryUtils.mzGeometry2IGeometry(mzGeom);

                    geom.setCoordinateSystem(wgs84);
                    result.setResult(geom);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setErrorInfo(node.getPath() + "\n服务器返回的数据存在错误 ：" + e.toString());
        }
        return result;
    }

    /**
     * Any missing or mistyped field aborts the whole array. The result then holds only the error
     * text and no partial list.
     */
    private Result<ArrayList<ADBean>> parsJsonData(String strJson) {
        Result<ArrayList<ADBean>> queryResult = new Result<>();
        ArrayList<ADBean> children = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONArray jsonArray = jsonObject.getJSONArray("child");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                ADBean bean = jsonToADBean(jsonArray.getJSONObject(i));
                if (bean != null) {
                    children.add(bean);
                }
            }
            queryResult.setResult(children);
        } catch (JSONException e) {
            e.printStackTrace();
            queryResult.setErrorInfo("服务器返回的数据存在错误 ：" + e.toString());
        }
        return queryResult;
    }

    /**
     * Each of the six fields is required; center is kept as the raw string.
     */
    private ADBean jsonToADBean(JSONObject json) throws JSONException {
        String name = json.getString("name");
        String code = json.getString("code");
        int level = json.getInt("level");
        long id = json.getLong("id");
        long pid = json.getLong("pid");
        String center = json.getString("center");

        ADBean bean = new ADBean(id, pid, code, name, level);
        bean.setCenter(center);
        return bean;
    }

    /**
     * Set and read only through the accessors below, and kept on the singleton.
     */
    private int firstPosition = 0;

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    /**
     * Delegates the lookup to ZQDataProvider by code and name, and delivers the geometry through
     * the listener instead of a returned Result.
     */
    public void getShape2(Context context, ADBean node, ZQDataProvider.IGetGeometryListen listen) {
        ZQDataProvider.getInstance().getGeometry(context, node.getCode(), node.getName(), listen);
    }
}
