package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.Bridge.one;
import static kr.co.seltetro.utils.netmarbles.Bridge.text;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Play;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSCommonLogTest {
    @Test
    public void newLogIsAnnouncedAndListed() {
        Play.start();
        N2ZalvovanSCommonLog.JcommonLogSetEventListener();
        // Once the listener is set, writing a log entry gives exactly one event call, and the
        // element listing then includes its "seq-common" entry.
        N2ZalvovanSUtil.JnetmarbleSLog(5, 6, "seq-common", "{}");
        one("nativeCommonLogEventListener");
        N2ZalvovanSCommonLog.JcommonLogGetElements();
        assertTrue(text("nativeCommonLogElementListener").contains("seq-common"));
    }
}
