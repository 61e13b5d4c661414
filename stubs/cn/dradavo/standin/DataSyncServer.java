// Stand-in for the data sync service (with the sign-in service on the same address): districts, packages of project data, uploaded increment packages applied to the project it handed out.
package cn.dradavo.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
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

    public DataSyncServer() throws IOException {
        super();
        handle("/dataSyncService/projectdata/", this::answer);
        handle("/zq/", this::district);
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
            JSONArray children = new JSONArray();
            int parentId = districts.containsKey(code) ? districts.get(code).getInt("id") : -1;
            for (JSONObject d : districts.values()) {
                if (d.getInt("pid") == parentId) {
                    children.put(d);
                }
            }
            return json(new JSONObject().put("child", children).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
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
                    zip = zip(projects.get(name));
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

    /** The folder zipped under its own name. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : folder.listFiles(File::isFile)) {
                out.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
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
        File[] targets = folder.listFiles((d, n) -> n.toLowerCase().endsWith(".zdb"));
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(upload))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().toLowerCase().endsWith(".zdb")) {
                    continue;
                }
                File adu = File.createTempFile("adu", ".zdb");
                Files.write(adu.toPath(), readAll(in));
                try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + targets[0].getPath());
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
