/*
 * Builds the JSON body for a password reset call, which carries only the method name and the
 * email, and tags the request with the reset-password dispatch value. All result handling is
 * inherited.
 */
package com.selleno.sdk.api.request;

import android.content.Context;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LCResetPasswordRequest extends LCAPIRequest {

    private static final String TAG = LCResetPasswordRequest.class.getPackage() + "." + LCResetPasswordRequest.class.getSimpleName();

    private Context context = null;

    // Control Methods

    public LCResetPasswordRequest(LCAPIRequestDelegate requestDelegate, String email){
        super(requestDelegate);

        this.dispatch = LCAPIManager.RESET_PASSWORD_REQUEST_STATUS_CHANGE;
        this.requestJSon = new JSONObject();

        try {
            this.requestJSon.put("method"   ,   "ResetPassword");
            this.requestJSon.put("email"    ,   email);
        } catch (JSONException e) {
            // A JSON error is only logged, leaving the body with the keys put before it.
            Log.e(TAG, e.getMessage());
        }
    }

    // Protected Methods

    @Override
    protected void parseResult(JSONObject _jSonObject){
        // Only the inherited parsing runs, and nothing extra is read from the reply.
        super.parseResult(_jSonObject);
    }

}
