/*
 * Builds the JSON body that turns notifications for one promotion on or off for the user
 * identified by token. The request is tagged with the promo-notification dispatch value, and the
 * reply gets only the inherited parsing.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LCUpdatePromoNotificationRequest extends LCAPIRequest {

    private static final String TAG = LCUpdatePromoNotificationRequest.class.getPackage() + "." + LCUpdatePromoNotificationRequest.class.getSimpleName();

    // Control Methods

    public LCUpdatePromoNotificationRequest(LCAPIRequestDelegate requestDelegate, String token, int promoId, boolean shownotification){
        super(requestDelegate);

        this.dispatch = LCAPIManager.UPDATE_PROMO_NOTIFICATION_REQUEST_STATUS_CHANGE;
        this.requestJSon = new JSONObject();

        try {
            this.requestJSon.put("method"               ,   "UpdatePromoNotification");
            this.requestJSon.put("token"                ,   token);
            this.requestJSon.put("ID"                   ,   promoId);
            // The key is singular, the same one LCPromotion reads, unlike the plural key sent by
            // the company notification request.
            this.requestJSon.put("shownotification"     ,   shownotification);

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
