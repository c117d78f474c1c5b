/*
 * ACRA sender factory that returns a new YourOwnSender on each call, built with a fixed two-entry
 * address array; the context and configuration are not read.
 */
package com.elrolix.search.app;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class YourOwnSenderfactory implements ReportSenderFactory {

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        String[] adresses = {"aa@aa.aa", "b@b.b"};
        return new YourOwnSender(adresses);
    }
}
