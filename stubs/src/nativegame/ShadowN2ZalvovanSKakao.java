package nativegame;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSKakao;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of N2ZalvovanSKakao: each native method lands in {@link Game}. */
@Implements(N2ZalvovanSKakao.class)
public class ShadowN2ZalvovanSKakao {
    @Implementation
    protected static void nativeKakaoUnregister(boolean success, String result, int resultLength) {
        Game.record("nativeKakaoUnregister", success, result, resultLength);
    }

    @Implementation
    protected static void nativeKakaoStory(boolean success, String result, int resultLength) {
        Game.record("nativeKakaoStory", success, result, resultLength);
    }

    @Implementation
    protected static void nativeKakaoFriendList(boolean success, String result, int resultLength) {
        Game.record("nativeKakaoFriendList", success, result, resultLength);
    }

    @Implementation
    protected static void nativeKakaoSendMessage(boolean success, String result, int resultLength) {
        Game.record("nativeKakaoSendMessage", success, result, resultLength);
    }

    @Implementation
    protected static void nativeKakaoMyInfo(boolean success, String result, int resultLength) {
        Game.record("nativeKakaoMyInfo", success, result, resultLength);
    }
}
