package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.Kakao;

/**
 * Loaded by name in N2ZalvovanSKakao: sends Kakao messages and posts stories through the SDK's
 * Kakao front on the UI thread. Results go to native code through the bridge's listeners.
 */
public class N2CustomKakao1 extends N2ZalvovanSKakao {

    public N2CustomKakao1() {
    }

    @Override
    public void sendKakaoMessage(String uid, String message, String url, String text) {
        sendKakaoMessageWithBitmap(uid, message, url, text, null);
    }

    @Override
    public void sendKakaoMessageWithBitmap(final String uid, final String message, final String url, final String text, final String imagePath) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.sendMessage(uid, message, url, text, imagePath, mKakaoSendMessageListener);
            }
        });
    }

    @Override
    public void postKakaoStory(final String title, final String url, final String imageTitle) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.postStory(title, url, imageTitle, mKakaoPostStoryListener);
            }
        });
    }
}
