package nativegame;

import com.zalvovan.n2baduk.NMSSManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of NMSSManager: each native method lands in {@link Game}. */
@Implements(NMSSManager.class)
public class ShadowNMSSManager {
    @Implementation
    protected static void nativeNmsssaCertValue(String strCertValue, int nCertValueSize) {
        Game.record("nativeNmsssaCertValue", strCertValue, nCertValueSize);
    }
}
