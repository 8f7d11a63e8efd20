package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Stand-in for the Java side of the f3render engine library (not in this repository): it keeps the
 * main activity and puts text on the clipboard.
 */
public class F3PlatformUtil {

    private static Application sApplication;
    private static Activity sMainActivity;

    public static void initialize(Application application, Activity activity) {
        sApplication = application;
        sMainActivity = activity;
    }

    public static Activity getMainActivity() {
        return sMainActivity;
    }

    public static void setClipboardString(String text) {
        ClipboardManager clipboard = (ClipboardManager) sApplication.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
