/*
 * Application subclass whose annotation sets up ACRA crash reporting. Reports are sent as JSON by
 * HTTP POST to the given URI, the user is shown a toast, and only the listed report fields are
 * included.
 */
package com.welnelor.jamfuel;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
		formUri = "https://app.fuel-delivery.example/reports",
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_toast_text,
		reportType= HttpSender.Type.JSON,
		httpMethod=HttpSender.Method.POST,
		formKey = "",
		customReportContent= { ReportField.CUSTOM_DATA,
			     		ReportField.APP_VERSION_CODE,
			     		ReportField.APP_VERSION_NAME,
			     		ReportField.ANDROID_VERSION,
			     		ReportField.PHONE_MODEL,
			     		ReportField.CUSTOM_DATA,
			     		ReportField.STACK_TRACE,
			     		ReportField.IS_SILENT
			     	   }
)
public class MyApplication extends Application {

 @Override
protected void attachBaseContext(Context base) {
	super.attachBaseContext(base);
	// ACRA is started in attachBaseContext, after the base context is attached and before
	// onCreate, so a crash during the rest of startup can already be reported.
	ACRA.init(this);
}

}
