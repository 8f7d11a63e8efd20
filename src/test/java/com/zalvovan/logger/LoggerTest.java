/*
 * Drives the monitoring log end to end, from a billing error through its encoded file under
 * _monitoringLog and the queued SendLogWorker to the HTTP post. WorkManager runs on a synchronous
 * executor, so the worker runs inline as soon as the test marks its constraints met. A
 * LocalHttpsServer listens on the port of the settings URL, so the upload reaches it.
 */
package com.zalvovan.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import host.Play;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * I1: a billing market error (here as BillingManager reports a refused purchase) is stored encoded under _monitoringLog and SendLogWorker is
     * enqueued; once a network is there it posts the entry to the settings URL with the settings
     * authorization.
     */
    @Test
    public void billingErrorIsStoredAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The synchronous executor makes enqueued work run on the calling thread once constraints
        // are met.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Play.start();
        N2ZalvovanSSession.JcreateSession();
        // Runs the tasks posted by start and session creation so the settings are loaded before
        // logging.
        Play.idle();
        HashMap<String, String> params = new HashMap<>();
        params.put("resultCode", "3");
        params.put("productId", "monitoring.item");
        net.zalvovan.m.billing.raven.logger.Logger.INSTANCE.e("[purchase] launchBillingFlow fail - 3",
                "IAP_PURCHASE_MARKET_ERROR", params);

        JSONObject entry = null;
        // Each file holds one entry; the product id finds ours among any others.
        for (File file : new File(context.getFilesDir(), "_monitoringLog").listFiles()) {
            String stored = Files.readString(file.toPath());
            // The raw file must not show the product id in plain text; only the decoded text may.
            assertFalse(stored.contains("monitoring.item"));
            String text = AES256.decode(stored);
            if (text.contains("monitoring.item"))
                entry = new JSONObject(text);
        }
        assertNotNull(entry);
        assertTrue(entry.getLong(LogConst.LOGTIME) <= System.currentTimeMillis());
        WorkInfo work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("SendLogWorker").get().get(0);
        // ENQUEUED and not run, since the test driver has not yet reported its network constraint
        // as met.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());

        SessionImpl settings = SessionImpl.getInstance();
        // The port comes from the settings URL, so the worker's post lands on this server.
        try (LocalHttpsServer server = new LocalHttpsServer(new URL(settings.getUrl(LogConst.SETTING_URL)).getPort())) {
            Thread.sleep(5); // the worker sends only entries stamped before its run
            // With the synchronous executor the worker runs and posts before this returns, so the
            // request can be checked at once.
            WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());
            assertEquals(1, server.requests.size());
            LocalHttpsServer.Request request = server.requests.get(0);
            assertEquals(settings.getUrl(LogConst.SETTING_AUTHORIZATION), request.headers.getFirst("Authorization"));
            assertTrue(request.body.contains("monitoring.item"));
        }
    }
}
