/*
 * Builds the JSON body that sets one company's blocked flag for the user identified by token, and
 * tags the request with the company-blocked dispatch value. The reply gets only the inherited
 * parsing.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LCUpdateCompanyBlockedRequest extends LCAPIRequest {

    private static final String TAG = LCUpdateCompanyBlockedRequest.class.getPackage() + "." + LCUpdateCompanyBlockedRequest.class.getSimpleName();

    // Control Methods

    public LCUpdateCompanyBlockedRequest(LCAPIRequestDelegate requestDelegate, String token, int companyId, boolean isblocked){
        super(requestDelegate);

        this.dispatch = LCAPIManager.UPDATE_COMPANY_BLOCKED_REQUEST_STATUS_CHANGE;
        this.requestJSon = new JSONObject();

        try {
            this.requestJSon.put("method"   ,   "UpdateCompanyBlocked");
            this.requestJSon.put("token"    ,   token);
            // The company id goes under "ID" and the flag under "isblocked". These are the same
            // keys that LCCompany and LCBeaconOwner read.
            this.requestJSon.put("ID"       ,   companyId);
            this.requestJSon.put("isblocked",   isblocked);

        } catch (JSONException e) {
            // A JSON error is only logged, so the body keeps the keys put before it.
            Log.e(TAG, e.getMessage());
        }
    }

    // Protected Methods

    @Override
    protected void parseResult(JSONObject _jSonObject){
        super.parseResult(_jSonObject);
    }

}
