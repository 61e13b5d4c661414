/*
 * Sends the module's requests over OkHttp from a shared, lazily created instance. Each call
 * overload builds a fresh client with one-hour timeouts. It turns the request object's url,
 * version, param and optional file into a POST and enqueues it with that same object as the
 * callback. It returns 0 at once, and the result arrives later on a background thread.
 * setCertificates prepares a socket factory that only the MapzoneRequest overload uses, and
 * SSLFactoryClean drops it again.
 */
package cn.dradavo.mznet;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MzNet {
    private static MzNet mzNet;

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/param; charset=utf-8");
    public static final MediaType MEDIA_TYPE_FILE_ZIP = MediaType.parse("application/x-zip; charset=utf-8");
    private SSLSocketFactory sslFactory;

    private MzNetAttachListener projectResponseListener;

    /**
     * Creates the instance on first use; later calls return the same object, so the certificate
     * setup it holds is shared by all callers.
     */
    public static MzNet getInstance() {
        if (mzNet == null) {
            mzNet = new MzNet();
        }

        return mzNet;
    }

    public void setOnProjectResponseListener(MzNetAttachListener projectResponseListener) {
        this.projectResponseListener = projectResponseListener;
    }

    public int call(MzCASRequest mzRequest) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3600, TimeUnit.SECONDS)
                .readTimeout(3600, TimeUnit.SECONDS)
                .writeTimeout(3600, TimeUnit.SECONDS)
                .build();

        Request request;

        // Without a file, version and param go as form fields; with a file, the zip is the body,
        // so both values move into the URL query.
        if (mzRequest.file() == null) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add(MzCASRequest.JSON_KEY_VERSION, mzRequest.getVersion())
                    .add("param", mzRequest.param());

            RequestBody body = builder.build();
            request = new Request.Builder().url(mzRequest.url()).post(body).build();
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_FILE_ZIP, mzRequest.file());
            //param 保存的是json数据，通过拼接的方式进行传递
            String post = String.format("%s?%s=%s&%s=%s", mzRequest.url(), MzCASRequest.JSON_KEY_VERSION, mzRequest.getVersion(), "param", Uri.encode(mzRequest.param()));
            request = new Request.Builder().url(post).post(body).build();
        }

        // enqueue is asynchronous, so the returned 0 says nothing about success; outcomes reach
        // the request's onResponse or onFailure.
        client.newCall(request).enqueue(mzRequest);

        return 0;
    }

    public int call(MzRequest mzRequest) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3600, TimeUnit.SECONDS)
                .readTimeout(3600, TimeUnit.SECONDS)
                .writeTimeout(3600, TimeUnit.SECONDS)
                .build();

        Request request;

        if (mzRequest.file() == null) {
            FormBody.Builder builder = new FormBody.Builder();
            // Same shape as the MzCASRequest overload, but the version value comes from
            // MzRequest.version().
            builder.add("version", mzRequest.version())
                    .add("param", mzRequest.param());

            RequestBody body = builder.build();
            request = new Request.Builder().url(mzRequest.url()).post(body).build();
        } else {
            RequestBody body = RequestBody.create(MEDIA_TYPE_FILE_ZIP, mzRequest.file());
            String post = String.format("%s?%s=%s&%s=%s", mzRequest.url(), "version", mzRequest.version(), "param", Uri.encode(mzRequest.param()));
            request = new Request.Builder().url(post).post(body).build();
        }

        client.newCall(request).enqueue(mzRequest);

        return 0;
    }


    public int call(MapzoneRequest mzRequest) {
        OkHttpClient client;
        // The custom socket factory is used only after setCertificates succeeded and until
        // SSLFactoryClean clears it; otherwise the platform's default trust applies.
        if (sslFactory != null) {
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslFactory)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return true;
                        }
                    })
                    .connectTimeout(3600, TimeUnit.SECONDS)
                    .readTimeout(3600, TimeUnit.SECONDS)
                    .writeTimeout(3600, TimeUnit.SECONDS)
                    .build();
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(3600, TimeUnit.SECONDS)
                    .readTimeout(3600, TimeUnit.SECONDS)
                    .writeTimeout(3600, TimeUnit.SECONDS)
                    .build();
        }
        Request request;
        RequestBody body;
        // With no file an empty body is still posted, since the request always uses POST.
        if (mzRequest.file() == null) {
            body = RequestBody.create(MEDIA_TYPE_JSON, "");
        } else {
            body = RequestBody.create(MEDIA_TYPE_FILE_ZIP, mzRequest.file());
        }
        request = new Request.Builder().url(mzRequest.url()).post(body).build();
        client.newCall(request).enqueue(mzRequest);

        return 0;
    }

    public void SSLFactoryClean() {
        sslFactory = null;
    }

    /**
     * Each stream is read as one X.509 certificate and stored in a new empty key store under its
     * position as alias, "0", "1" and so on. Each non-null stream is closed after it is read. The
     * trust manager built from that store trusts only these certificates. Any exception is printed
     * and sslFactory keeps its previous value, since it is assigned only at the end.
     */
    public void setCertificates(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before entries can be set; loading null creates an empty
            // one.
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                }
            }
            // Create a TrustManager that trusts the CAs in our KeyStore.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Create an SSLSocketFactory that uses our TrustManager
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
