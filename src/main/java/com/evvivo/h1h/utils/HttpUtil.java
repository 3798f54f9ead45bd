package com.evvivo.h1h.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The DAOs' HTTP calls; each returns the reply body, which the DAOs read as JSON.
 * When the system property "h1h.server" is set (a base address such as "http://127.0.0.1:8080"),
 * every request goes there with the URL's path and query kept; unset, the URL goes out as written.
 */
public class HttpUtil {
    private static final String BOUNDARY = "----h1hFormBoundary";

    /**
     * Form POST to a v3 gateway; the form's "method" names the call. No signature is named
     * anywhere in the code, so the form goes out as given.
     */
    public static String postSigned(String url, HashMap<String, String> params) throws IOException {
        return postForm(url, params);
    }

    /** Form POST (UTF-8); a null value goes out empty. */
    public static String postForm(String url, HashMap<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = open(url);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return read(conn.getInputStream());
    }

    public static String httpGet(String url) throws IOException {
        return read(open(url).getInputStream());
    }

    /** Multipart POST of one image file, in the part "image" (the reply names it result.image). */
    public static String uploadAvatar(String url, String filePath) throws IOException {
        File file = new File(filePath);
        HttpURLConnection conn = open(url);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                out.write(readBytes(in));
            } finally {
                in.close();
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return read(conn.getInputStream());
    }

    private static HttpURLConnection open(String url) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("h1h.server");
        if (server != null) {
            target = new URL(server + target.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        String body = new String(readBytes(in), "UTF-8");
        in.close();
        return body;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
