/*
 * Request parameter set whose clear() keeps every stored parameter rather than removing them.
 */
package com.ralnedor.circle.http;

import com.ralnedor.foundation.net.MSHttpRequestParams;

public class BusinessRequestParams extends MSHttpRequestParams {
    @Override
    public void clear() {
        // intentionally does nothing
    }
}
