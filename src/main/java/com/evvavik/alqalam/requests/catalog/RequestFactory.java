/*
 * Static helpers that build JSON requests returning ResponseData, either for a plain URL or with
 * start and limit query parameters for paging.
 */
package com.evvavik.alqalam.requests.catalog;

import com.octo.android.robospice.request.SpiceRequest;
import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.requests.ApiBase;
import com.mellevia.request.json.JsonRequest;

import java.util.Locale;

public class RequestFactory extends ApiBase {


    /**
     * Query parameter names used by pagedRequest.
     */
    static String startKey = "start";
    static String limitKey = "limit";

    /**
     * Cache key that subclasses pass when wrapping their requests.
     */
    protected static String tag = "alqalam";


    public static SpiceRequest<ResponseData> fromUrl(String url) {
        return new JsonRequest<>(ResponseData.class, url);
    }

    /**
     * Page and limit must be numeric strings, and url must not already have a query, since "?" is
     * added; page 2 with limit 20 gives ?start=40&limit=20.
     */
    public static SpiceRequest<ResponseData> pagedRequest(String url, String page, String limit, String extraQuery) {
        int offset = Integer.parseInt(page) * Integer.parseInt(limit);
        // extraQuery is appended to the format pattern itself, not passed as an argument
        String pagedUrl = url + String.format(Locale.ENGLISH, "?" +
                startKey + "=%s&" +
                limitKey + "=%s" + extraQuery, offset, limit);


        return new JsonRequest(ResponseData.class, pagedUrl);
    }


    public static SpiceRequest<ResponseData> deletedRequest() {

        return new JsonRequest<>(ResponseData.class, "http://www.bookshelf.example/webservice/android/androidgetdeleted.json");

    }
}
