// Stand-in for the display's surfaces behind a SurfaceView, which Robolectric never creates: the
// surface is created when the view is attached to its window, as on a device, so that a camera
// preview (the camera screen's CameraView) opens its camera. Registered in robolectric.properties
// (shadows=). GLSurfaceView's stand-in, gl.ShadowGLSurfaceView, builds on it.
package display;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {

    @Implementation
    protected void onAttachedToWindow() {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
