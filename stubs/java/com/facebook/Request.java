// Stand-in for the Facebook SDK 3 (not served): a photo upload to the service that can't be had
// here. It succeeds for an open session and a picture, and fails otherwise.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, Bitmap picture, Callback callback) {
        this.session = session;
        this.callback = callback;
        parameters.putParcelable("picture", picture);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * Sends nothing, unlike the SDK, which posts the photo to the Graph API.
     */
    Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(new FacebookRequestError("session is not open"));
        }
        if (parameters.getParcelable("picture") == null) {
            return new Response(new FacebookRequestError("no picture"));
        }
        return new Response(null);
    }

    void complete(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
