/*
 * Builds the JSON body that turns notifications for one company on or off for the user identified
 * by token. The request is tagged with the company-notification dispatch value, and the reply gets
 * only the inherited parsing.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LCUpdateCompanyNotificationRequest extends LCAPIRequest {

    private static final String TAG = LCUpdateCompanyNotificationRequest.class.getPackage() + "." + LCUpdateCompanyNotificationRequest.class.getSimpleName();

    // Control Methods

    public LCUpdateCompanyNotificationRequest(LCAPIRequestDelegate requestDelegate, String token, int companyId, boolean shownotification){
        super(requestDelegate);

        this.dispatch = LCAPIManager.UPDATE_COMPANY_NOTIFICATION_REQUEST_STATUS_CHANGE;
        this.requestJSon = new JSONObject();

        try {
            this.requestJSon.put("method"               ,   "UpdateCompanyNotification");
            this.requestJSon.put("token"                ,   token);
            this.requestJSon.put("ID"                   ,   companyId);
            // The key is plural, matching what LCCompany and LCBeaconOwner read, whereas the
            // promotion request sends the singular "shownotification".
            this.requestJSon.put("shownotifications"    ,   shownotification);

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
