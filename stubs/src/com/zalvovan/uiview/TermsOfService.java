package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.pushnotification.PushNotification;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UI-view SDK's terms of service: a plain dialog over the current activity with
 * the terms page (settings key "uiviewTermsUrl"), a check box for game news and offers, and an
 * agree button that closes it. Terms must be agreed, so back does not close it. Without an
 * activity the listener gets onFailed(-1).
 */
public class TermsOfService {
    private static final String GAME_NEWS = "game_news_and_offers_ko";

    public static void show(final TermsListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            listener.onFailed(-1, "no activity", null);
            return;
        }
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        android.webkit.WebView page = new android.webkit.WebView(activity);
        String url = SessionImpl.getInstance().getUrl("uiviewTermsUrl");
        if (url != null) page.loadUrl(url);
        layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final CheckBox news = new CheckBox(activity);
        news.setText("Game news and offers");
        layout.addView(news);
        Button agree = new Button(activity);
        agree.setText("Agree");
        agree.setOnClickListener(v -> {
            dialog.dismiss();
            Map<String, Boolean> push = new HashMap<>();
            push.put(GAME_NEWS, news.isChecked());
            listener.onClosed(0, new JSONObject(push).toString(), push);
        });
        layout.addView(agree);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        listener.onOpened();
    }

    /** Seeds the push allow settings; a null flag keeps its stored value. */
    public static void setInitialPushAllow(final Boolean notice, final Boolean game, final Boolean nightNotice) {
        final android.content.Context context = ActivityManager.getInstance().getApplicationContext();
        PushNotification.INSTANCE.getAllowPushNotification(context, (result, current) -> {
            PushNotification.INSTANCE.setAllowPushNotification(context, new PushNotification.AllowTypes(
                    allow(notice, current.getNotice()), allow(game, current.getGame()),
                    allow(nightNotice, current.getNightNotice())), r -> null);
            return null;
        });
    }

    private static PushNotification.AllowType allow(Boolean flag, PushNotification.AllowType current) {
        if (flag == null) return current;
        return flag ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;
    }
}
