/*
 * Sends HTTP GET and POST requests and returns the status code with the UTF-8 response body as an
 * HttpResponse. The public entry points build a request URL with buildUrl, buildQuery or plain
 * concatenation and pass it to doGet, while post passes the URL and parameters to doPost. doGet
 * picks openHttpsConnection or openHttpConnection by URL prefix, both of which connect before
 * returning, and readStream then drains the body. Failures are rethrown as HttpException with an
 * ErrorCode. openHttpsConnection also replaces the process-wide default SSL socket factory on each
 * call.
 */
package com.lanrevan.net.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.lanrevan.net.exception.HttpException;
import com.lanrevan.net.log.Logger2;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.MessageFormat;
import com.lanrevan.interfaceClass.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil {

    private static String buildUrl(String urls, String path, Map<String, Object> params) throws HttpException {
        StringBuilder url = new StringBuilder(urls).append("?").append(path);
        if (params != null) {
            try {
                url.append("&").append("encrypt=")
                        .append(params.get("encrypt"));
            } catch (Exception e) {
                Logger2.error("Http get ERROR! getUrl 1 "
                        + MessageFormat.format((byte) 11,
                        new Object[] { e.getMessage() }));
                // Any exception thrown while reading the map is reported as CONNECTION_FAILED.
                throw new HttpException(e, ErrorCode.CONNECTION_FAILED,
                        MessageFormat.getText((byte) 11), new Object[] {
                                e.getMessage(),  });
            }
        }
        return url.toString();
    }


    private static String buildQuery(String urls, String path, Map<String, Object> params, boolean isTestEvn) throws HttpException {
        StringBuilder query = new StringBuilder("");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                if (null == value) continue;
                try {
                    if (!"encrypt".equals(name)) {
                        // Logs the base URL and path, not the pair, once for every entry other
                        // than "encrypt".
                        Logger2.debug("url = " + urls + " url_content = " + path);
                    }
                    query.append("&").append(name).append("=")
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch exists
                    // to satisfy the checked exception.
                    Logger2.error("Http get ERROR! getUrl "
                            + MessageFormat.format((byte) 11,
                            new Object[] { e.getMessage() }));
                    throw new HttpException(e, ErrorCode.CONNECTION_FAILED,
                            MessageFormat.getText((byte) 11),
                            new Object[] { e.getMessage(),  });
                }
            }
        }
        StringBuilder urlsTemp = new StringBuilder(urls).append(path);
        if (!isTestEvn) {
            // dummy first parameter so every collected pair can start with '&'
            urlsTemp.append("?1=1").append(query);
        } else {
            // substring(1) removes the '&' in front of the first collected pair so the query
            // starts directly after '?'.
            urlsTemp.append("?").append(query.substring(1));
        }

        return urlsTemp.toString();
    }

    /**
     * Checks the permission, then builds the URL with buildUrl, so only the "encrypt" parameter
     * reaches the request.
     */
    public static HttpResponse get(Context context, String urls, String urlPath,
                                   Map<String, Object> params) throws HttpException {

        // The check covers the calling process and uid and throws PERMISSION_DENIED before any URL
        // is built or connection opened.
        if (PackageManager.PERMISSION_DENIED == context.checkPermission(
                "android.permission.ACCESS_NETWORK_STATE", Process.myPid(), Process.myUid()))
            throw new HttpException(ErrorCode.PERMISSION_DENIED,
                    "network permission denied");

        String url = buildUrl(urls, urlPath, params);
        Logger2.debug(" urls " + url);

        return doGet(url);
    }

    /**
     * Same permission check as get, but params is unused and the URL is just urls + "?" + urlPath.
     */
    public static HttpResponse getByUrl(Context context, String urls, String urlPath,
                                   Map<String, Object> params) throws HttpException {

        if(PackageManager.PERMISSION_DENIED == context.checkPermission(
                "android.permission.ACCESS_NETWORK_STATE", Process.myPid(), Process.myUid()))
            throw new HttpException(ErrorCode.PERMISSION_DENIED,
                    "network permission denied");

        StringBuilder requestUrl = new StringBuilder(urls).append("?")
                .append(urlPath);
        return doGet(requestUrl.toString());
    }

    /**
     * Both connection helpers have already called connect(), so getResponseCode reads the server's
     * status here. The body is read only for 200, so a returned HttpResponse always carries code
     * 200.
     */
    private static HttpResponse doGet(String url) throws HttpException {
        int responseCode;
        String response;
        HttpURLConnection conn = null;
        try {

            if (isHttps(url)) {
                conn = openHttpsConnection(url, "GET", null);
            } else {
                conn = openHttpConnection(url, "GET", null);
            }
            responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                Logger2.debug("http Get ERROR! error code:"
                        + conn.getResponseCode());
                throw new HttpException(ErrorCode.CONNECTION_FAILED,
                        "connection error " + conn.getResponseCode());
            }
            InputStream inStream = conn.getInputStream();
            response = readStream(inStream);
            // Disconnects only after readStream has consumed and closed the input stream.
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }

            // every failure, including a non-200 status, is reported as one request error
            Logger2.debug("http Get ERROR! :" + e.getMessage());
            throw new HttpException(ErrorCode.REQUEST_FAILED,
                    "connection error");
        }
        return new HttpResponse(responseCode, response);
    }

    /**
     * Opens the connection directly rather than through the helpers, so only a 10 second connect
     * timeout applies, and neither a read timeout nor the helpers' Content-Type or User-Agent
     * headers are set. Parameters go in the request body instead of the URL. Both a non-200 status
     * and any other failure end as CONNECTION_FAILED.
     */
    private static HttpResponse doPost(String url, Map<String, Object> params) throws HttpException {
        int responseCode;
        String response;
        HttpURLConnection conn = null;
        try {
            URL postUrl = new URL(url);

            conn = (HttpURLConnection) postUrl.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);

            DataOutputStream out = new DataOutputStream(
                    conn.getOutputStream());
            StringBuilder sbParam = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    if (null == value) continue;
                    sbParam.append("&" + entry.getKey() + "="
                            + URLEncoder.encode(value.toString(), "UTF-8"));
                }
            }
            // Drops the leading '&' of the first pair, giving "" for a null or empty map. Example:
            // {a: "1", b: null} gives "a=1".
            String reqBody = sbParam.length() > 0 ? sbParam.substring(1) : "";

            Logger2.debug(reqBody);
            // writeBytes keeps only the low byte of each char, which loses nothing here because
            // URL-encoded text is plain ASCII.
            out.writeBytes(reqBody);
            out.flush();
            out.close();
            // Reading the status code completes the request after the body stream has been closed.
            responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                Logger2.debug("http POST ERROR! error code:"
                        + conn.getResponseCode());
                throw new HttpException(ErrorCode.CONNECTION_FAILED,
                        "connection error");
            }
            InputStream inStream = conn.getInputStream();
            response = readStream(inStream);
            conn.disconnect();
        } catch (Exception e) {
            Logger2.debug("http POST ERROR! :" + e.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
            throw new HttpException(ErrorCode.CONNECTION_FAILED,
                    "connection error");
        }
        return new HttpResponse(responseCode, response);
    }


    /**
     * Copies the stream in 1024-byte chunks into memory until read returns -1, closes it, and
     * decodes all bytes at once as UTF-8, so multi-byte characters split across chunks decode
     * correctly.
     */
    private static String readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[1024];
            int n;
            while ((n = inStream.read(b)) != -1) {
                out.write(b, 0, n);
            }
            inStream.close();
        } catch (IOException e) {
            // Logs the failure and rethrows it so doGet or doPost can turn it into an
            // HttpException.
            Logger2.error("io error:" + e.getMessage());
            throw e;
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static synchronized HttpResponse get(String url, Map<String, Object> params) throws HttpException {
        String urls = buildQuery(url, "", params, false);

        Logger2.debug(urls);
        return doGet(urls);

    }

    /**
     * Thin public wrapper around doPost with no permission check.
     */
    public static HttpResponse post(String url, Map<String, Object> params) throws HttpException {
        return doPost(url, params);
    }

    @SuppressLint("TrulyRandom")
    private static HttpURLConnection openHttpsConnection(String url, String method, Map<String, String> headerMap) throws HttpException {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(
                    sslContext.getSocketFactory()));
            HttpsURLConnection conn = (HttpsURLConnection) new URL(url)
                    .openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 5.0; Grand Build/LRX21M) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/37.0.0.0 Mobile MQQBrowser/6.8 TBS/036824 Safari/537.36");
            if (headerMap != null && !headerMap.isEmpty()) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Enables a request body for every method except GET.
            conn.setDoOutput(!"GET".equals(method));
            conn.setDoInput(true);
            // The connection is opened here, so callers may read the response immediately.
            conn.connect();
            return conn;
        } catch (Exception e) {
            Logger2.debug("init https error");
            e.printStackTrace();
            throw new HttpException(ErrorCode.CONNECTION_FAILED,
                    ErrorCode.getMessage(ErrorCode.CONNECTION_FAILED));
        }
    }

    /**
     * Applies the same timeouts, headers and connect step as openHttpsConnection, without the TLS
     * setup.
     */
    private static HttpURLConnection openHttpConnection(String url, String method, Map<String, String> headerMap) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 5.0; Grand Build/LRX21M) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/37.0.0.0 Mobile MQQBrowser/6.8 TBS/036824 Safari/537.36");
            if (headerMap != null && !headerMap.isEmpty()) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setDoOutput(!"GET".equals(method));
            conn.setDoInput(true);
            conn.connect();
            return conn;
        } catch (Exception e) {
            Logger2.debug("init http error");
            e.printStackTrace();
            throw new HttpException(ErrorCode.CONNECTION_FAILED,
                    ErrorCode.getMessage(ErrorCode.CONNECTION_FAILED));
        }
    }

    private static boolean isHttps(String urls) {
        return urls.startsWith("https");
    }

}
