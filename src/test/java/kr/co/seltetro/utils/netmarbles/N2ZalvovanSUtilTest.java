/*
 * Checks N2ZalvovanSUtil: the time zone answer equals the default zone id, the device key answer
 * is non-empty, and a game log call becomes the last entry in LogImpl's log list, with its JSON
 * data parsed.
 */
package kr.co.seltetro.utils.netmarbles;

import static kr.co.seltetro.utils.netmarbles.Bridge.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvovan.core.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import host.Play;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSUtilTest {
    @Test
    public void timeZoneDeviceKeyAndGameLog() {
        Play.start();
        N2ZalvovanSUtil.JgetTimeZone();
        assertEquals(TimeZone.getDefault().getID(), text("nativeGetTimeZone"));
        N2ZalvovanSUtil.JgetNMDeviceKey();
        assertFalse(text("nativeGetNMDeviceKey").isEmpty());

        N2ZalvovanSUtil.JnetmarbleSLog(3, 4, "seq-1", "{\"lv\":3}");
        List<Map<String, Object>> logs = LogImpl.getInstance().getLogs();
        Map<String, Object> last = logs.get(logs.size() - 1);
        assertEquals("seq-1", last.get("pcSeqNo"));
        // The data string is expected to be parsed into a map, so the number 3 comes back as the
        // Double 3.0, which is what assertEquals compares against.
        assertEquals(3.0, ((Map<?, ?>) last.get("data")).get("lv"));
    }
}
