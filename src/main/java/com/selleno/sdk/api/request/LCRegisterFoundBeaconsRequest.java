/*
 * Sends a RegisterFoundBeacons call with the token, a live flag, the device language and every
 * given beacon tagged with one position. On a successful reply it turns the reply's "action"
 * object into an LCNotification stored in responseObject.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCBeacon;
import com.selleno.sdk.model.LCNotification;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCRegisterFoundBeaconsRequest extends LCAPIRequest {

    private static final String TAG = LCRegisterFoundBeaconsRequest.class.getPackage() + "." + LCRegisterFoundBeaconsRequest.class.getSimpleName();

    public LCRegisterFoundBeaconsRequest(LCAPIRequestDelegate delegate, String token, ArrayList<LCBeacon> beacons, boolean isLive, double latitude, double longitude) {
        super(delegate);

        dispatch = LCAPIManager.REGISTER_FOUND_BEACONS_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "RegisterFoundBeacons");
            requestJSon.put("token", token);
            requestJSon.put("islive", isLive);
            requestJSon.put("locale", Locale.getDefault().getLanguage());

            JSONArray beaconsJson = new JSONArray();
            // Each beacon gets the same latitude and longitude added to its own JSON, e.g. two
            // beacons both carry one pair. An empty list still sends an empty "beacons" array,
            // while a null list throws an uncaught NullPointerException.
            for (LCBeacon beacon : beacons) {
                JSONObject beaconJson = beacon.toJSonObject();
                beaconJson.put("latitude", latitude);
                beaconJson.put("longitude", longitude);
                beaconsJson.put(beaconJson);
            }
            requestJSon.put("beacons", beaconsJson);
            // Log only the beacons, not the request with its session token
            Log.i(TAG, beaconsJson.toString());

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);

        // If "action" is missing, responseObject stays null while the request still reports
        // FINISHED.
        if (response.isSuccess()) {
            try {
                JSONObject actionJson = responseJson.getJSONObject("action");
                responseObject = new LCNotification(actionJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
