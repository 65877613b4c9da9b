/*
 * Fetches a URL with an HTTP GET and parses the JSON response into an instance of clazz using the
 * application's shared object mapper. The URL and the raw response are logged in chunks before
 * parsing. Any failure is printed and rethrown, so RoboSpice sees it and applies the retry policy.
 */
package com.mellevia.request.json;

import com.octo.android.robospice.request.SpiceRequest;
import com.mellevia.net.BaseApplication;
import com.mellevia.net.HttpRequest;
import com.mellevia.net.LogChunker;

import java.util.HashMap;
import java.util.Map;

public class JsonRequest<T> extends SpiceRequest<T> {
    protected String url;
    protected Class<T> clazz;
    private com.octo.android.robospice.retry.DefaultRetryPolicy retryPolicy;

    public JsonRequest(Class<T> clazz, String url) {
        super(clazz);
        this.clazz = clazz;
        this.url = url;
        // Built once per request, so every getRetryPolicy() call returns this same object.
        retryPolicy = new com.octo.android.robospice.retry.DefaultRetryPolicy(1, 2500, 1);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        // The map is never filled, so the GET sends no extra headers.
        Map<String, String> headers = new HashMap<String, String>();
        /**
         * 准备开始这个 网络请求时候的log
         */
        try {
            LogChunker.logInChunks("Try To Connect To:" + url);
            // body() returns the whole response as one String; a network failure lands in the
            // catch below.
            String result = HttpRequest.get(url).header(headers).body();

            StringBuilder logBuild = new StringBuilder();
            logBuild.append(":\nSTART GET>>>>").append(":\n");
            logBuild.append(" -URL:").append(url).append("\n");
            logBuild.append("-JSON:\n").append(result).append("\n");
            logBuild.append("<<<<<<END GET");
            LogChunker.logInChunks(logBuild.toString());
            // A body that does not match clazz makes readValue throw, which is also rethrown.
            return BaseApplication.getObjectMapper().readValue(result, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets RoboSpice treat the request as failed instead of receiving a null
            // result.
            throw e;
        }
    }

    /**
     * Being final, this always returns the one retry-after-2500-ms policy built in the
     * constructor.
     */
    @Override
    public final com.octo.android.robospice.retry.RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
