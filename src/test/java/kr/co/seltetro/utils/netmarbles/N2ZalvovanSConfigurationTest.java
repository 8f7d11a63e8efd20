/*
 * Checks that each N2ZalvovanSConfiguration setter's value comes back from its getter. Each getter
 * answers through its own native call, which is read with Bridge.text or Bridge.one. Language is
 * the exception: it is turned into the SDK's lowercase hyphenated form, with a fallback.
 */
package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.Bridge.one;
import static kr.co.seltetro.utils.netmarbles.Bridge.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Play;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSConfigurationTest {
    @Test
    public void eachSetValueIsGivenBack() {
        Play.start();
        N2ZalvovanSConfiguration.JsetGameCode("baduk");
        N2ZalvovanSConfiguration.JgetGameCode();
        assertEquals("baduk", text("nativeGetGameCode"));
        N2ZalvovanSConfiguration.JsetGMC2Url("http://127.0.0.1:18480/gmc2");
        N2ZalvovanSConfiguration.JgetGMC2Url();
        assertEquals("http://127.0.0.1:18480/gmc2", text("nativeGetGMC2Url"));
        N2ZalvovanSConfiguration.JsetHttpTimeOutSec(7);
        N2ZalvovanSConfiguration.JgetHttpTimeOutSec();
        // Number and boolean values come back as boxed first arguments, not as text.
        assertEquals(7, one("nativeGetHttpTimeOutSec").arg(0));
        N2ZalvovanSConfiguration.JsetMarket("googleplay");
        N2ZalvovanSConfiguration.JgetMarket();
        assertEquals("googleplay", text("nativeGetMarket"));
        N2ZalvovanSConfiguration.JsetUseLog(true);
        N2ZalvovanSConfiguration.JgetUseLog();
        assertEquals(true, one("nativeGetUseLog").arg(0));
        N2ZalvovanSConfiguration.JsetZone("real");
        N2ZalvovanSConfiguration.JgetZone();
        assertEquals("real", text("nativeGetZone"));
        N2ZalvovanSConfiguration.JsetCustomLanguage("ko");
        N2ZalvovanSConfiguration.JgetCustomLanguage();
        assertEquals("ko", text("nativeGetCustomLanguage"));
        N2ZalvovanSConfiguration.JgetSDKVersion();
        // Only a non-empty SDK version is required.
        assertFalse(text("nativeGetSDKVersion").isEmpty());
    }

    @Test
    public void languageIsGivenBackInTheSdkForm() {
        Play.start();
        // "ja_JP" comes back as "ja-jp": the underscore becomes a hyphen and the text is
        // lowercased.
        N2ZalvovanSConfiguration.JsetLanguage("ja_JP");
        N2ZalvovanSConfiguration.JgetLanguage();
        assertEquals("ja-jp", text("nativeGetLanguage"));
        // A bare "en" comes back as "en-us".
        N2ZalvovanSConfiguration.JsetLanguage("en");
        N2ZalvovanSConfiguration.JgetLanguage();
        assertEquals("en-us", text("nativeGetLanguage"));
        // "vi_VN" also comes back as "en-us", so a language not taken falls back to it.
        N2ZalvovanSConfiguration.JsetLanguage("vi_VN");
        N2ZalvovanSConfiguration.JgetLanguage();
        assertEquals("en-us", text("nativeGetLanguage"));
    }
}
