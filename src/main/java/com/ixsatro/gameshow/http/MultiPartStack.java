/*
 * Builds the multipart body before opening the connection, writes it out, then wraps the status,
 * headers and body stream of the answer in an Apache HttpResponse. Volley can then parse an
 * upload's reply the same way as a HurlStack result.
 */
package com.ixsatro.gameshow.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP stack of the upload queue: a MultiPartRequest is sent as a POST whose body is its
 * multipart entity, streamed to the connection; every other request goes through HurlStack as usual.
 */
class MultiPartStack extends HurlStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        HttpEntity entity = ((MultiPartRequest<?, ?>) request).getEntity();

        // Extra headers from Volley go in last, so when a name is shared they win over the
        // request's own.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);

        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        // Connect and read both get the request's current timeout, which is 60 s for a
        // MultiPartRequest through its retry policy.
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        Header contentType = entity.getContentType();
        // Set after the header loop so it replaces any Content-Type from there; the value carries
        // the boundary the parts are split by.
        connection.setRequestProperty("Content-Type", contentType.getValue());
        long length = entity.getContentLength();
        // With a known length the body is streamed under that exact Content-Length, otherwise in
        // chunks of the default size; either way HttpURLConnection does not buffer the whole
        // upload first.
        if (length >= 0) {
            connection.setFixedLengthStreamingMode(length);
        } else {
            connection.setChunkedStreamingMode(0);
        }
        OutputStream out = connection.getOutputStream();
        try {
            entity.writeTo(out);
        } finally {
            out.close();
        }

        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        BasicHttpEntity body = new BasicHttpEntity();
        InputStream in;
        // getInputStream throws for an error status, so the error stream is read instead and
        // Volley still gets the server's body.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        body.setContent(in);
        body.setContentLength(connection.getContentLength());
        body.setContentEncoding(connection.getContentEncoding());
        body.setContentType(connection.getContentType());
        response.setEntity(body);
        // HttpURLConnection lists the status line under a null key, which is skipped; of a
        // repeated header only the first value is kept.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
