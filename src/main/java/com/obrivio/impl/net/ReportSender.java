/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a string, or an
 * empty string on failure. post, get and send all go through retry and doRequest. Each writes its
 * non-blank body as form content, and only post sets the extra header. With maxAttempts at 1,
 * retry makes a single attempt. An SSL failure is retried against an https fallback URL from
 * DisplayUtils, and the mode query parameter decides whether bodies are decoded.
 */
package com.obrivio.impl.net;

import android.net.Uri;
import android.text.TextUtils;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.store.DisplayUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLException;

public final class ReportSender {

    private int retryDelay = 1000;
    private int maxAttempts = 1;
    /**
     * Read from the first URL that carries the mode parameter and then kept for the life of this
     * instance.
     */
    private String mode;

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String post(String url,
                             Map<String, String> content,
                             String payload) {
        // The payload argument becomes the extra request header, not the body; the map is sent as
        // the body.
        return retry(url, buildQuery(content), payload, 0, 0);
    }

    public final String get(String url,
                            Map<String, String> content,
                            int rTimeout, int cTimeout) {
        return retry(url, buildQuery(content), null, rTimeout, cTimeout);
    }

    public final String send(String url, String payload) {
        return retry(url, payload, null, 0, 0);
    }

    /**
     * Stops at the first non-empty response. Between failures it sleeps i times retryDelay ms, so
     * the first retry has no wait. Returns the empty string if every attempt fails.
     */
    private String retry(String url, String payload, String extra, int rTimeout, int cTimeout) {
        String response = "";
        for (int i = 0; i < maxAttempts; i++) {
            response = doRequest(url, payload, extra, rTimeout, cTimeout);
            if (!TextUtils.isEmpty(response)) {
                break;
            }

            try {
                Thread.sleep(i * retryDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    private String doRequest(String url, String payload,
                             String extra, int rTimeout, int cTimeout) {
        String result = "";

        PrintWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(mode)) {
                mode = uri.getQueryParameter(AdConstants.PARAM_MODE);
            }

            URL _url = new URL(url);
            conn = (HttpURLConnection) _url.openConnection();
            conn.setRequestProperty(AdConstants.HEADER_ACCEPT, "*/*");
            conn.setRequestProperty(AdConstants.HEADER_CONNECTION, AdConstants.CONNECTION_CLOSE);
            conn.setRequestMethod(AdConstants.REQUEST_METHOD);
            conn.setRequestProperty(AdConstants.HEADER_CONTENT_TYPE, AdConstants.CONTENT_TYPE_FORM);
            conn.setRequestProperty(AdConstants.HEADER_ACCEPT_CHARSET, AdConstants.CHARSET_UTF8);
            if (!TextUtils.isEmpty(extra)) {
                conn.setRequestProperty(AdConstants.HEADER_EXTRA, extra);
            }
            conn.setUseCaches(false);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            // A timeout of 0 or less means the defaults: 180 s for read and 60 s for connect. post
            // and send always pass 0.
            if (rTimeout <= 0) {
                rTimeout = 180000;
            }
            if (cTimeout <= 0) {
                cTimeout = 60000;
            }

            conn.setReadTimeout(rTimeout);
            conn.setConnectTimeout(cTimeout);

            // A blank body skips opening the output stream.
            if (payload != null && !payload.trim().equals("")) {
                writer = new PrintWriter(conn.getOutputStream());
                writer.print(payload);
                writer.flush();
            }

            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            InputStream inStream = conn.getInputStream();
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            outStream.flush();
            outStream.close();

            // toString uses the platform default charset; in encoded mode the text is then passed
            // through DisplayUtils.decode.
            result = outStream.toString();
            if (AdConstants.MODE_ENCODED.equals(mode)) {
                result = DisplayUtils.decode(result);
            }
        } catch (SSLException e) {
            e.printStackTrace();
            // Only an https fallback is tried, recursing with the same arguments. Otherwise the
            // empty result is returned.
            boolean canRetry = DisplayUtils.hasFallback(url);
            if (canRetry) {
                String tUrl = DisplayUtils.toFallback(url);
                if (tUrl != null && "https".equalsIgnoreCase(Uri.parse(tUrl).getScheme())) {
                    return doRequest(tUrl, payload, extra, rTimeout, cTimeout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
            closeQuietly(reader);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }


    private static String buildQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        Uri.Builder builder = new Uri.Builder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // Uri.Builder with only query parameters produces text starting with '?', which
        // substring(1) drops. Values are percent-encoded, so {a="1 b"} becomes a=1%20b.
        return builder.toString().substring(1);
    }
}
