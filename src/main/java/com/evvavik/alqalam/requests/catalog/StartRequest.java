package com.evvavik.alqalam.requests.catalog;

import com.b.a.a.a_2;
import com.b.a.a.e.g;
import com.evvavik.alqalam.db.ResponseData;
import com.mellevia.net.requests.listener.RequestListener;

public final class StartRequest extends RequestFactory {


    static String startFile = "androidstart.json";
    public static String startUrl = "http://www.bookshelf.example/webservice/android/" + startFile;

    public static void enqueueStart(a_2 requestQueue, RequestListener listener) {

        g<ResponseData> start = fromUrl(startUrl);
        requestQueue.a(new com.b.a.a.e.a_2(start, tag, -1L), listener);

    }
}
