/*
 * Network helpers built on OkHttp: connectivity checks, HttpURLConnection factories that set a
 * user agent, a blocking tile download, and an offline-imagery download policy read from the
 * "offlineDownloadType" setting. The static client and URL factory are shared by all callers,
 * while getHttpURLConnection builds a fresh client with its own timeouts on every call.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    /**
     * Shared with DEFAULT_URL_FACTORY and getTileStream; it uses OkHttp's default timeouts and no
     * cache.
     */
    private static OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
    private static OkUrlFactory DEFAULT_URL_FACTORY = new OkUrlFactory(DEFAULT_CLIENT);
    /**
     * Read once when the class loads and reused by getURLConnection.
     */
    private static String USER_AGENT = MapboxUtils.getUserAgent();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Checks availability only, so a network that is available but not yet connected still
        // counts.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static HttpURLConnection getHttpURLConnection(URL url) {
        return getHttpURLConnection(url, null, null);
    }

    public static HttpURLConnection getHttpURLConnection(URL url, Cache cache) {
        return getHttpURLConnection(url, cache, null);
    }

    public static HttpURLConnection getHttpURLConnection(URL url, Cache cache, SSLSocketFactory sslSocketFactory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 10 seconds to connect and 20 to read; the cache and SSL factory are added only when
        // given.
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        if (cache != null)
            builder.cache(cache);

        if (sslSocketFactory != null)
            builder.sslSocketFactory(sslSocketFactory);

        OkHttpClient client = builder.build();
        final HttpURLConnection connection = new OkUrlFactory(client).open(url);
        connection.setRequestProperty("User-Agent", MapboxUtils.getUserAgent());
        return connection;
    }

    public static HttpURLConnection getURLConnection(URL url) {
        // Uses the shared default client, so none of the timeouts above apply here.
        HttpURLConnection connection = DEFAULT_URL_FACTORY.open(url);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    public static Cache getCache(File cacheDir, int maxSize) throws IOException {
        return new Cache(cacheDir, maxSize);
    }

    /**
     * Blocks until the whole body is read, so Android forbids calling it on the main thread.
     * OkHttp does not throw on HTTP error statuses, so an error page's bytes are returned as they
     * are.
     */
    public static byte[] getTileStream(URL url) throws IOException {

        Request request = new Request.Builder().url(url).build();
        Response response = DEFAULT_CLIENT.newCall(request).execute();
        return response.body().bytes();
    }

    /**
     * 检测当前网络是否允许下载
     *
     * @param context Context
     * @param isShowError 如果网络不允许下载，是否显示Toast提示框
     **/
    public static boolean isAllowedDownloadOffline(Context context, boolean isShowError) {
        boolean isAllowed = false;
        int configState = MapzoneConfig.getInstance().getIntValue("offlineDownloadType", 1);
        int networkType = getNetworkType(context);

        // Without an error toast requested, a missing network falls through to the policy checks,
        // and every branch there refuses network type -1.
        if (isShowError && networkType == -1) {
            Toast.makeText(context, "现在没有连接到网络，不能进行影像下载。", Toast.LENGTH_LONG).show();
            return isAllowed;
        }
        // Policy 2 allows any connection, policy 1 only network type 1, and any other value never
        // allows a download.
        if (configState == 2) {
            isAllowed = networkType != -1;
        } else if (configState == 1) {
            isAllowed = networkType == 1;
        }
        if (isShowError && !isAllowed) {
            Toast.makeText(context, "根据离线影像下载设置，当前网络不允许下载", Toast.LENGTH_LONG).show();
        }
        return isAllowed;
    }

    private static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // -1 stands for no active or usable network; otherwise this is the NetworkInfo type that
        // the policy compares.
        return networkInfo != null && networkInfo.isAvailable() ? networkInfo.getType() : -1;
    }

}
