/*
 * Sends a GetInbox call with the token and device language, and on a successful reply reads the
 * unread count and turns the "items" array into LCPromotion objects.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCPromotion;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCGetInboxRequest extends LCAPIRequest {

    private static final String TAG = LCGetInboxRequest.class.getPackage() + "." + LCGetInboxRequest.class.getSimpleName();

    public LCGetInboxRequest(LCAPIRequestDelegate delegate, String token) {
        super(delegate);
        dispatch = LCAPIManager.GET_INBOX_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "GetInbox");
            requestJSon.put("token", token);
            // The language code of the default locale, such as "en", not a full tag.
            requestJSon.put("locale", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);
        if (response.isSuccess()) {
            try {
                // The count is read first. If "unreadmessages" is missing, the exception comes
                // before the list is built, so responseInt stays 0 and responseList stays null.
                responseInt = responseJson.getInt("unreadmessages");
                // From here, a missing "items" leaves an empty list, and a failure partway keeps
                // the promotions already added.
                responseList = new ArrayList<LCPromotion>();
                JSONArray promotionsJson = responseJson.getJSONArray("items");
                for (int i = 0; i < promotionsJson.length(); i++) {
                    JSONObject promotionJson = (JSONObject) promotionsJson.get(i);
                    responseList.add(new LCPromotion(promotionJson));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
