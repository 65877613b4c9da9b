package com.evvavik.alqalam.requests.catalog;

import com.b.a.a.e.g;
import com.evvavik.alqalam.db.ResponseData;
import com.evvavik.alqalam.requests.ApiBase;
import com.mellevia.request.json.JsonRequest;

import java.util.Locale;

public class RequestFactory extends ApiBase {


    static String startKey = "start";
    static String limitKey = "limit";

    protected static String tag = "alqalam";


    public static g<ResponseData> fromUrl(String url) {
        return new JsonRequest<>(ResponseData.class, url);
    }

    public static g<ResponseData> pagedRequest(String url, String start, String limit, String howDirection) {
        int offset = Integer.parseInt(start) * Integer.parseInt(limit);
        // howDirection is appended to the format pattern itself, not passed as an argument
        String pagedRequest = url + String.format(Locale.ENGLISH, "&" +
                startKey + "=%s&" +
                limitKey + "=%s" + howDirection, offset, limit);


        return new JsonRequest(ResponseData.class, pagedRequest);
    }


    public static g<ResponseData> deletedRequest() {

        return new JsonRequest<>(ResponseData.class, "http://www.bookshelf.example/webservice/android/androidgetdeleted.json");

    }
}
