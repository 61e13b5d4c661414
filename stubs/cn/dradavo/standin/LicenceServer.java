// Stand-in for the online licence server: HTTPS on 127.0.0.1 (the certificate of the app's DradavoAuth.cer); it refuses every request and makes no licence.
package cn.dradavo.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenceServer extends StandInHttpServer {
    private static final char[] PASSWORD = "standin".toCharArray();

    /** The "data" of each licence request received. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    public LicenceServer() throws IOException, GeneralSecurityException {
        super(tls());
        handle("/dlxkpt/license/get-license.do", (path, query, form, body) -> {
            try {
                JSONObject request = new JSONObject(query.get("data"));
                requests.add(request);
                JSONObject reply = new JSONObject().put("result", "fail")
                        .put("message", "激活码" + request.optString("serialNum") + "无效");
                return ("1001" + reply).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = LicenceServer.class.getResourceAsStream("/standin/licence.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
