// Stand-in for the device's storage, which Robolectric reports as removed, and its media store,
// where Robolectric's own refuses the file path (_data) that the app's saves insert. As on a
// device with its storage mounted, where the app keeps legacy storage, the storage is there and
// the store takes the path. This Application sets both before any screen starts;
// robolectric.properties names it (application=) for every run.
package media;

import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

public class DeviceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no provider: the resolver keeps each insert with its values, the path among them
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }
}
