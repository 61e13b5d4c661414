package main.cn.dradavo.mapzone.map_controls.gis.tile;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.mapbox.util.MapboxUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the bytes of one web tile.
 */
public class MzTileNetworkUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * @return the body of the answer, or null when the server answers with an error status
     */
    public static byte[] getTileStream(URL url) throws IOException {
        Request request = new Request.Builder().url(url)
                .header("User-Agent", MapboxUtils.getUserAgent()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().bytes();
        }
    }
}
