package nativegame;

import kr.co.seltetro.utils.EditText;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;

/** Stand-in for the native side of EditText: each native method lands in {@link Game}. */
@Implements(EditText.class)
public class ShadowEditText extends ShadowTextView {
    @Implementation
    protected static void nativeKeyboardHide(boolean toRefresh) {
        Game.record("nativeKeyboardHide", toRefresh);
    }
}
