// Stand-in for the Facebook SDK 3 (not served): an error answered by the service.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }

    /**
     * Type and code are dropped, unlike the SDK's, which keeps them.
     */
    public FacebookError(String message, String type, int code) {
        super(message);
    }
}
