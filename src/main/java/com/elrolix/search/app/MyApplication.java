/*
 * Runs once per process in two phases: attachBaseContext starts crash reporting before any other
 * startup code, then onCreate opens the Sugar database that App.find and its like read, and
 * onTerminate closes it.
 */
package com.elrolix.search.app;

import android.app.Application;
import android.content.Context;

import com.orm.SugarContext;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;

/**
 * Starts crash reporting through YourOwnSenderfactory and opens the Sugar ORM database.
 */
@AcraCore(reportSenderFactoryClasses = YourOwnSenderfactory.class)
public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }
}
