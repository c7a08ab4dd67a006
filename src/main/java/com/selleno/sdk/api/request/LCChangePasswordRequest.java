/*
 * Sends a ChangePassword call with the session token and the new password, and keeps only the base
 * parsed response.
 */
package com.selleno.sdk.api.request;

import android.content.Context;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LCChangePasswordRequest extends LCAPIRequest {

    private static final String TAG = LCChangePasswordRequest.class.getPackage() + "." + LCChangePasswordRequest.class.getSimpleName();
    private Context context;

    public LCChangePasswordRequest(LCAPIRequestDelegate delegate, String token, String password) {
        super(delegate);
        dispatch = LCAPIManager.CHANGE_PASSWORD_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "ChangePassword");
            requestJSon.put("token", token);
            requestJSon.put("password", password);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        // The success flag is not checked here, so the request reports FINISHED whenever a JSON
        // reply arrives, even if LCAPIResponse marks it as unsuccessful.
        super.parseResult(responseJson);
        Log.d(TAG, "parseresult");
    }

}
