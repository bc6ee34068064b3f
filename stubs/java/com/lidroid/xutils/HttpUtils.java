// Stand-in for xUtils 2 (outside code not served by any registry): sends a GET, or a form POST (urlencoded UTF-8,
// or multipart when a file is added), on a worker thread and calls back on the main thread with the body as a String.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    /** Worker threads shared with BitmapUtils; daemon threads so they never hold the process open. */
    static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-worker");
            t.setDaemon(true);
            return t;
        }
    });

    static final int TIMEOUT = 15000;

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    /**
     * Nothing is returned here, and the request is tried once with no cache; xUtils 2's send
     * returns an HttpHandler that can cancel it, retries failed requests and caches GET answers.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method.name());
                    for (String[] h : params.headers) {
                        conn.setRequestProperty(h[0], h[1]);
                    }
                    if (method == HttpRequest.HttpMethod.POST) {
                        conn.setDoOutput(true);
                        writeBody(conn, params);
                    }
                    int code = conn.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : new String(readAll(in), "UTF-8");
                    conn.disconnect();
                    if (!ok) {
                        error = new HttpException("HTTP " + code);
                    }
                } catch (IOException | RuntimeException e) {
                    error = new HttpException(e);
                    body = String.valueOf(e.getMessage());
                }
                deliver(callBack, body, error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final RequestCallBack<T> callBack, final String body, final HttpException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callBack.onFailure(error, body);
                } else {
                    callBack.onSuccess(new ResponseInfo<T>((T) body));
                }
            }
        });
    }

    private static void writeBody(HttpURLConnection conn, RequestParams p) throws IOException {
        if (p.fileParams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String[] f : p.bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        String boundary = "----xutils" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] f : p.bodyParams) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] f : p.fileParams) {
            File file = (File) f[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(readAll(new FileInputStream(file)));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        OutputStream os = conn.getOutputStream();
        out.writeTo(os);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
