/*
 * Sends an OpenInboxItem call with the token and item ID, keeping only the base parsed response.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LCOpenInboxRequest extends LCAPIRequest {

    private static final String TAG = LCOpenInboxRequest.class.getPackage() + "." + LCOpenInboxRequest.class.getSimpleName();

    public LCOpenInboxRequest(LCAPIRequestDelegate delegate, String token, int promotionId) {
        super(delegate);
        dispatch = LCAPIManager.OPEN_INBOX_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "OpenInboxItem");
            requestJSon.put("token", token);
            requestJSon.put("ID", promotionId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        // FINISHED only means that a JSON reply arrived; whether the item was opened is in
        // getResponse.
        super.parseResult(responseJson);
    }
}
