package com.mellevia.net;

import com.b.a.a.e.g;

public final class ResponseRequest extends com.b.a.a.e.a_2 {
    public ResponseRequest(g requestCode, Object requestType, long memoryDuration) {
        super(requestCode, requestType, -1);
    }

    @Override
    public boolean equals(Object obj) {
        // obj must be a non-null a_2. Comparing also sets obj's flag to the opposite of d().
        if (d()) {
            ((com.b.a.a.e.a_2) obj).a(false);
        } else {
            ((com.b.a.a.e.a_2) obj).a(true);
        }
        return super.equals(obj);
    }
}
