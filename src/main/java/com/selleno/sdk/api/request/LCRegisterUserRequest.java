/*
 * Builds the JSON body for a user registration call and, on success, stores the token the server
 * returns. The constructor first saves the given LCUser locally, then fills the inherited
 * requestJSon and dispatch fields. parseResult runs the inherited parsing, then checks the
 * inherited response for success, and saves a fresh LCUser carrying the new token.
 */
package com.selleno.sdk.api.request;

import android.content.Context;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LCRegisterUserRequest extends LCAPIRequest {

    private static final String TAG = LCRegisterUserRequest.class.getPackage() + "." + LCRegisterUserRequest.class.getSimpleName();

    private Context context = null;

    // Control Methods

    public LCRegisterUserRequest(LCAPIRequestDelegate requestDelegate, Context _context, LCUser _user){
        super(requestDelegate);
        this.context = _context;

        // Saves the user before the request body is built, so the local copy exists whatever the
        // call's outcome.
        _user.save(this.context);

        this.dispatch = LCAPIManager.REGISTER_USER_REQUEST_STATUS_CHANGE;
        this.requestJSon = new JSONObject();

        try {

            // The birthdate is sent as milliseconds since the epoch wrapped in /Date(...)/, the
            // same form LCPromotion parses. For example, a getTime() of 1000 gives "/Date(1000)/".
            // The user must have a non-null birthdate.
            String birthdate = "/Date(" + _user.getBirthdate().getTime() + ")/";

            this.requestJSon.put("method"   , "RegisterUser");
            this.requestJSon.put("email"    , _user.getEmail());
            this.requestJSon.put("password" , _user.getPassword());
            this.requestJSon.put("name"     , _user.getName());
            this.requestJSon.put("gender"   , _user.getGender());
            this.requestJSon.put("birthdate", birthdate);
            this.requestJSon.put("deviceID" , _user.getDeviceId());
            this.requestJSon.put("token"    , _user.getToken());
            this.requestJSon.put("locale"   , _user.getLocale());

        } catch (JSONException e) {
            // A JSON error is only logged, so the body keeps whatever keys were put before the
            // failure.
            Log.e(TAG, e.getMessage());
        }
    }

    // Protected Methods

    @Override
    protected void parseResult(JSONObject _jSonObject){

        super.parseResult(_jSonObject);

        if (this.response.isSuccess()){

            LCUser user = new LCUser(this.context);

            try {
                // A missing token throws JSONException, which skips the save below, so no user is
                // stored.
                String token = _jSonObject.getString("token");
                user.setToken(token);

                user.save(this.context);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }

    }

}
