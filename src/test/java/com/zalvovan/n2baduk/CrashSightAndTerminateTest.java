/*
 * Checks two Baduk calls: the CrashSight user id is passed through as given, and Terminate, called
 * either directly or through Device, finishes the activity and kills the current process.
 */
package com.zalvovan.n2baduk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.uqm.crashsight.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import host.Play;
import kr.co.seltetro.utils.Device;

/** A8: the crash report keeps the user id; Terminate finishes the game and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class CrashSightAndTerminateTest {

    @Test
    public void setCrashSightUserId() {
        Play.start();
        Baduk.SetCrashSightUserID("u1");
        assertEquals("u1", CrashReport.getUserId());
    }

    @Test
    public void terminateFinishesAndKillsProcess() {
        Baduk baduk = Play.start();
        Baduk.Terminate();
        assertTrue(baduk.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the kill record lets the second check prove that Device.Terminate kills on its
        // own.
        ShadowProcess.clearKilledProcesses();
        baduk = Play.start();
        Device.Terminate();
        assertTrue(baduk.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
