/*
 * A Sentry options callback that sets only the DSN handed to its constructor and leaves every
 * other option as it was.
 */
package sentry;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

public final class DsnOptions implements Sentry.OptionsConfiguration<SentryAndroidOptions> {

    public final String dsn;

    public DsnOptions(String dsn) {
        this.dsn = dsn;
    }

    @Override
    public final void configure(SentryAndroidOptions options) {
        options.setDsn(dsn);
    }
}
