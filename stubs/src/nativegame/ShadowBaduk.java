package nativegame;

import com.zalvovan.n2baduk.Baduk;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stand-in for the native side of Baduk: each native method lands in {@link Game}. */
@Implements(Baduk.class)
public class ShadowBaduk extends ShadowActivity {
    @Implementation
    protected static void nativeKeyboardHight(float _v) {
        Game.record("nativeKeyboardHight", _v);
    }

    @Implementation
    protected static void nativeGetStorageFreeSpaceByMega(int _nStorage_free_space_by_mega) {
        Game.record("nativeGetStorageFreeSpaceByMega", _nStorage_free_space_by_mega);
    }
}
