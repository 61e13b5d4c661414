// Stand-in for the ancient-tree survey's geodata server (the address of the app's GET_SERVICE_IP setting), with the sign-in and data sync services on the same address: the trees and groups it holds, found by extent (queryByExtent.do), their factors by number (getFactorByCode.do), and plain pages for the web views (hngsmm/AppService/*.web).
package cn.dradavo.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreeServer extends DataSyncServer {
    /** The fields of a tree and of a group that the map's query answers with, as in the survey tables. */
    private static final String[] TREE_FIELDS = {"GSBH", "ZWM", "KE", "SHU", "GCSN"};
    private static final String[] GROUP_FIELDS = {"GSQBH", "ZYSZ", "PJG", "PJXJ", "GSZS"};

    /** Rows of the survey's tree (HNGS_GSMM_PT) and group (HNGS_GSQ_PT) tables, their point in JD and WD. */
    private final List<JSONObject> trees = new CopyOnWriteArrayList<>();
    private final List<JSONObject> groups = new CopyOnWriteArrayList<>();

    public TreeServer() throws IOException {
        super();
        handle("/geodbService/geodata/queryByExtent.do", (path, query, form, body) -> text(queryByExtent(form.get("param"))));
        handle("/AppService/getFactorByCode.do", (path, query, form, body) -> text(factors(form.get("param"))));
        handle("/hngsmm/AppService/", (path, query, form, body) -> path.endsWith(".web") ? text(page(path, query)) : null);
    }

    /** A tree at lon, lat with the fields of its row (GSBH, ZWM, KE, SHU, GCSN …), named as in pairs; a null value is sent as JSON null. */
    public void addTree(double lon, double lat, String... fieldsAndValues) throws JSONException {
        trees.add(row(lon, lat, fieldsAndValues));
    }

    /** A group at lon, lat with the fields of its row (GSQBH, ZYSZ, PJG, PJXJ, GSZS …). */
    public void addGroup(double lon, double lat, String... fieldsAndValues) throws JSONException {
        groups.add(row(lon, lat, fieldsAndValues));
    }

    private static JSONObject row(double lon, double lat, String... fieldsAndValues) throws JSONException {
        JSONObject row = new JSONObject().put("JD", lon).put("WD", lat).put("MZGUID", UUID.randomUUID().toString());
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.put(fieldsAndValues[i], fieldsAndValues[i + 1] == null ? JSONObject.NULL : fieldsAndValues[i + 1]);
        }
        return row;
    }

    /**
     * param {"type":1,"extent":"x1,y1,x2,y2","filterId":"5"|"6"}: the trees (5) or groups (6) inside
     * the extent, each with the fields the panel reads and its SHAPE, a GeoJSON point.
     */
    private String queryByExtent(String param) throws IOException {
        try {
            JSONObject request = new JSONObject(param);
            String[] corners = request.getString("extent").split(",");
            double x1 = Double.parseDouble(corners[0]);
            double y1 = Double.parseDouble(corners[1]);
            double x2 = Double.parseDouble(corners[2]);
            double y2 = Double.parseDouble(corners[3]);
            boolean ofTrees = "5".equals(request.getString("filterId"));
            JSONArray data = new JSONArray();
            for (JSONObject row : ofTrees ? trees : groups) {
                double x = row.getDouble("JD");
                double y = row.getDouble("WD");
                if (x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2)) {
                    JSONObject found = new JSONObject(row.toString());
                    for (String field : ofTrees ? TREE_FIELDS : GROUP_FIELDS) {
                        found.put(field, row.opt(field) == null ? JSONObject.NULL : row.get(field));
                    }
                    found.put("SHAPE", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(x).put(y)).toString());
                    data.put(found);
                }
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The row of the tree or group numbered actionParam.code, in the sign-in service's reply form. */
    private String factors(String param) throws IOException {
        try {
            String code = new JSONObject(param).getJSONObject("actionParam").getString("code");
            JSONObject reply = new JSONObject().put("action", "getFactorByCode");
            JSONObject row = numbered(code);
            if (row == null) {
                reply.put("status", "0").put("msg", "没有编号为" + code + "的古树或古树群");
            } else {
                reply.put("status", "1").put("actionData", row);
            }
            return "1001" + reply;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject numbered(String code) {
        for (JSONObject row : trees) {
            if (code.equals(row.optString("GSBH"))) {
                return row;
            }
        }
        for (JSONObject row : groups) {
            if (code.equals(row.optString("GSQBH"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * A plain page named as the path: details.web?id= shows that tree or group, the others list
     * the trees by number, species and estimated age.
     */
    private String page(String path, Map<String, String> query) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(name).append("</h1><ul>");
        if (query.containsKey("id")) {
            html.append("<li>").append(numbered(query.get("id"))).append("</li>");
        } else {
            for (JSONObject row : trees) {
                html.append("<li>").append(row.optString("GSBH")).append(' ').append(row.optString("ZWM"))
                        .append(' ').append(row.optString("GCSN")).append("</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
