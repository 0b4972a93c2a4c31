package sentry;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

public final class DsnOptions implements Sentry.OptionsConfiguration<SentryAndroidOptions> {

    public final String dsn;

    /**
     * Kind 0 is the embedded DSN, 1 the server's; both are set the same way.
     */
    public DsnOptions(String dsn, int kind) {
        this.dsn = dsn;
    }

    @Override
    public final void configure(SentryAndroidOptions options) {
        options.setDsn(dsn);
    }
}
