/*
 * Sends the store's install-referrer broadcast to this app's package and passes if any line logged
 * under the BranchInstallListener tag carries the referrer value.
 */
package com.belvevan.detour.listener;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J29: the store's install referrer reaches Branch's attribution. */
public class InstallListenerTest extends AppTest {

    @Test
    public void installReferrerIsHandedToBranch() {
        host.broadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.belvevan.detour")
                .putExtra("referrer", "link_click_id%3D4711"));

        // The check looks for the still-encoded form of the referrer.
        assertTrue(ShadowLog.getLogsForTag("BranchInstallListener").stream()
                .anyMatch(log -> log.msg.contains("link_click_id%3D4711")));
    }
}
