/*
 * Runs once per process start: collects device information into a shared static field, then sets
 * up Sentry error reporting from the embedded DSN. It re-initializes Sentry with a DSN from
 * DsnResolver when one is returned, and then attaches device tags to the scope. Failures in either
 * stage are logged and swallowed so startup continues.
 */
package uk.valdetra.player;

import android.app.Application;
import android.util.Log;

import device.DeviceInfo;
import device.DeviceInfoCollector;

import io.sentry.android.core.AndroidLogger;
import io.sentry.android.core.SentryAndroid;
import io.sentry.Sentry;

import kotlin.text.StringsKt;

import sentry.DeviceTagsCallback;
import sentry.DsnOptions;
import sentry.DsnResolver;

public final class SyncScreenApplication extends Application {

    /**
     * Collected once at process start.
     *
     * Nullable: if DeviceInfoCollector.collect() throws for any reason, the
     * app still needs to boot.
     */
    public static volatile DeviceInfo deviceInfo;

    @Override
    public final void onCreate() {
        super.onCreate();

        try {
            deviceInfo = DeviceInfoCollector.collect(this);
            Log.d("SyncScreenApp", "DeviceInfo collected");
        } catch (Throwable t) {
            Log.w("SyncScreenApp", "DeviceInfo.collect threw unexpectedly — proceeding without", t);
            deviceInfo = null;
        }

        String compiledDsn = "https://PUBLIC_KEY@o0.ingest.sentry.example/0";
        // A blank DSN turns Sentry off entirely; the early return also skips the device tag scope
        // setup.
        if (StringsKt.isBlank(compiledDsn)) {
            Log.d("SyncScreenApp", "Sentry disabled (empty DSN)");
            return;
        }

        // Sentry setup failures are logged, never rethrown.
        try {
            DsnOptions embeddedDsn = new DsnOptions(compiledDsn);
            SentryAndroid.init(this, new AndroidLogger(), embeddedDsn);
            DsnResolver resolver = new DsnResolver(this);
            String remoteDsn = resolver.resolve();
            // A null from the resolver keeps the embedded DSN; otherwise init runs a second time
            // with the remote one.
            if (remoteDsn != null) {
                DsnOptions remoteDsnOptions = new DsnOptions(remoteDsn);
                SentryAndroid.init(this, new AndroidLogger(), remoteDsnOptions);
            }
            // Runs after the last init, so the tags are applied to whichever configuration ends up
            // in effect.
            Sentry.configureScope(new DeviceTagsCallback());
            Log.d("SyncScreenApp", "Sentry initialized");
        } catch (Throwable t) {
            Log.w("SyncScreenApp", "Sentry init failed", t);
        }
    }
}
