// Stands in for com.qiniu.utils.Http of the old Qiniu Android upload SDK (6.x, not served by any registry): the
// shared, thread-safe HTTP client the upload requests go through.
package com.qiniu.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Http {

    private static HttpClient httpClient;

    private Http() {
    }

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
            HttpConnectionParams.setSoTimeout(params, 30 * 1000);
            SchemeRegistry registry;
            try {
                registry = SchemeRegistryFactory.createDefault(); // http and https
            } catch (LinkageError e) {
                // android.jar's older org.apache.http.conn.ssl classes came first on the class path: http only
                registry = new SchemeRegistry();
                registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            }
            httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(registry), params);
        }
        return httpClient;
    }
}
