package com.jb.zcamera.filterstore.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HTTP client the app's raw downloads from its server share: its connections are pooled,
 * so several downloads can run at the same time. It speaks plain HTTP only (the platform's old
 * copy of these classes lacks what the library's TLS support needs).
 */
public class HttpClientHolder {

    private static final int TIMEOUT = 15000;

    private static HttpClient sClient;

    public static synchronized HttpClient getHttpClient() {
        if (sClient == null) {
            PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            connections.setMaxTotal(16);
            connections.setDefaultMaxPerRoute(8);
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT).build();
            sClient = HttpClientBuilder.create().setConnectionManager(connections)
                    .setDefaultRequestConfig(config).build();
        }
        return sClient;
    }
}
