/*
 * Sends a GetSellenoLocations call with the token and a position, and on a successful reply turns
 * the "items" array into LCLocation objects in responseList.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCGetSellenoLocationsRequest extends LCAPIRequest {

    private static final String TAG = LCGetSellenoLocationsRequest.class.getPackage() + "." + LCGetSellenoLocationsRequest.class.getSimpleName();

    public LCGetSellenoLocationsRequest(LCAPIRequestDelegate delegate, String token, double latitude, double longitude) {
        super(delegate);
        dispatch = LCAPIManager.GET_SELLENO_LOCATIONS_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "GetSellenoLocations");
            requestJSon.put("token", token);
            // org.json rejects NaN and infinite doubles with JSONException. A NaN latitude
            // therefore sends the request with only method and token, because longitude is never
            // put.
            requestJSon.put("latitude", latitude);
            requestJSon.put("longitude", longitude);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);
        if (response.isSuccess()) {
            try {
                // The list exists before "items" is read, so a reply without it gives an empty
                // list and still FINISHED.
                responseList = new ArrayList<LCLocation>();
                JSONArray locationsJson = responseJson.getJSONArray("items");
                for (int i = 0; i < locationsJson.length(); i++) {
                    JSONObject locationJson = (JSONObject) locationsJson.get(i);
                    responseList.add(new LCLocation(locationJson));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
