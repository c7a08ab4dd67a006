/*
 * Sends a DeleteInboxItem call with the token and item ID. FINISHED only means that a JSON reply
 * arrived; the outcome is in the base response.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LCDeleteInboxItemRequest extends LCAPIRequest {

    private static final String TAG = LCDeleteInboxItemRequest.class.getPackage() + "." + LCDeleteInboxItemRequest.class.getSimpleName();

    public LCDeleteInboxItemRequest(LCAPIRequestDelegate delegate, String token, int promotionId) {
        super(delegate);
        dispatch = LCAPIManager.DELETE_INBOX_ITEM_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "DeleteInboxItem");
            requestJSon.put("token", token);
            requestJSon.put("ID", promotionId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        // Adds nothing to the base parsing, so getResponse is the only result.
        super.parseResult(responseJson);
    }
}
