// Stand-in for the Facebook SDK 3 (not served): the error of a failed request.
package com.facebook;

public class FacebookRequestError {
    final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
