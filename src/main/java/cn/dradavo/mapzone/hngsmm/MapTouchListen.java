/*
 * Map gesture listener whose only active handler is onSingleTapConfirmed; every other callback
 * does nothing and returns false. A tap becomes a small square of screen pixels around the touch
 * point. The visible web tile layers decide whether to query points, groups or both, and the
 * square is posted as a map extent to a remote geodata service. analysisJson turns the reply into
 * a QueryFeatureBean, which is placed on a shared QueryFeatureLayer overlay; a GSFeatureFragment
 * is then shown, or the existing fragment removed. queryAttribute carries the chosen mode across
 * the chained asynchronous callbacks, so that a failed or empty first query can fall back to the
 * other kind.
 */
package cn.dradavo.mapzone.hngsmm;

import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.MzAppMainActivity;
import cn.dradavo.mapzone.bean.QueryFeatureBean;
import cn.dradavo.mapzone.fragment.GSFeatureFragment;
import cn.dradavo.mapzone.util.Constances;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapTouchListen implements IMapEventListener {
    /**
     * Half the side of the query square in pixels: 3 mm converted for the screen. It is static, so
     * each new instance recomputes and overwrites it.
     */
    private static float MAPCENTER_CROSS_SIZE_INPIXEL;
    private MzAppMainActivity activity;
    private OkHttpClient okHttpClient;
    /**
     * Built once at construction from the service address, so a later change to that address does
     * not affect this instance.
     */
    public String url = "http://" + Constances.getSERVICE_IP() + "/geodbService/geodata/queryByExtent.do";
    private QueryFeatureLayer queryFeatureLayer;
    /**
     * Query mode: 1 means only the point layer is shown, 2 only the group layer, 3 both, and 0
     * neither. It is also reset to 0 before a fallback query, so that query cannot fall back
     * again.
     */
    private int queryAttribute;

    public MapTouchListen(MzAppMainActivity activity) {
        this.activity = activity;
        this.okHttpClient = activity.getOkHttpClient();
        MAPCENTER_CROSS_SIZE_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3.0F);
    }


    @Override
    public boolean onDown(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent, MapControl mapControl) {
        // Reuses the overlay already on the map if there is one, so repeated taps never stack
        // several QueryFeatureLayer instances.
        queryFeatureLayer = null;
        List<ILayer> overilayers =  activity.getMapControl().getGeoMap().getOverlayLayers();
        for (ILayer ilayer: overilayers){
            if(ilayer instanceof QueryFeatureLayer ){
                queryFeatureLayer =(QueryFeatureLayer)ilayer;
                break;
            }
        }
        if(queryFeatureLayer == null){
            queryFeatureLayer = new QueryFeatureLayer();
            activity.getMapControl().addOverlayLayer(queryFeatureLayer);
        }

        // Square centred on the tap. For example, a tap at (100, 200) with a half-size of 30 px
        // gives the screen extent (70, 170) to (130, 230).
        float minX = motionEvent.getX() - MAPCENTER_CROSS_SIZE_INPIXEL;
        float minY = motionEvent.getY() - MAPCENTER_CROSS_SIZE_INPIXEL;
        float maxX = motionEvent.getX() + MAPCENTER_CROSS_SIZE_INPIXEL;
        float maxY = motionEvent.getY() + MAPCENTER_CROSS_SIZE_INPIXEL;

        // Trace: if GSMM_DIAN then GSMM_QUN are shown, the value goes 0 → 1 → 3; if only GSMM_QUN
        // is shown, it is 2; if neither is shown, it stays 0, which falls to the group query
        // below.
        queryAttribute =0;
        List<ILayer> ilayers = mapControl.getTileLayerManager().getShowLayers();
        for (ILayer iLayer:ilayers){
            if(iLayer instanceof MzWebTileLayer ){
                if(iLayer.getSourceKey().equals("GSMM_DIAN")){
                    if(queryAttribute==2){
                        queryAttribute=3;
                    }else{
                        queryAttribute=1;
                    }
                }else if(iLayer.getSourceKey().equals("GSMM_QUN")){
                    if(queryAttribute==1){
                        queryAttribute=3;
                    }else{
                        queryAttribute=2;
                    }
                }
            }
        }



        //点优先
        if(queryAttribute==1 || queryAttribute==3){
            // In mode 3 the point query runs first, and the group query runs only if the point
            // query fails or finds nothing.
            queryGS(mapControl,minX,minY,maxX,maxY);
        }else{
            queryGSQ(mapControl,minX,minY,maxX,maxY);
        }

        // Returns false whatever the query outcome; the results arrive later through the
        // callbacks.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }


    /**
     * Converts the square's screen corners to map coordinates and posts them as form field
     * "param": JSON holding type 1, an "minX,minY,maxX,maxY" extent string and filterId "6". The
     * result is tagged "2" when parsed.
     */
    public void queryGSQ(MapControl mapControl, float minX, float minY, float maxX, float maxY){
        GeoPoint minGeoPoint = mapControl.getMapTransform().screenPoint2MapPoint(minX, minY);
        GeoPoint maxGeoPoint = mapControl.getMapTransform().screenPoint2MapPoint(maxX, maxY);

        JSONObject objRoot = new JSONObject();
        try {
            objRoot.put("type",1);
            objRoot.put("extent",minGeoPoint.getX()+","+minGeoPoint.getY()+","+maxGeoPoint.getX()+","+maxGeoPoint.getY());
            objRoot.put("filterId", "6");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = objRoot.toString();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("param", json);
        RequestBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();
        // The call is asynchronous, so the callbacks run on an OkHttp worker thread; fragment and
        // toast work is therefore posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // In mode 3, a failed group query resets the mode and tries points instead; since
                // the mode is now 0, a second failure ends with a toast instead of another retry.
                if (queryAttribute == 3) {
                    queryAttribute = 0;
                    queryGS(mapControl, minX, minY, maxX, maxY);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                // A non-200 reply in single mode does nothing: the overlay and the fragment stay
                // as they were.
                if (response != null && response.code() == 200) {
                    InputStream is = response.body().byteStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    is.close();

                    QueryFeatureBean bean = analysisJson(sb.toString(), "2");

                    // In mode 3, a hit shows the feature, while an empty result leaves the overlay
                    // untouched and hands over to the point query.
                    if (queryAttribute == 3) {
                        if (bean != null) {
                            queryFeatureLayer.setBean(bean);
                            mapControl.refreshByCache();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.main_activity_feature_layout, new GSFeatureFragment())
                                            .commitAllowingStateLoss();
                                }
                            });
                        } else {
                            queryAttribute = 0;
                            queryGS(mapControl, minX, minY, maxX, maxY);
                        }
                    } else {
                        // In single mode the bean may be null, which clears the highlighted
                        // feature; the feature fragment is then removed.
                        queryFeatureLayer.setBean(bean);
                        mapControl.refreshByCache();
                        if(bean!=null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.main_activity_feature_layout, new GSFeatureFragment())
                                            .commitAllowingStateLoss();
                                }
                            });
                        }else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Fragment fragment =activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_feature_layout);
                                    if(fragment!=null){
                                        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                                    }
                                }
                            });
                        }
                    }

                } else {
                    if (queryAttribute == 3) {
                        queryAttribute = 0;
                        queryGS(mapControl, minX, minY, maxX, maxY);
                    }
                }
                } finally {
                    // Closes the response body on every path, including after a fallback query has
                    // been started.
                    response.body().close();
                }
            }
        });


    }



    /**
     * Mirrors queryGSQ with filterId "5" and result tag "1", falling back to queryGSQ. With both
     * layers shown and no hit anywhere, the flow is points empty → mode 0 → groups empty → bean
     * set to null and fragment removed.
     */
    public void queryGS(MapControl mapControl, float minX, float minY, float maxX, float maxY) {
        GeoPoint minGeoPoint = mapControl.getMapTransform().screenPoint2MapPoint(minX, minY);
        GeoPoint maxGeoPoint = mapControl.getMapTransform().screenPoint2MapPoint(maxX, maxY);

        JSONObject objRoot = new JSONObject();
        try {
            objRoot.put("type",1);
            objRoot.put("extent",minGeoPoint.getX()+","+minGeoPoint.getY()+","+maxGeoPoint.getX()+","+maxGeoPoint.getY());
            objRoot.put("filterId", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = objRoot.toString();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("param", json);
        RequestBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (queryAttribute == 3) {
                    queryAttribute = 0;
                    queryGSQ(mapControl, minX, minY, maxX, maxY);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                if (response != null && response.code() == 200) {
                    InputStream is = response.body().byteStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    is.close();

                    QueryFeatureBean bean = analysisJson(sb.toString(), "1");

                    if (queryAttribute == 3) {
                        if (bean != null) {
                            queryFeatureLayer.setBean(bean);
                            mapControl.refreshByCache();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.main_activity_feature_layout, new GSFeatureFragment())
                                            .commitAllowingStateLoss();
                                }
                            });
                        } else {
                            queryAttribute = 0;
                            queryGSQ(mapControl, minX, minY, maxX, maxY);
                        }
                    } else {
                        queryFeatureLayer.setBean(bean);
                        mapControl.refreshByCache();
                        if(bean!=null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.main_activity_feature_layout, new GSFeatureFragment())
                                            .commitAllowingStateLoss();
                                }
                            });
                        }else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Fragment fragment =activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_feature_layout);
                                    if(fragment!=null){
                                        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                                    }
                                }
                            });
                        }
                    }

                } else {
                    if (queryAttribute == 3) {
                        queryAttribute = 0;
                        queryGSQ(mapControl, minX, minY, maxX, maxY);
                    }
                }
                } finally {
                    response.body().close();
                }
            }
        });


    }


    /**
     * Reads only the first element of "data". Its SHAPE value is a JSON string that is parsed
     * again, and its coordinates are read as [x, y] into a CGCS2000 point. The method returns null
     * when "data" is missing or empty, or when any parse step throws, for example when coordinates
     * holds nested arrays so that getDouble fails.
     */
    private QueryFeatureBean analysisJson(String json, String type) {
        QueryFeatureBean bean =null;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("data")) {
                JSONArray dataArray = obj.getJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    return bean;
                } else {
                    JSONObject dataJson = dataArray.getJSONObject(0);
                    JSONObject shapeJson = new JSONObject(dataJson.getString("SHAPE"));
                    String geoType = shapeJson.getString("type");
                    JSONArray coordinates = shapeJson.getJSONArray("coordinates");
                    double x = coordinates.getDouble(0);
                    double y = coordinates.getDouble(1);
                    GeoPoint geopoint = new GeoPoint(CoordinateSystem.createCGCS2000(),x,y);
                    bean= new QueryFeatureBean(dataJson,type, geoType,geopoint);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
