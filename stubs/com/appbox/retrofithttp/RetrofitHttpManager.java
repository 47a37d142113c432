// Stand-in for the app's HTTP client library (com.appbox.retrofithttp): only the calls that app.config makes.
// The POST is really sent with HttpURLConnection, so the JVM's https.proxyHost / https.proxyPort and javax.net.ssl settings apply.
package com.appbox.retrofithttp;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RetrofitHttpManager {

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static class PostRequest {

        private final String url;

        PostRequest(String url) {
            this.url = url;
        }

        /** Sends the request and answers the callback before it returns. */
        public void execute(SimpleCallBack callBack) {
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.getOutputStream().close();
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    connection.disconnect();
                    callBack.onError(new ApiException("HTTP " + status + " for " + url));
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                callBack.onError(new ApiException(e.getMessage()));
                return;
            }
            callBack.onSuccess(body);
        }
    }
}
