// Stand-in for the SDK's HTTP client Call: one request, sent when executed.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface Call<T> {
    /** Sends the request and gives the response body. */
    T execute() throws IOException;
}
