/*
 * Starts both background services when the broadcast arrives: the iBeacon detection service that
 * monitors and ranges regions, and SellenoManagerService, which consumes its beacon events.
 */
package com.selleno.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selleno.sdk.service.IBeaconDetectionService;
import com.selleno.sdk.service.SellenoManagerService;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, IBeaconDetectionService.class);
        context.startService(serviceIntent);

        serviceIntent = new Intent(context, SellenoManagerService.class);
        context.startService(serviceIntent);
    }
}
