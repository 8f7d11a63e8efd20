/*
 * Checks how the game's EditText hands focus back to the GL surface view and reports keyboard
 * hides to the game. It also checks that CopyToClipboard fills the primary clip and shows a toast.
 * Posted work is flushed with Play.idle before the game's calls or the toast are read.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.zalvovan.n2baduk.Baduk;

import host.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativegame.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job A5 through the game's text field. */
@RunWith(RobolectricTestRunner.class)
public class EditTextTest {

    @Test
    public void doneAndBackHideTheKeyboardInTheGameAndGiveTheGameViewFocus() {
        Baduk baduk = Play.start();
        EditText field = Baduk.GetEditText();
        // NEXT is sent before DONE. After these actions and the back key, the game has received
        // exactly the hides checked below.
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(baduk.getGLSurfaceView().isFocused());
        field.requestFocus();
        // The back key arrives as a down and then an up before the IME, and focus ends on the GL
        // surface view.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(baduk.getGLSurfaceView().isFocused());
        Play.idle();

        List<Object> hides = new ArrayList<>();
        // Each nativeKeyboardHide call's arguments are flattened in order. Two calls, with false
        // then true, are expected.
        for (Game.Call call : Game.calls("nativeKeyboardHide")) {
            hides.addAll(call.args);
        }
        assertEquals(Arrays.<Object>asList(false, true), hides);
        // A back key down on the field is consumed (true).
        assertTrue(field.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void copyToClipboardCopiesAndShowsTheMessage() {
        Baduk baduk = Play.start();
        // The message shows as a toast only after pending tasks run.
        EditText.CopyToClipboard("ROOM-42", "Copied");
        Play.idle();
        ClipboardManager clipboard = (ClipboardManager) baduk.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ROOM-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }
}
