// Stand-in for the update server: serves the version text and release notes that the update check downloads.
package cn.dradavo.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer extends StandInHttpServer {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public UpdateServer() throws IOException {
        super();
        handle("/", (path, query, form, body) -> files.get(path.substring(path.lastIndexOf('/') + 1)));
    }

    /** Publishes a file under its name, e.g. the "name:value" lines of APPNAMEID.txt. */
    public void put(String name, String text) {
        files.put(name, text.getBytes(StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://" + address() + "/";
    }
}
