package com.mellevia.net;

import com.octo.android.robospice.request.SpiceRequest;

public final class ResponseRequest extends com.octo.android.robospice.request.CachedSpiceRequest {
    public ResponseRequest(SpiceRequest requestCode, Object requestType, long memoryDuration) {
        super(requestCode, requestType, -1);
    }

    @Override
    public boolean equals(Object obj) {
        // obj must be a non-null CachedSpiceRequest. Comparing also sets obj's aggregatable flag to
        // the opposite of isAggregatable().
        if (isAggregatable()) {
            ((com.octo.android.robospice.request.CachedSpiceRequest) obj).setAggregatable(false);
        } else {
            ((com.octo.android.robospice.request.CachedSpiceRequest) obj).setAggregatable(true);
        }
        return super.equals(obj);
    }
}
