// Stand-in for the data sync service: makes a requested project's data package, serves it, and keeps uploaded packages.
package cn.dradavo.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSyncServer extends StandInHttpServer {
    /** Data packages (zips) the service hands out, by map project name. */
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** The package made for each request task, by uuid. */
    private final Map<String, byte[]> tasks = new ConcurrentHashMap<>();
    /** The zips uploaded, in order. */
    public final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    /** The msg_body of each create request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public DataSyncServer() throws IOException {
        super();
        handle("/dataSyncService/projectdata/", this::answer);
    }

    public void putPackage(String mapProjectName, byte[] zip) {
        packages.put(mapProjectName, zip);
    }

    private byte[] answer(String path, Map<String, String> query, Map<String, String> form, byte[] body) throws IOException {
        String[] parts = path.split("/");
        String action = parts[3];
        String uuid = parts[parts.length - 1];
        switch (action) {
            case "create": {
                String msgBody = form.get("msg_body");
                requests.add(msgBody);
                String name = msgBody.replaceAll(".*\"mapProjectName\"\\s*:\\s*\"([^\"]*)\".*", "$1");
                byte[] zip = packages.get(name);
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
                uploads.add(multipartFile(body));
                return json("{\"retCode\":\"100\"}");
            default:
                return null;
        }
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
