/*
 * ACRA report sender that builds a plain-text body from the report's package, version code,
 * Android version, phone model and stack trace, plus the device manufacturer and the local send
 * time. The body is appended to the private file log.txt and then handed to an e-mail app through
 * a mailto intent with subject ERROR.
 */
package com.elrolix.search.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class YourOwnSender implements ReportSender {

    //report recipient addresses handed over by the factory
    private String[] emailAdresses = null;
    public YourOwnSender(String[] addresses){

        emailAdresses = addresses;
    }

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {

        StringBuilder body = new StringBuilder();

        SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy HH:mm:ss", Locale.getDefault());
        String date = sdf.format(new Date());

        body.append("********************* ERROR ************************");
        body.append("\n");
        // Fields are looked up by enum name, and a field missing from the report appears as the
        // text null.
        body.append("Package: "     + report.get(String.valueOf(ReportField.PACKAGE_NAME))      + "\n");
        body.append("Version: "     + report.get(String.valueOf(ReportField.APP_VERSION_CODE))  + "\n");
        body.append("Android: "     + report.get(String.valueOf(ReportField.ANDROID_VERSION))   + "\n");
        body.append("Manufacturer: " + Build.MANUFACTURER + "\n");
        body.append("Model: "       + report.get(String.valueOf(ReportField.PHONE_MODEL))       + "\n");
        body.append("Date: "        + date + "\n");
        body.append("\n");
        body.append(report.get(String.valueOf(ReportField.STACK_TRACE)));
        body.append("\n");

        // Written before the intent is started, so the file keeps the report even if starting the
        // e-mail activity throws.
        writeToFile(body.toString(), context);

        Intent emailIntent = new Intent();
        emailIntent.setType("text/plain");

        //report recipient
        Uri data = Uri.fromParts("mailto", "crash-reports@mail.example", null);
        emailIntent.setData(data);

        // Needed because the context need not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ERROR");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());

        //hand the report to the e-mail app
        context.startActivity(emailIntent);
    }

    private void writeToFile(String data, Context context) {
        try {
            // MODE_APPEND adds each report to the end of log.txt; a write failure is only logged,
            // and the e-mail is still attempted.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("log.txt", Context.MODE_APPEND));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
