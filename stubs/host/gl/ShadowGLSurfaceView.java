// Stand-in for the GPU renderer behind GLSurfaceView, which can't be had under Robolectric.
// It keeps the renderer instead of starting the GL thread, gives it onSurfaceCreated and
// onSurfaceChanged once the view has a size, and runs each queued event followed by onDrawFrame,
// all with a GL whose calls do nothing but hand out texture ids. Registered in
// robolectric.properties (shadows=).
package gl;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import display.DeviceSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends DeviceSurface {

    private static final AtomicInteger textureIds = new AtomicInteger();

    static final GL10 GL = (GL10) Proxy.newProxyInstance(ShadowGLSurfaceView.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("glGenTextures")) {
                        int count = (Integer) args[0];
                        for (int i = 0; i < count; i++) {
                            if (args[1] instanceof int[]) {
                                ((int[]) args[1])[(Integer) args[2] + i] = textureIds.incrementAndGet();
                            } else {
                                ((IntBuffer) args[1]).put(textureIds.incrementAndGet());
                            }
                        }
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    return type == int.class ? (Object) 0 : null;
                }
            });

    @RealObject
    private GLSurfaceView view;

    private GLSurfaceView.Renderer renderer;

    private boolean surfaceCreated;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() > 0 && v.getHeight() > 0
                        && (!surfaceCreated || right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
                    if (!surfaceCreated) {
                        surfaceCreated = true;
                        ShadowGLSurfaceView.this.renderer.onSurfaceCreated(GL, null);
                    }
                    ShadowGLSurfaceView.this.renderer.onSurfaceChanged(GL, v.getWidth(), v.getHeight());
                }
            }
        });
    }

    /** The GL surface is made once the view is laid out (setRenderer), not on attach. */
    @Implementation
    protected void onAttachedToWindow() {
    }

    /**
     * Runs the event and then one frame at once on the caller's thread, unlike Android, which
     * queues it for the GL thread.
     */
    @Implementation
    protected void queueEvent(Runnable event) {
        event.run();
        renderer.onDrawFrame(GL);
    }

    /**
     * Does nothing, unlike Android, which pauses the GL thread.
     */
    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
