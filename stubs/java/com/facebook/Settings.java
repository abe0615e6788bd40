// Stand-in for the Facebook SDK 3 (not served): install tracking for ads, which does nothing here.
package com.facebook;

import android.content.Context;

public final class Settings {
    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
