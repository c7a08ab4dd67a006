/*
 * Checks that a BOOT_COMPLETED broadcast, once the main looper runs, starts both
 * IBeaconDetectionService and SellenoManagerService. It does so by collecting the class names of
 * every service started after the record was cleared.
 */
package com.selleno.sdk.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selleno.sdk.service.IBeaconDetectionService;
import com.selleno.sdk.service.SellenoManagerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    @Test
    public void bootStartsBothSdkServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The Application's own start also starts these services; clearing them first keeps the
        // asserts from passing without the broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<String>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(IBeaconDetectionService.class.getName()));
        assertTrue(started.contains(SellenoManagerService.class.getName()));
    }
}
