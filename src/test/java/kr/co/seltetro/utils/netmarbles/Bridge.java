package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import host.Play;
import nativegame.Game;

/** Steps the session tests share: the native calls received, and a signed-in session. */
final class Bridge {
    private Bridge() {
    }

    /** The one native call of that name since the last look (all received calls are then forgotten). */
    static Game.Call one(String name) {
        Play.idle();
        List<Game.Call> calls = Game.calls(name);
        assertEquals(Game.calls().toString(), 1, calls.size());
        Game.take();
        return calls.get(0);
    }

    static String text(String name) {
        return (String) one(name).arg(0);
    }

    static JsonObject json(Game.Call call, int index) {
        return JsonParser.parseString((String) call.arg(index)).getAsJsonObject();
    }

    static void signIn() {
        N2ZalvovanSSession.JcreateSession();
        N2ZalvovanSSession.JSignIn();
        Play.idle();
        Game.take();
    }

    static String playerId() {
        N2ZalvovanSSession.JgetPlayerId();
        return text("nativeGetPlayerId");
    }

    /** As on a fresh install: the app's preferences are gone. */
    static void wipePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        String[] files = new File(context.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            context.deleteSharedPreferences(file.replace(".xml", ""));
        }
    }
}
