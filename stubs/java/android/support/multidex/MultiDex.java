// Stand-in for the support library's MultiDex, which is not served here: on API 21 and later the platform
// loads secondary dex files itself, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
