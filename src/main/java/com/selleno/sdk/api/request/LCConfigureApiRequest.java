/*
 * Sends a ConfigureApi call with the API key and device ID. On a successful reply it may store a
 * server token for the local user, and it turns the "beacons" array into LCRegion objects in
 * responseList.
 */
package com.selleno.sdk.api.request;

import android.content.Context;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCRegion;
import com.selleno.sdk.model.LCUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCConfigureApiRequest extends LCAPIRequest {

    private static final String TAG = LCConfigureApiRequest.class.getPackage() + "." + LCConfigureApiRequest.class.getSimpleName();
    private Context context;

    public LCConfigureApiRequest(LCAPIRequestDelegate delegate, Context context, String apiKey, String deviceID) {

        super(delegate);
        dispatch = LCAPIManager.CONFIGURE_API_REQUEST_STATUS_CHANGE;
        // Kept for parseResult, which builds and saves an LCUser with it.
        this.context = context;

        requestJSon = new JSONObject();

        try {
            requestJSon.put("method", "ConfigureApi");
            requestJSon.put("apiKey", apiKey);
            requestJSon.put("deviceID", deviceID);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);

        if (response.isSuccess()) {
            try {
                LCUser user = new LCUser(context);

                // A logged-in user keeps its token. Otherwise the reply's "token" is stored and
                // saved, and if that key is missing the exception skips the region list, leaving
                // responseList null.
                if (!user.isLoggedIn()) {
                    String token = responseJson.getString("token");
                    user.setToken(token);
                    user.save(context);
                }

                // The list is created before the array is read, so a reply without "beacons" gives
                // an empty list, a printed stack trace and still FINISHED.
                responseList = new ArrayList<LCRegion>();
                JSONArray regionsJson = responseJson.getJSONArray("beacons");
                for (int i = 0; i < regionsJson.length(); i++) {
                    JSONObject regionJson = (JSONObject) regionsJson.get(i);
                    responseList.add(new LCRegion(regionJson));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
