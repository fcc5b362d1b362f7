package kd.fi.er.business.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import kd.bos.exception.KDBizException;

/** HTTP calls to outside servers. */
public class HttpServiceHelper {
    private static final int TIMEOUT_MS = 30000;

    /** Posts a JSON text and gives the reply body (also of an error status); fails when the server cannot be reached. */
    public static String PostData(String url, String body) {
        return PostData(url, body, Collections.emptyMap());
    }

    /** As {@link #PostData(String, String)}, with these request headers too. */
    public static String PostData(String url, String body, Map<String, String> headers) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            headers.forEach(conn::setRequestProperty);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try (InputStream reply = in) {
                return reply == null ? "" : new String(reply.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new KDBizException("请求" + url + "失败：" + e.getMessage());
        }
    }
}
