/*
 * Sends URL-encoded form POSTs on a background thread and hands each outcome to a listener as a
 * Response. request queues a task on one shared single-thread executor, so requests run one at a
 * time in the order they were submitted. The task calls post and passes the Response it returns to
 * the listener on that worker thread. A 2xx body is read as JSON with status 0; a non-2xx status
 * or any caught exception gives status -1 with no JSON.
 */
package cysalio;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs off the main thread. The listener is called once, on the worker thread.
 */
public final class HttpHelper {
    /**
     * One worker thread is shared by all callers, so a slow request holds back every request
     * queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void request(final String url, final Map<String, String> headers,
                               final Map<String, String> params, final ResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // post catches Exception itself, so a failed request still reaches the listener,
                // as a status -1 Response.
                listener.onResponse(post(url, headers, params));
            }
        });
    }

    private static Response post(String url, Map<String, String> headers, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined by '&' in the map's iteration order, with each side percent-encoded
            // as UTF-8 and a null value sent as empty; {"query":"a b"} gives "query=a+b".
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout surfaces as an exception and so becomes a -1 Response.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Caller headers are set after the default, so a Content-Type entry here replaces it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Integer division keeps the hundreds digit: 200 and 204 pass, while 304 or 404 return
            // -1 without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                return new Response(-1, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // A body that is empty or is not a JSON object throws JSONException, which is caught
            // below.
            return new Response(0, new JSONObject(bytes.toString("UTF-8")));
        } catch (Exception e) {
            Log.w("HttpHelper", "request failed: " + e);
            return new Response(-1, null);
        } finally {
            // connection is still null when the failure came before openConnection, for example a
            // malformed URL.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
