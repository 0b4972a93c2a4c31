/*
 * Builds a DeviceInfo from this app's own PackageInfo and the android.os.Build constants; it has
 * no state.
 */
package device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public final class DeviceInfoCollector {
    private DeviceInfoCollector() {
    }

    public static DeviceInfo collect(Context context) throws Exception {
        // Flags 0 ask for no extra sections. A lookup failure is passed on to the caller through
        // throws Exception.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return new DeviceInfo(info.versionName, info.versionCode, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL);
    }
}
