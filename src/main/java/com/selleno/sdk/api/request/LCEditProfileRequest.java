/*
 * Saves the given user locally, then sends an EditProfile call with that user's token and profile
 * fields, keeping only the base parsed response.
 */
package com.selleno.sdk.api.request;

import android.content.Context;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LCEditProfileRequest extends LCAPIRequest {

    private Context context;
    private static final String TAG = LCEditProfileRequest.class.getPackage() + "." + LCEditProfileRequest.class.getSimpleName();

    public LCEditProfileRequest(LCAPIRequestDelegate delegate, Context context, LCUser user) {
        super(delegate);

        this.context = context;
        // The save happens in the constructor, before anything is sent, so the local copy changes
        // even if the request fails or is never executed.
        user.save(context);
        dispatch = LCAPIManager.EDIT_PROFILE_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            // Encodes the date as milliseconds since the epoch, e.g. 0 gives "/Date(0)/". A null
            // birthdate throws NullPointerException, which the JSONException catch does not cover.
            String birthdate = "/Date(" + user.getBirthdate().getTime() + ")/";

            requestJSon.put("method", "EditProfile");
            requestJSon.put("token", user.getToken());
            requestJSon.put("email", user.getEmail());
            requestJSon.put("name", user.getName());
            requestJSon.put("gender", user.getGender());
            requestJSon.put("birthdate", birthdate);
            requestJSon.put("locale", user.getLocale());

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);
    }

}
