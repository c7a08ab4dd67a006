/*
 * Sends a GetContentPage call with a content ID and the user's locale, and on a successful reply
 * keeps the reply's "url" string.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LCGetContentPageRequest extends LCAPIRequest {

    private static final String TAG = LCGetContentPageRequest.class.getPackage() + "." + LCGetContentPageRequest.class.getSimpleName();

    public LCGetContentPageRequest(LCAPIRequestDelegate delegate, String contentId) {
        super(delegate);
        dispatch = LCAPIManager.GET_CONTENT_PAGE_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "GetContentPage");
            requestJSon.put("contentID", contentId);
            LCUser user = new LCUser();
            requestJSon.put("locale", user.getLocale());

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        // The logged request holds only the method, content ID and locale, with no token.
        Log.i(TAG, requestJSon.toString());
    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);

        if (response.isSuccess()) {
            try {
                // If "url" is missing, responseString stays null while the request still reports
                // FINISHED.
                responseString = responseJson.getString("url");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
