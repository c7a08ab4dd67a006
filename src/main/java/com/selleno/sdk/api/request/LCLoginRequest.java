/*
 * Stores the email locally, then sends a Login call. On a successful reply it fills an LCUser from
 * the whole reply, marks it logged in and saves it.
 */
package com.selleno.sdk.api.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LCLoginRequest extends LCAPIRequest {

    private static final String TAG = LCLoginRequest.class.getPackage() + "." + LCLoginRequest.class.getSimpleName();
    private Context context;

    public LCLoginRequest(LCAPIRequestDelegate delegate, Context context, String email, String password, String deviceID, String token) {
        super(delegate);

        this.context = context;
        dispatch = LCAPIManager.LOGIN_REQUEST_STATUS_CHANGE;

        // The email is written to shared preferences before the request is sent, so it is kept
        // even when the login fails; apply writes asynchronously.
        SharedPreferences sharedPref = context.getSharedPreferences("com.selleno.example", Context.MODE_PRIVATE);
        sharedPref.edit().putString("email", email).apply();

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "Login");
            requestJSon.put("email", email);
            requestJSon.put("password", password);
            requestJSon.put("token", token);
            requestJSon.put("deviceID", deviceID);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);

        // A failed or rejected reply leaves the stored user unchanged. Only a successful one
        // replaces its fields from the reply.
        if (response.isSuccess()) {
            LCUser user = new LCUser(context);
            user.initWithJSONObject(responseJson);
            user.setLoggedIn(true);
            user.save(context);
        }
    }
}
