// Stand-in for the device's own Apache HTTP client. The framework jar that Robolectric loads first
// holds only a few org.apache.http classes (its SSLSocketFactory among them), which don't fit the
// served httpclient's, so an HTTPS request through DefaultHttpClient fails. This Robolectric
// plug-in (META-INF/services) loads the whole package from the served httpclient instead.
package apachehttp;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class DeviceHttpClient extends AndroidConfigurer {

    public DeviceHttpClient(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
