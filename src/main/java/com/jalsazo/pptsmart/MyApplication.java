package com.jalsazo.pptsmart;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Keeps the application context for Global and starts crash reporting. Reports are offered in a
 * dialog and mailed to the feedback address; the "acra.enable" key of the "config" preferences,
 * which Setting writes, switches them on and off.
 */
@ReportsCrashes(formKey = "",
        mailTo = "feedback@mail.example",
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.crash_toast_text,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        sharedPreferencesName = Global.PREFERENCE_FILE_NAME,
        sharedPreferencesMode = Context.MODE_PRIVATE)
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ACRA.init(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
