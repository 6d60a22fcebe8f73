/*
 * Collects the parameters of one HTTP request and turns them into a GET query string or a POST
 * body. Plain values live in params; streams and files are kept in their own maps. buildBody
 * chooses a multipart body when any stream or file is present. Otherwise contentType decides
 * between a JSON body, a Base64 text/html body and a URL-encoded form. Insertion order is kept in
 * every map, so parameters come out in the order they were put.
 */
package com.ralnedor.foundation.net;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * HTTP 请求的参数列表
 */
public class MSHttpRequestParams implements Cloneable {
    /**
     * Defaults to JSON, so a POST without streams or files sends a JSON object unless this is
     * changed.
     */
    private String contentType = "application/json";

    private LinkedHashMap<String, Object> params;

    private LinkedHashMap<String, StreamWrapper> streams;

    private LinkedHashMap<String, FileWrapper> files;

    public MSHttpRequestParams() {
        params = new LinkedHashMap<>();
        streams = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Any object is accepted, but the query string, form and multipart parts only include Number,
     * Boolean and String values; the JSON bodies pass every value to JSONObject.
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }

    public void clear() {
    }

    /**
     * @return 拼接的接口形参
     */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        if (!params.isEmpty()) {
            // Example: a=1 and b="x y" give "?a=1&b=x%20y"; Uri.encode escapes keys and values
            // separately.
            builder.append("?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object obj = entry.getValue();
                if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
                    builder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(obj.toString()));
                    builder.append("&");
                }
            }
            // Drops the trailing "&". If no value had a simple type, only "?" was appended and
            // this removes it, giving "".
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public RequestBody buildBody() {
        // Any stream or file forces multipart, whatever contentType is set to.
        if (streams.isEmpty() && files.isEmpty()) {
            if (TextUtils.equals(contentType, "application/json")) {
                return buildJsonBody();
            } else if (TextUtils.equals(contentType, "text/html")) {
                // Any content type other than the two exact strings here gets a URL-encoded form
                // body.
                return buildHtmlBody();
            } else {
                return buildFormBody();
            }
        } else {
            return buildMultipartBody();
        }
    }

    public JSONObject toJson() {
        // Built from the params map, so streams and files never appear in it.
        return new JSONObject(params);
    }

    private RequestBody buildJsonBody() {
        String charset = String.format("%s; charset=%s", "application/json", "utf-8");
        return RequestBody.create(MediaType.parse(charset), toJson().toString());
    }

    private RequestBody buildHtmlBody() {
        String charset = String.format("%s; charset=%s", "text/html", "utf-8");
        MediaType mediaType = MediaType.parse(charset);
        JSONObject jsonObject = toJson();

        try {
            // Sends the JSON text as Base64 without padding or line breaks: "{}" becomes "e30"
            // instead of "e30=".
            byte[] encryptedJsonBytes = Base64.encode(jsonObject.toString().getBytes("UTF-8"), Base64.NO_PADDING | Base64.NO_WRAP);
            return RequestBody.create(mediaType, encryptedJsonBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback that encodes with the platform's default charset instead of UTF-8.
            byte[] encryptedJsonBytes = Base64.encode(jsonObject.toString().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
            return RequestBody.create(mediaType, encryptedJsonBytes);
        }
    }

    private RequestBody buildFormBody() {
        FormEncodingBuilder builder = new FormEncodingBuilder();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object obj = entry.getValue();
            if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
                builder.add(entry.getKey(), obj.toString());
            }
        }

        return builder.build();
    }

    private RequestBody buildMultipartBody() {
        MultipartBuilder builder = new MultipartBuilder();
        // FORM makes the body multipart/form-data, so each part below carries its own
        // Content-Disposition name.
        builder.type(MultipartBuilder.FORM);

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object obj = entry.getValue();
            if (obj instanceof Number || obj instanceof Boolean || obj instanceof String) {
                builder.addFormDataPart(entry.getKey(), obj.toString());
            }
        }

        for (Map.Entry<String, StreamWrapper> entry : streams.entrySet()) {
            // Each stream becomes one part named by its key, with the wrapper's fileName as
            // filename and its contentType as part type.
            builder.addPart(Headers.of(
                    "Content-Disposition", String.format("form-data;name=\"%s\";filename=\"%s\"",
                            entry.getKey(), entry.getValue().fileName),
                    "Content-Transfer-Encoding", "binary"),
                    this.streamBody(entry.getValue().contentType, entry.getValue().stream)
            );
        }

        for (Map.Entry<String, FileWrapper> entry : files.entrySet()) {
            // Each file becomes one part named by its key; the filename comes from the file's own
            // name.
            builder.addPart(Headers.of("Content-Disposition", String.format(
                            "form-data;name=\"%s\";filename=\"%s\"",
                            entry.getKey(),
                            entry.getValue().file.getName())
                    ),
                    RequestBody.create(
                            MediaType.parse(entry.getValue().contentType), entry.getValue().file
                    )
            );
        }

        return builder.build();
    }

    private RequestBody streamBody(final String type, final InputStream stream) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(type);
            }

            @Override
            public long contentLength() throws IOException {
                try {
                    // available() only reports what can be read without blocking, so it can be
                    // smaller than the stream's full length.
                    return stream.available();
                } catch (Exception ignore) {
                    // do nothing
                }
                // Used only when available() throws; OkHttp's default reports an unknown length,
                // -1.
                return super.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(stream);
                    sink.writeAll(source);
                } finally {
                    // The stream is closed after one write, so this body can be written only once.
                    Util.closeQuietly(source);
                }

            }
        };
    }

    /**
     * A file part and the content type used for it.
     */
    public static class FileWrapper {
        public File file;
        public String contentType;
    }

    /**
     * A stream part with its content type and the filename given in its Content-Disposition
     * header.
     */
    public static class StreamWrapper {
        public InputStream stream;
        public String contentType;
        public String fileName;
    }

}
