/*
 * Stores the API key and a new device id, starts both background services, then queues the
 * configure request.
 */
package com.selleno.sdk;

import android.content.Context;
import android.content.Intent;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCUser;
import com.selleno.sdk.service.IBeaconDetectionService;
import com.selleno.sdk.service.SellenoManagerService;

public class SellenoSDK {
    public static void configureWithAPIKey(Context context, String apiKey){
        LCUser user = new LCUser(context);
        user.setApiKey(apiKey);
        user.generateDeviceId();
        user.save(context);
        Intent beaconDetectionIntent = new Intent(context, IBeaconDetectionService.class);
        context.startService(beaconDetectionIntent);
        Intent sellenoManagerIntent = new Intent(context, SellenoManagerService.class);
        context.startService(sellenoManagerIntent);
        // configureApi reads the key and device id from a fresh LCUser built from the context, not
        // from this object, so save must run first.
        LCAPIManager lcApiManager = new LCAPIManager(context);
        lcApiManager.configureApi();
    }
}
