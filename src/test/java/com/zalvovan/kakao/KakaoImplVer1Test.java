package com.zalvovan.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalvovan.core.LogImpl;

import host.Play;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSKakao;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSKakaoTest;
import nativegame.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KakaoImplVer1Test {

    private static String image() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The views of the activity's content of this class, depth first. */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void storyIsPostedFromItsScreenOrCancelledWithBack() throws Exception {
        N2ZalvovanSKakaoTest.connectKakao();
        N2ZalvovanSKakao.JpostKakaoStory("My game", "game://story", image());
        Play.idle();

        Activity story = Play.top();
        assertTrue(story instanceof ThirdPartyPostStoryActivity);
        assertEquals("My game", views(content(story), EditText.class, new ArrayList<EditText>()).get(0).getText().toString());
        for (Button b : views(content(story), Button.class, new ArrayList<Button>())) {
            if (b.getText().toString().equals("Post")) b.performClick();
        }
        Play.idle();
        Game.Call posted = Game.take().get(0);
        assertEquals("nativeKakaoStory", posted.name);
        assertEquals(true, posted.arg(0));
        assertTrue(story.isFinishing());

        N2ZalvovanSKakao.JpostKakaoStory("Again", "game://story", image());
        Play.idle();
        Play.top().onBackPressed();
        Play.idle();
        Game.Call cancelled = Game.take().get(0);
        assertEquals(false, cancelled.arg(0));
        assertEquals(131073, new JSONObject((String) cancelled.arg(1)).getInt("code"));
    }

    @Test
    public void versionIsKeptAndLoggedOnceAndMessagesAreLogged() {
        String friend = N2ZalvovanSKakaoTest.connectKakao();
        Context context = RuntimeEnvironment.getApplication();
        KakaoDataManager.setVersion(context, null);

        N2ZalvovanSKakao.JsendKakaoMessage(friend, "hi", "game://a b", "Play");
        N2ZalvovanSKakao.JsendKakaoMessage(friend, "hi again", "game://a b", "Play");
        Play.idle();

        assertEquals(KakaoImplVer1.VERSION, KakaoDataManager.getVersion(context));
        int versions = 0;
        int messages = 0;
        List<Map<String, Object>> logs = LogImpl.getInstance().getLogs();
        for (Map<String, Object> log : logs.subList(logs.size() - 3, logs.size())) {
            String data = String.valueOf(log.get("data"));
            if (data.contains("version=" + KakaoImplVer1.VERSION)) versions++;
            if (data.contains("ReceiverId=" + friend) && data.contains("ExecuteUri=game%3A%2F%2Fa+b")) messages++;
        }
        assertEquals(1, versions);
        assertEquals(2, messages);
    }
}
