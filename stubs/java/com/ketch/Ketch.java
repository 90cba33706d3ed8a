// Stand-in for the Ketch download library (com.ketch, not served here): download(...) fetches the
// URL with the given headers into dirPath/fileName with OkHttp on a background thread.
package com.ketch;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Ketch {
    private final OkHttpClient client = new OkHttpClient();

    private Ketch() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Ketch build(Context context) {
            return new Ketch();
        }
    }

    public int download(String url, String dirPath, String fileName, String tag, String metaData, Map<String, String> headers) {
        int id = (url + dirPath + fileName).hashCode();
        // The Ketch library records each download's status for observers; this stub only starts a
        // bare thread per call and logs failures, so no status can be queried later.
        new Thread(() -> {
            Request.Builder request = new Request.Builder().url(url);
            for (Map.Entry<String, String> h : headers.entrySet()) request.header(h.getKey(), h.getValue());
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
                File dir = new File(dirPath);
                dir.mkdirs();
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                }
            } catch (Exception e) {
                Log.e("Ketch", "download failed: " + url, e);
            }
        }).start();
        return id;
    }
}
