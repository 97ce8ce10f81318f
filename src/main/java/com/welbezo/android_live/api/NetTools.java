/*
 * Performs the app's HTTP traffic with HttpURLConnection, on one new thread per call. get,
 * postJson and postFiles each open a connection, write their body and hand the response text to
 * answer(). answer() parses it with Gson into onRequest.getT(), stores a successful GET answer in
 * the shared cache, and posts onLog and then onSuccess or onError to the main looper. Exceptions
 * go through fail() instead. The static cache map is shared by all threads and is only touched
 * inside synchronized blocks.
 */
package com.welbezo.android_live.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.welbezo.android_live.api.model.BaseModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Each request runs on its own thread; every callback is posted to the main thread. An answer is
 * the envelope {"head":{"code","message","itemCount"},"body":{"data"}} parsed into getT(): head
 * code 200 goes to onSuccess, any other code (0 included) to onError(code, message). A failed
 * connection goes to onError(-1, message), a timeout to onTimeOut.
 */
public class NetTools {

    /**
     * getT() must name a BaseModel subclass. Any other class fails the cast in answer(), and the
     * call ends in onError(-1, raw text).
     */
    public interface OnRequest<T> {
        Class<?> getT();

        void onSuccess(T obj);

        void onTimeOut();

        void onError(int code, String errStr);

        void onLog(String arg);
    }

    /**
     * Applied to connecting and to reading separately, so a slow call can take up to 15 s for
     * each.
     */
    private static final int TIMEOUT = 15000;
    private static final String BOUNDARY = "----NetToolsBoundary";
    // url -> {time in ms, answer}; only successful GET answers are kept
    private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();

    /**
     * A GET answer is reused for cacheSeconds after it was fetched; 0 never reuses one.
     */
    public static <T> void get(final String url, final int cacheSeconds, final OnRequest<T> onRequest) {
        new Thread() {
            @Override
            public void run() {
                Object[] hit;
                synchronized (cache) {
                    hit = cache.get(url);
                }
                // Example with cacheSeconds 30: an answer fetched at t is reused until t + 29 999
                // ms and refetched from t + 30 000 ms. A hit passes null as cacheUrl, so it does
                // not refresh the stored time, and the entry ages from its first fetch.
                if (hit != null && System.currentTimeMillis() - (Long) hit[0] < cacheSeconds * 1000L) {
                    answer((String) hit[1], null, onRequest);
                    return;
                }
                try {
                    HttpURLConnection conn = open(url, "GET");
                    // Only a GET passes its url to answer(), and only then can its result be
                    // cached.
                    answer(read(conn), url, onRequest);
                } catch (Exception e) {
                    fail(e, onRequest);
                }
            }
        }.start();
    }

    public static <T> void postJson(final String url, final JSONObject param, final OnRequest<T> onRequest) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, "POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(param.toString().getBytes("UTF-8"));
                    out.close();
                    answer(read(conn), null, onRequest);
                } catch (Exception e) {
                    fail(e, onRequest);
                }
            }
        }.start();
    }

    /**
     * multipart/form-data with one file part per entry: part name = key, the file at the value path.
     */
    public static <T> void postFiles(final String url, final Map<String, String> fileMap, final OnRequest<T> onRequest) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, "POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = conn.getOutputStream();
                    for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                        File file = new File(entry.getValue());
                        // Part header example: key "photo" and path ".../a.jpg" give name="photo";
                        // filename="a.jpg", followed by a blank line and then the raw bytes.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        copy(in, out);
                        in.close();
                        // The CRLF closes the part's data before the next boundary line.
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    // The trailing "--" marks the last boundary, and the body is complete only
                    // after this line and close().
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    answer(read(conn), null, onRequest);
                } catch (Exception e) {
                    fail(e, onRequest);
                }
            }
        }.start();
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Output is enabled only for POST, which getOutputStream() requires.
        conn.setDoOutput(method.equals("POST"));
        return conn;
    }

    // the answer text, also of an HTTP error (an error envelope may come with any status)
    private static String read(HttpURLConnection conn) throws Exception {
        int status = conn.getResponseCode();
        // From status 400 up, the body is read from the error stream, so an error envelope still
        // reaches the parser. A status that comes with no body at all throws.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            throw new Exception("HTTP " + status + " " + conn.getResponseMessage());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        conn.disconnect();
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Parses the answer and posts the callbacks; a successful GET answer is stored under cacheUrl.
     */
    private static <T> void answer(final String text, String cacheUrl, final OnRequest<T> onRequest) {
        Object parsed;
        BaseModel.Head head;
        try {
            // A parse failure, a non-BaseModel class or a missing head leaves code at -1 and uses
            // the raw text as the message. For example, an HTML error page arrives as onError(-1,
            // page text).
            parsed = new Gson().fromJson(text, onRequest.getT());
            head = ((BaseModel) parsed).getHead();
        } catch (Exception e) {
            parsed = null;
            head = null;
        }
        final Object obj = parsed;
        final int code = head != null ? head.getCode() : -1;
        final String message = head != null ? head.getMessage() : text;
        // Only GET answers with head code 200 are cached, so an error answer is fetched again on
        // the next call.
        if (code == 200 && cacheUrl != null) {
            synchronized (cache) {
                cache.put(cacheUrl, new Object[]{System.currentTimeMillis(), text});
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // onLog sees the raw text before the result callback. Failures that go through
                // fail() never reach onLog.
                onRequest.onLog(text);
                if (code == 200) {
                    onRequest.onSuccess((T) obj);
                } else {
                    onRequest.onError(code, message);
                }
            }
        });
    }

    private static void fail(final Exception e, final OnRequest<?> onRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a socket timeout is told apart. Any other failure, such as an unknown host
                // or a refused connection, becomes code -1 with the exception's message, or its
                // toString() when the message is null.
                if (e instanceof SocketTimeoutException) {
                    onRequest.onTimeOut();
                } else {
                    onRequest.onError(-1, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });
    }
}
