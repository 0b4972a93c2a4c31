/*
 * Reads the static SyncScreenApplication.deviceInfo and writes three tags into the scope it is
 * given.
 */
package sentry;

import device.DeviceInfo;

import io.sentry.IScope;
import io.sentry.ScopeCallback;

import uk.valdetra.player.SyncScreenApplication;

/**
 * The app's Sentry scope callback: tags the scope with the device info.
 */
public final class DeviceTagsCallback implements ScopeCallback {

    @Override
    public final void run(IScope scope) {
        DeviceInfo info = SyncScreenApplication.deviceInfo;
        // When deviceInfo is null, the scope gets none of these tags.
        if (info != null) {
            scope.setTag("app_version", info.versionName + " (" + info.versionCode + ")");
            scope.setTag("android", info.androidRelease + " (API " + info.apiLevel + ")");
            // For example, a manufacturer of "Acme" and a model of "X1" give the device tag "Acme
            // X1".
            scope.setTag("device", info.manufacturer + " " + info.model);
        }
    }
}
