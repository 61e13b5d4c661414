// Stand-in for the data sync service (with the sign-in service on the same address): districts, packages of project data, uploaded increment packages applied to the project it handed out; and the data issue service: the tables asked for made into a package of table files, uploaded table files applied to its data; uploaded track files.
package cn.dradavo.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncServer extends CasServer {
    /** Data packages (zips) the service hands out, by map project name. */
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** Project folders the service packs when asked, by map project name. */
    private final Map<String, File> projects = new ConcurrentHashMap<>();
    /** The package made for each request task, by uuid. */
    private final Map<String, byte[]> tasks = new ConcurrentHashMap<>();
    /** The project folder last handed out for each service project. */
    private final Map<String, File> handedOut = new ConcurrentHashMap<>();
    /** Districts: code -> {code, name, level, id, pid}, in the order added. */
    private final Map<String, JSONObject> districts = new LinkedHashMap<>();
    private final List<String> downloadLevels = new ArrayList<>();
    /** The zips uploaded, in order. */
    public final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    /** The msg_body of each create request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The data issue service's data: a project folder (its .zdb and map document). */
    private File issued;
    /** Its download scheme: the tables it hands out, each with its condition. */
    private final Map<String, String> scheme = new LinkedHashMap<>();
    /** The outcome of each upload of table files, by uuid: "" when applied, else the error. */
    private final Map<String, String> applied = new ConcurrentHashMap<>();
    /** The track zips uploaded, in order. */
    public final List<byte[]> tracks = new CopyOnWriteArrayList<>();

    public DataSyncServer() throws IOException {
        super();
        handle("/dataSyncService/projectdata/", this::answer);
        handle("/zq/", this::district);
        handle("/dataissue/", this::issue);
    }

    /** The data the issue service hands out (a project folder) and its download scheme: each table with its condition. */
    public void putIssue(File folder, Map<String, String> tables) {
        issued = folder;
        scheme.putAll(tables);
    }

    public void putPackage(String mapProjectName, byte[] zip) {
        packages.put(mapProjectName, zip);
    }

    /** A project folder (.mzmap, .zdb …) packed when its name is asked for; uploads change its .zdb. */
    public void putProject(String mapProjectName, File folder) {
        projects.put(mapProjectName, folder);
    }

    public void addDistrict(String parentCode, String code, String name, int level) throws JSONException {
        JSONObject parent = parentCode == null ? null : districts.get(parentCode);
        districts.put(code, new JSONObject().put("code", code).put("name", name).put("level", level)
                .put("id", districts.size() + 1).put("pid", parent == null ? 0 : parent.getInt("id")));
    }

    public void setDownloadLevels(int... levels) {
        for (int level : levels) {
            downloadLevels.add(String.valueOf(level));
        }
    }

    /** GET /zq/queryByCode/{service}/{code}/{mode} and /zq/queryChild/{service}/{code}/{mode}. */
    private byte[] district(String path, Map<String, String> query, Map<String, String> form, byte[] body) throws IOException {
        String[] parts = path.split("/");
        String code = parts[4];
        try {
            if ("queryByCode".equals(parts[2])) {
                return districts.containsKey(code) ? json(districts.get(code).toString()) : null;
            }
            return json(new JSONObject().put("child", children(code)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONArray children(String code) throws JSONException {
        JSONArray children = new JSONArray();
        int parentId = districts.containsKey(code) ? districts.get(code).getInt("id") : -1;
        for (JSONObject d : districts.values()) {
            if (d.getInt("pid") == parentId) {
                children.put(d);
            }
        }
        return children;
    }

    /** The actions of the app service: where the download scheme lies, a district's children, a file uploaded (checked by its MD5). */
    @Override
    protected String serve(String action, JSONObject request, byte[] body) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        switch (action) {
            case "downloadFile": {
                String files = "http://" + address() + "/dataissue/files/";
                data.put("url", new JSONObject().put("downloadSchema.schema", files + "downloadSchema.schema")
                        .put("configFile.zip", files + "configFile.zip"));
                break;
            }
            case "queryZqChildren":
                data.put("children", children(request.getJSONObject("actionParam").getString("zqCode")));
                break;
            case "uploadFile": {
                boolean whole = md5(body).equals(request.getJSONObject("actionParam").optString("fjHash"));
                if (whole) {
                    tracks.add(body);
                }
                data.put("msg", whole ? "操作成功" : "文件校验失败");
                break;
            }
            default:
                return null;
        }
        return "1001" + new JSONObject().put("action", action).put("status", "1").put("actionData", data);
    }

    private static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes)).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The data issue service: files/ (its download scheme, its map document zipped), pushlet.srv
     * (a subscription by a task's uuid, whose refresh tells the task done) and ws/{service}/{action}:
     * generateFile makes a task's package, downLoadFileLength and downLoadFile hand it out,
     * analysisFile applies an upload.
     */
    private byte[] issue(String path, Map<String, String> query, Map<String, String> form, byte[] body) throws IOException {
        String action = path.substring(path.lastIndexOf('/') + 1);
        try {
            switch (action) {
                case "downloadSchema.schema": {
                    int top = downloadLevels.stream().mapToInt(Integer::parseInt).min().orElse(1);
                    return json(new JSONObject().put("version", "1001")
                            .put("dataConfigure", new JSONObject().put("dataCondition", new JSONObject(scheme))
                                    .put("longZqCode", true).put("topZqLevel", "省市县乡村".substring(top - 1, top)).put("address", address()))
                            .put("getZQ", new JSONObject().put("address", address())).toString());
                }
                case "configFile.zip":
                    return zip(issued, "", f -> f.isFile() && !f.getName().toLowerCase().endsWith(".zdb"));
                case "pushlet.srv":
                    return json("<pushlet>" + event(query.get("p_event"), query.containsKey("p_id") ? query.get("p_id") : query.get("userId")) + "</pushlet>");
                default:
                    break;
            }
            JSONObject data = new JSONObject(form.containsKey("data") ? form.get("data") : query.get("data"));
            switch (action) {
                case "generateFile":
                case "generateFileExt":
                    tasks.put(data.getString("uuid"), pack(data.getJSONArray("data")));
                    return json("{\"retCode\":\"100\"}");
                case "downLoadFileLength":
                    return json(String.valueOf(tasks.get(data.getString("fileName")).length));
                case "downLoadFile":
                    return tasks.get(data.getString("fileName"));
                case "analysisFile":
                    uploads.add(body);
                    applied.put(data.getString("uuid"), applyTables(body));
                    return json("{\"retCode\":\"100\"}");
                default:
                    return null;
            }
        } catch (JSONException | SQLException e) {
            throw new IOException(e);
        }
    }

    /** The pushlet's answer: a subscription acknowledged; at a refresh, a task's package made or its upload applied (or its error). */
    private String event(String event, String id) {
        if ("join-listen".equals(event)) {
            return "<event p_event=\"join-listen-ack\" p_id=\"" + id + "\"/>";
        }
        if (!"refresh".equals(event)) {
            return "<event p_event=\"" + event + "-ack\"/>";
        }
        if (tasks.containsKey(id)) {
            return "<event p_event=\"data\" dataKey=\"文件生成成功，请下载\"/>";
        }
        String error = applied.get(id);
        return error == null ? "<event p_event=\"refresh-ack\"/>" : error.isEmpty() ? "<event p_event=\"data\" dataKey=\"" + id + "\"/>"
                : "<event p_event=\"data\" errorKey=\"" + error.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>";
    }

    /** Each table asked for ({dataName, whereString}), its rows that meet the condition, as a table file; zipped. */
    private byte[] pack(JSONArray requests) throws IOException, JSONException, SQLException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + zdb(issued))) {
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                String table = request.getString("dataName");
                files.put(table + "_0.json", table(db, table, request.getString("whereString")).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip(files);
    }

    /**
     * The rows of a table that meet the condition, as a table file of the exchange format: its
     * fields but PK_UID ([name, type, length, digits]), the rows to insert (blobs in hex, null as
     * ""), its type (1 table, 3 point, 4 line, 5 polygon) and SRID from FL_SYS_GEODATASET.
     */
    private static JSONObject table(Connection db, String table, String condition) throws SQLException, JSONException {
        JSONArray define = new JSONArray();
        List<String> columns = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("PRAGMA table_info([" + table + "])")) {
            while (rs.next()) {
                String type = rs.getString("type").toUpperCase();
                if (!"PK_UID".equalsIgnoreCase(rs.getString("name"))) {
                    columns.add(rs.getString("name"));
                    define.put(new JSONArray().put(rs.getString("name")).put(type.startsWith("INT") ? "INT64" : type).put("0").put("0"));
                }
            }
        }
        JSONArray rows = new JSONArray();
        try (Statement st = db.createStatement();
             ResultSet rs = st.executeQuery("SELECT [" + String.join("],[", columns) + "] FROM [" + table + "] WHERE " + condition)) {
            while (rs.next()) {
                JSONArray row = new JSONArray();
                for (int i = 1; i <= columns.size(); i++) {
                    Object value = rs.getObject(i);
                    row.put(value == null ? "" : value instanceof byte[] ? hex((byte[]) value) : String.valueOf(value));
                }
                rows.put(row);
            }
        }
        String type = "1";
        int srid = 0;
        try (PreparedStatement st = db.prepareStatement("SELECT L_TYPE, L_SRID FROM FL_SYS_GEODATASET WHERE S_TABLE_NAME=?")) {
            st.setString(1, table);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    String shape = String.valueOf(rs.getString(1)).toUpperCase();
                    type = shape.endsWith("POINT") ? "3" : shape.endsWith("LINESTRING") || shape.endsWith("POLYLINE") ? "4" : shape.endsWith("POLYGON") ? "5" : "1";
                    srid = rs.getInt(2);
                }
            }
        }
        return new JSONObject().put("version", "1.0").put("dataName", table).put("tableName", table).put("tableType", type)
                .put("srid", String.valueOf(srid)).put("define", define).put("insertrecord", rows)
                .put("deleterecord", new JSONArray()).put("updaterecord", new JSONArray());
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Applies the table files of an upload to the issued data: each row of insertrecord inserted,
     * of updaterecord updated and of deleterecord deleted by its MZGUID. Returns "" or the error.
     */
    private String applyTables(byte[] upload) throws IOException {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + zdb(issued));
             ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(upload))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().toLowerCase().endsWith(".json")) {
                    continue;
                }
                JSONObject t = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                String name = t.getString("dataName");
                JSONArray define = t.getJSONArray("define");
                List<String> columns = new ArrayList<>();
                boolean[] blobs = new boolean[define.length()];
                for (int i = 0; i < define.length(); i++) {
                    columns.add(define.getJSONArray(i).getString(0));
                    blobs[i] = define.getJSONArray(i).getString(1).matches("BYTEARRAY|BLOB|LONGBLOB");
                }
                int guid = columns.indexOf("MZGUID");
                write(db, "INSERT INTO [" + name + "]([" + String.join("],[", columns) + "]) VALUES("
                        + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", t.optJSONArray("insertrecord"), blobs, -1);
                write(db, "UPDATE [" + name + "] SET [" + String.join("]=?,[", columns) + "]=? WHERE MZGUID=?", t.optJSONArray("updaterecord"), blobs, guid);
                write(db, "DELETE FROM [" + name + "] WHERE MZGUID=?", t.optJSONArray("deleterecord"), new boolean[1], -1);
            }
            return "";
        } catch (SQLException | JSONException ex) {
            return String.valueOf(ex.getMessage());
        }
    }

    /** Runs the statement for each row, the row's values ("" as null, blobs from hex) then, when key >= 0, the row's value at key. */
    private static void write(Connection db, String sql, JSONArray rows, boolean[] blobs, int key) throws SQLException, JSONException {
        if (rows == null) {
            return;
        }
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int r = 0; r < rows.length(); r++) {
                JSONArray row = rows.getJSONArray(r);
                for (int i = 0; i < row.length(); i++) {
                    String value = row.getString(i);
                    st.setObject(i + 1, value.isEmpty() ? null : blobs[i] ? unhex(value) : value);
                }
                if (key >= 0) {
                    st.setString(row.length() + 1, row.getString(key));
                }
                st.executeUpdate();
            }
        }
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The .zdb of a project folder. */
    private static String zdb(File folder) {
        return folder.listFiles((d, n) -> n.toLowerCase().endsWith(".zdb"))[0].getPath();
    }

    private byte[] answer(String path, Map<String, String> query, Map<String, String> form, byte[] body) throws IOException {
        String[] parts = path.split("/");
        String action = parts[3];
        String project = parts.length > 4 ? parts[4] : "";
        String uuid = parts[parts.length - 1];
        switch (action) {
            case "getDownloadLevelDatas":
                return json("{\"retCode\":100,\"downloadLevelDatas\":" + JSONObject.quote(new JSONArray(downloadLevels).toString()) + "}");
            case "create": {
                String msgBody = form.get("msg_body");
                requests.add(msgBody);
                String name = msgBody.replaceAll(".*\"mapProjectName\"\\s*:\\s*\"([^\"]*)\".*", "$1");
                byte[] zip = packages.get(name);
                if (projects.containsKey(name)) {
                    zip = zip(projects.get(name), projects.get(name).getName() + "/", File::isFile);
                    handedOut.put(project, projects.get(name));
                }
                if (zip == null) {
                    return json("{\"retCode\":\"404\",\"message\":\"no data for " + name + "\"}");
                }
                tasks.put(uuid, zip);
                return json("{\"retCode\":\"100\"}");
            }
            case "getState":
                return json("{\"state\":\"Y\",\"detailMessage\":\"{\\\"partialSubmission\\\":false}\"}");
            case "download":
                return tasks.get(uuid);
            case "upload":
                byte[] zip = multipartFile(body);
                uploads.add(zip);
                if (handedOut.containsKey(project)) {
                    apply(zip, handedOut.get(project));
                }
                return json("{\"retCode\":\"100\"}");
            default:
                return null;
        }
    }

    /** The files of the folder zipped, each named with the prefix. */
    private static byte[] zip(File folder, String prefix, FileFilter which) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (File file : folder.listFiles(which)) {
            files.put(prefix + file.getName(), Files.readAllBytes(file.toPath()));
        }
        return zip(files);
    }

    /** A zip of the entries, name to content. */
    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Applies each increment package (.zdb) of the upload to the project's .zdb: for each table T
     * with the change tables T_A, T_U and T_D, the rows of T_D go and those of T_A and T_U are
     * inserted or replaced by PK_UID.
     */
    private static void apply(byte[] upload, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(upload))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().toLowerCase().endsWith(".zdb")) {
                    continue;
                }
                File adu = File.createTempFile("adu", ".zdb");
                Files.write(adu.toPath(), readAll(in));
                try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + zdb(folder));
                     Statement st = db.createStatement()) {
                    st.execute("ATTACH DATABASE '" + adu.getPath().replace("'", "''") + "' AS pkg");
                    for (String t : names(st, "SELECT substr(name, 1, length(name) - 2) FROM pkg.sqlite_master WHERE type='table' AND name LIKE '%\\_A' ESCAPE '\\'")) {
                        List<String> columns = names(st, "SELECT name FROM pragma_table_info('" + t + "_A','pkg') WHERE name IN (SELECT name FROM pragma_table_info('" + t + "','main'))");
                        String list = "[" + String.join("],[", columns) + "]";
                        st.execute("DELETE FROM main.[" + t + "] WHERE PK_UID IN (SELECT PK_UID FROM pkg.[" + t + "_D])");
                        st.execute("INSERT OR REPLACE INTO main.[" + t + "](" + list + ") SELECT " + list + " FROM pkg.[" + t + "_A]");
                        st.execute("INSERT OR REPLACE INTO main.[" + t + "](" + list + ") SELECT " + list + " FROM pkg.[" + t + "_U]");
                    }
                    st.execute("DETACH DATABASE pkg");
                } catch (SQLException ex) {
                    throw new IOException(ex);
                } finally {
                    adu.delete();
                }
            }
        }
    }

    private static List<String> names(Statement st, String sql) throws SQLException {
        List<String> names = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The content of the first part of a multipart body. */
    static byte[] multipartFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
