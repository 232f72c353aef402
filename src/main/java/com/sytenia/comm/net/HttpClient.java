/*
 * Sends every request as a POST through one shared Volley queue, created on first use, with no
 * cache and no retries, and turns the reply envelope into callback arguments. The public request
 * and upload overloads differ only in what they make of the body: a parsed object, the raw data
 * text, a list of objects, or the untouched body. send builds the full URL. On any Volley error it
 * runs the unauthorized handler and passes a null body to the same listener, so each callback has
 * a single path for both success and failure. PostRequest encodes either plain form fields or a
 * hand-written multipart body.
 */
package com.sytenia.comm.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.App;
import com.sytenia.service.CrmConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts form fields (or multipart files) to the CRM interfaces through Volley and hands the
 * envelope {result, msg, data} to the callback on the main thread. The first flag of every
 * callback means success.
 */
public class HttpClient {

    public interface StringCallback {
        void onResponse(boolean success, String message, String data);
    }

    /**
     * Implementing only the typed method is enough: the default String method parses the data text
     * and passes it on with an unchecked cast to T.
     */
    public interface ObjectCallback<T extends JSONObject> extends StringCallback {
        void onResponse(boolean success, String message, T data);

        @Override
        @SuppressWarnings("unchecked")
        default void onResponse(boolean success, String message, String data) {
            onResponse(success, message, (T) JsonUtil.parseObject(data));
        }
    }

    public interface ListCallback {
        void onResponse(boolean success, List<JSONObject> data);
    }

    public interface RawCallback {
        void onResponse(String response);
    }

    /**
     * Used as the message whenever the parsed envelope is null.
     */
    private static final String ERROR_MESSAGE = "网络异常";
    /**
     * Thirty seconds per attempt; with zero retries this is also the total wait.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Shared by all requests and created lazily by getQueue.
     */
    private static RequestQueue queue;

    protected HttpClient() {
    }

    /**
     * An ObjectCallback is also a StringCallback. Java chooses this more specific overload for it,
     * so here the data comes from JsonUtil.getObject and the default text parsing is not used.
     */
    @SuppressWarnings("unchecked")
    public static void request(String url, Map<String, String> params, ObjectCallback callback) {
        send(url, params, null, body -> {
            if (callback != null) {
                JSONObject json = JsonUtil.parseObject(body);
                callback.onResponse(isSuccess(json), getMessage(json), JsonUtil.getObject(json, "data"));
            }
        });
    }

    public static void request(String url, Map<String, String> params, StringCallback callback) {
        send(url, params, null, body -> {
            if (callback != null) {
                JSONObject json = JsonUtil.parseObject(body);
                // data is passed as text whatever its JSON type; a missing key or a JSON null
                // becomes null.
                callback.onResponse(isSuccess(json), getMessage(json), getDataText(json));
            }
        });
    }

    public static void request(String url, Map<String, String> params, ListCallback callback) {
        send(url, params, null, body -> {
            if (callback != null) {
                JSONObject json = JsonUtil.parseObject(body);
                // A ListCallback receives only the success flag and the list; the envelope's
                // message is dropped.
                callback.onResponse(isSuccess(json), JsonUtil.parseObjectList(getDataText(json)));
            }
        });
    }

    /**
     * The body is passed on unparsed, and is null when the request failed.
     */
    public static void request(String url, Map<String, String> params, RawCallback callback) {
        send(url, params, null, body -> {
            if (callback != null) {
                callback.onResponse(body);
            }
        });
    }

    /**
     * The text fields are written as multipart parts after the files. A null fileFields map turns
     * this into a plain form post.
     */
    public static void upload(String url, Map<String, List<File>> fileFields, Map<String, String> textFields, ListCallback callback) {
        send(url, textFields, fileFields, body -> {
            if (callback != null) {
                JSONObject json = JsonUtil.parseObject(body);
                callback.onResponse(isSuccess(json), JsonUtil.parseObjectList(getDataText(json)));
            }
        });
    }

    /**
     * A failed request hands the body on as null, which every callback above reads as a failure
     * with the network message.
     */
    private static void send(String name, Map<String, String> params, Map<String, List<File>> files, Response.Listener<String> listener) {
        String url = CrmConfig.buildApiUrl(name);
        PostRequest request = new PostRequest(url, params, files, listener, error -> {
            // Every error goes to the unauthorized handler before the caller learns of the
            // failure.
            CrmConfig.handleUnauthorized(App.getInstance(), error);
            listener.onResponse(null);
        });
        // Replies are never stored in or served from a cache, which matches the NoCache queue.
        request.setShouldCache(false);
        // A post is sent once, so a slow answer never makes the server act twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1.0f));
        getQueue().add(request);
    }

    /**
     * synchronized so that two threads asking at the same time cannot each create and start a
     * queue.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    private static boolean isSuccess(JSONObject json) {
        return JsonUtil.getBoolean(json, "result");
    }

    private static String getMessage(JSONObject json) {
        return json == null ? ERROR_MESSAGE : JsonUtil.getString(json, "msg");
    }

    private static String getDataText(JSONObject json) {
        Object data = json == null ? null : json.opt("data");
        // JSONObject.NULL is org.json's value for JSON null, so it is treated like a missing key.
        // A string value comes out as itself; an object or array comes out as its JSON text.
        return data == null || data == JSONObject.NULL ? null : data.toString();
    }

    /**
     * A POST of the params as form fields, or as multipart/form-data when there are files: one
     * part per file under its field name, then the text fields.
     */
    private static class PostRequest extends Request<String> {
        private static final String BOUNDARY = "----CrmFormBoundary7MA4YWxkTrZu0gW";

        private final Map<String, String> params;
        private final Map<String, List<File>> files;
        private final Response.Listener<String> listener;

        PostRequest(String url, Map<String, String> params, Map<String, List<File>> files,
                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params;
            this.files = files;
            this.listener = listener;
        }

        /**
         * Volley refuses null values, so fields without a value are left out.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A new filtered map is built on each call, so both the multipart writer and Volley's
            // own form encoding leave out null keys and values.
            Map<String, String> fields = new HashMap<>();
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    if (field.getKey() != null && field.getValue() != null) {
                        fields.put(field.getKey(), field.getValue());
                    }
                }
            }
            return fields;
        }

        @Override
        public String getBodyContentType() {
            // Without files, Volley's default url-encoded form content type applies; the same
            // check in getBody keeps the type and body in agreement.
            if (files == null) {
                return super.getBodyContentType();
            }
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (files == null) {
                return super.getBody();
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A field name may carry several files; each file becomes its own part under that
                // name.
                for (Map.Entry<String, List<File>> field : files.entrySet()) {
                    for (File file : field.getValue()) {
                        // The content type is guessed from the file name's extension, with
                        // application/octet-stream when nothing matches.
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        writeText(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                                + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                        // Every file is read fully into memory before the request is sent.
                        writeFile(out, file);
                        writeText(out, "\r\n");
                    }
                }
                for (Map.Entry<String, String> field : getParams().entrySet()) {
                    writeText(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n");
                }
                // The closing boundary carries two trailing dashes and ends the body.
                writeText(out, "--" + BOUNDARY + "--\r\n");
                return out.toByteArray();
            } catch (IOException e) {
                // Volley's getBody may only throw AuthFailureError, so a file read failure is
                // wrapped in one.
                throw new AuthFailureError("multipart body", e);
            }
        }

        private static void writeFile(ByteArrayOutputStream out, File file) throws IOException {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }

        private static void writeText(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
            byte[] bytes = text.getBytes("UTF-8");
            out.write(bytes, 0, bytes.length);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String body;
            try {
                // Decodes using the charset from the response headers, or UTF-8 when none is
                // given. If the charset name is not supported, the platform default is used.
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                body = new String(response.data);
            }
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            // Volley calls this with the decoded body on the main thread.
            listener.onResponse(response);
        }
    }
}
