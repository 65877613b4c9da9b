package com.mellevia.net;

import com.octo.android.robospice.request.SpiceRequest;

public final class ResponseRequest extends com.octo.android.robospice.request.CachedSpiceRequest {
    public ResponseRequest(SpiceRequest spiceRequest, Object cacheKey, long cacheDuration) {
        super(spiceRequest, cacheKey, cacheDuration);
    }

    @Override
    public boolean equals(Object obj) {
        // Requests of one kind share a cache key, so a request equals only itself and is never
        // joined to another pending one; null or another type is not equal, and obj is left as is.
        return obj == this;
    }
}
