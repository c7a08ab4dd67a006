/*
 * Sends a GetFoundCompanies call with the token, and on a successful reply turns the "items" array
 * into LCCompany objects in responseList.
 */
package com.selleno.sdk.api.request;

import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCCompany;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCFoundCompaniesRequest extends LCAPIRequest {

    private static final String TAG = LCFoundCompaniesRequest.class.getPackage() + "." + LCFoundCompaniesRequest.class.getSimpleName();

    public LCFoundCompaniesRequest(LCAPIRequestDelegate delegate, String token) {
        super(delegate);
        dispatch = LCAPIManager.FOUND_COMPANIES_REQUEST_STATUS_CHANGE;

        requestJSon = new JSONObject();
        try {
            requestJSon.put("method", "GetFoundCompanies");
            requestJSon.put("token", token);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void parseResult(JSONObject responseJson) {
        super.parseResult(responseJson);
        if (response.isSuccess()) {
            try {
                // The list is created before "items" is read, so a missing key gives an empty list
                // and still FINISHED.
                responseList = new ArrayList<LCCompany>();
                JSONArray companiesJson = responseJson.getJSONArray("items");
                // Each element must be a JSON object, since the cast would otherwise throw an
                // uncaught ClassCastException. A JSONException partway through keeps the companies
                // already added, e.g. one of three if the second fails.
                for (int i = 0; i < companiesJson.length(); i++) {
                    JSONObject companyJson = (JSONObject) companiesJson.get(i);
                    responseList.add(new LCCompany(companyJson));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
