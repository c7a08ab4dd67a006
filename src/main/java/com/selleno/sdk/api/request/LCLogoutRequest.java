/*
 * Sends a Logout call with the token and, once any JSON reply is parsed, clears the stored user
 * data.
 */
package com.selleno.sdk.api.request;

import android.content.Context;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LCLogoutRequest extends LCAPIRequest {

    private static final String TAG = LCLogoutRequest.class.getPackage() + "." + LCLogoutRequest.class.getSimpleName();
    private Context context;

    public LCLogoutRequest(LCAPIRequestDelegate delegate, Context context, String token) {
        super(delegate);
        dispatch = LCAPIManager.LOGOUT_REQUEST_STATUS_CHANGE;
        this.context = context;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "Logout");
            requestJSon.put("token", token);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);
        // The clear does not depend on response.isSuccess(), so any JSON reply logs the user out
        // locally. A non-200 or network failure skips parseResult and keeps the data.
        LCUser user = new LCUser();
        user.clearPersistentData(context);
        Log.d(TAG, "parseresult");
    }

}
