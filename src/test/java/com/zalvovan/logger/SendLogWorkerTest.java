/*
 * Tests SendLogWorker directly against a LocalHttpsServer. store() writes encoded entries into
 * _monitoringLog the way Logger does, and runWorker() calls doWork on the test thread with the
 * given input. The tests check which entries are sent, in what order and with which headers, which
 * files remain after a run, and the last-send time written to preferences.
 */
package com.zalvovan.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SendLogWorkerTest {

    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same folder the worker reads; each file is one entry.
     */
    private final File dir = new File(context.getFilesDir(), "_monitoringLog");

    /** Stores an entry as Logger does: named and stamped with its time, encoded. */
    private void store(long logTime) throws Exception {
        dir.mkdirs();
        String entry = new JSONObject().put("code", "IAP_TEST").put(LogConst.LOGTIME, logTime).toString();
        // The name is the time zero-padded to 13 digits, so name order is time order; 42 becomes
        // 0000000000042.
        Files.writeString(new File(dir, String.format("%013d", logTime)).toPath(), AES256.encode(entry));
    }

    private ListenableWorker.Result runWorker(Data input) {
        SendLogWorker worker = TestListenableWorkerBuilder.from(context, SendLogWorker.class)
                .setInputData(input).build();
        // Calls doWork directly, so a thrown IOException reaches the test.
        return worker.doWork();
    }

    private static long[] logTimes(String body) throws Exception {
        // The body is NDJSON: one JSON object per line, each read back here to its log time.
        String[] lines = body.split("\n");
        long[] times = new long[lines.length];
        for (int i = 0; i < lines.length; i++)
            times[i] = new JSONObject(lines[i]).getLong(LogConst.LOGTIME);
        return times;
    }

    /** I1: up to ten unexpired entries, newest first, as NDJSON with the Authorization header. */
    @Test
    public void postsUpToTenValidEntries() throws Exception {
        long now = System.currentTimeMillis();
        // With a validate day of 7, eight days old is expired, and one day ahead is in the future.
        store(now - 8 * DAY);
        store(now + DAY);
        long[] valid = new long[11];
        for (int i = 0; i < valid.length; i++) {
            // Eleven valid entries, one to eleven minutes old; valid[0] is the newest.
            valid[i] = now - (i + 1) * MINUTE;
            store(valid[i]);
        }

        try (LocalHttpsServer server = new LocalHttpsServer(0)) {
            Data input = new Data.Builder().putString(LogConst.KEY_URL, server.url("/log"))
                    .putString(LogConst.KEY_AUTHENTICATE, "Bearer test").putInt(LogConst.KEY_VALIDATEDAY, 7).build();
            assertEquals(ListenableWorker.Result.success(), runWorker(input));

            assertEquals(1, server.requests.size());
            LocalHttpsServer.Request request = server.requests.get(0);
            assertEquals("Bearer test", request.headers.getFirst("Authorization"));
            assertEquals("application/ndjson", request.headers.getFirst("Content-Type"));
            // Only ten go out, newest first, so valid[10] stays behind.
            assertArrayEquals(Arrays.copyOf(valid, 10), logTimes(request.body));
            // the future entry is gone unsent; the oldest valid and the expired one wait
            assertEquals(2, dir.list().length);
            long sent = context.getSharedPreferences(LogConst.PREF_NAME, Context.MODE_PRIVATE)
                    .getLong(LogConst.PREF_KEY_LASTTIME, 0);
            // The stamp is taken at or after the test's start, and Logger's config shows the same
            // value.
            assertTrue(sent >= now);
            assertEquals(sent, Logger.getConfig().getLastSendTime());

            // The second run sends the one valid entry left, and afterwards the folder is empty.
            runWorker(input);
            assertEquals(2, server.requests.size());
            assertArrayEquals(new long[] {valid[10]}, logTimes(server.requests.get(1).body));
            assertEquals(0, dir.list().length);
        }
    }

    /** A failed upload keeps its entries for the next run. */
    @Test
    public void failedUploadKeepsTheEntries() throws Exception {
        store(System.currentTimeMillis() - MINUTE);
        try (LocalHttpsServer server = new LocalHttpsServer(0)) {
            Data input = new Data.Builder().putString(LogConst.KEY_URL, server.url("/log"))
                    .putString(LogConst.KEY_AUTHENTICATE, "Bearer test").build();
            server.status = 500;
            // A 500 answer makes doWork throw IOException, and the entry file stays.
            assertThrows(IOException.class, () -> runWorker(input));
            assertEquals(1, dir.list().length);

            server.status = 200;
            runWorker(input);
            // The retry sends exactly the same body, and only the successful run removes the file.
            assertEquals(server.requests.get(0).body, server.requests.get(1).body);
            assertEquals(0, dir.list().length);
        }
    }

    /** Without a URL the worker reads and deletes nothing. */
    @Test
    public void withoutUrlReadsNothing() throws Exception {
        store(System.currentTimeMillis() - MINUTE);
        // Empty input has no URL: the result is still success and the file is untouched.
        assertEquals(ListenableWorker.Result.success(), runWorker(Data.EMPTY));
        assertEquals(1, dir.list().length);
    }
}
