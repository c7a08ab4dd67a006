/*
 * Turns public API calls into request objects and runs them through two static queues: one for UI
 * requests, one for beacon and configure requests. Most request methods read the user through
 * getPersistentUser for a token, build a request with this manager as its delegate, and append it.
 * The append sweeps that queue, which starts pending requests. When a request reports running,
 * failed or finished, the manager broadcasts the status to the app's own package under the
 * request's dispatch action. It then sweeps both queues, dropping failed and finished entries and
 * starting pending ones.
 */
package com.selleno.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selleno.sdk.api.request.LCAPIRequest;
import com.selleno.sdk.api.request.LCChangePasswordRequest;
import com.selleno.sdk.api.request.LCConfigureApiRequest;
import com.selleno.sdk.api.request.LCDeleteInboxItemRequest;
import com.selleno.sdk.api.request.LCEditProfileRequest;
import com.selleno.sdk.api.request.LCFoundCompaniesRequest;
import com.selleno.sdk.api.request.LCGetContentPageRequest;
import com.selleno.sdk.api.request.LCGetInboxRequest;
import com.selleno.sdk.api.request.LCGetSellenoLocationsRequest;
import com.selleno.sdk.api.request.LCLoginRequest;
import com.selleno.sdk.api.request.LCLogoutRequest;
import com.selleno.sdk.api.request.LCOpenInboxRequest;
import com.selleno.sdk.api.request.LCRegisterFoundBeaconsRequest;
import com.selleno.sdk.api.request.LCRegisterUserRequest;
import com.selleno.sdk.api.request.LCResetPasswordRequest;
import com.selleno.sdk.api.request.LCUpdateCompanyBlockedRequest;
import com.selleno.sdk.api.request.LCUpdateCompanyNotificationRequest;
import com.selleno.sdk.api.request.LCUpdatePromoNotificationRequest;
import com.selleno.sdk.model.LCBeacon;
import com.selleno.sdk.model.LCUser;

import java.util.ArrayList;
import java.util.Iterator;

public class LCAPIManager implements LCAPIRequest.LCAPIRequestDelegate {
    /**
     * getPackage() gives a Package object whose toString starts with "package ", so each action is
     * "package com.selleno.sdk.api.<NAME>". Receivers must match on these constants, not on a
     * hand-built string.
     */
    public static final String CHANGE_PASSWORD_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".CHANGE_PASSWORD_REQUEST_STATUS_CHANGE";
    public static final String DELETE_INBOX_ITEM_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".DELETE_INBOX_ITEM_REQUEST_STATUS_CHANGE";
    public static final String EDIT_PROFILE_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".EDIT_PROFILE_REQUEST_STATUS_CHANGE";
    public static final String GET_CONTENT_PAGE_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".GET_CONTENT_PAGE_REQUEST_STATUS_CHANGE";
    public static final String GET_INBOX_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".GET_INBOX_REQUEST_STATUS_CHANGE";
    public static final String GET_SELLENO_LOCATIONS_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".GET_SELLENO_LOCATIONS_REQUEST_STATUS_CHANGE";
    public static final String CONFIGURE_API_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".CONFIGURE_API_REQUEST_STATUS_CHANGE";
    public static final String OPEN_INBOX_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".OPEN_INBOX_REQUEST_STATUS_CHANGE";
    public static final String REGISTER_FOUND_BEACONS_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".REGISTER_FOUND_BEACONS_REQUEST_STATUS_CHANGE";
    public static final String REGISTER_USER_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".REGISTER_USER_REQUEST_STATUS_CHANGE";
    public static final String RESET_PASSWORD_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".RESET_PASSWORD_REQUEST_STATUS_CHANGE";
    public static final String UPDATE_PROMO_NOTIFICATION_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".UPDATE_PROMO_NOTIFICATION_REQUEST_STATUS_CHANGE";
    public static final String LOGIN_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".LOGIN_REQUEST_STATUS_CHANGE";
    public static final String LOGOUT_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".LOGOUT_REQUEST_STATUS_CHANGE";
    public static final String FOUND_COMPANIES_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".FOUND_COMPANIES_REQUEST_STATUS_CHANGE";
    public static final String UPDATE_COMPANY_NOTIFICATION_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".UPDATE_COMPANY_NOTIFICATION_REQUEST_STATUS_CHANGE";
    public static final String UPDATE_COMPANY_BLOCKED_REQUEST_STATUS_CHANGE = LCAPIManager.class.getPackage() + ".UPDATE_COMPANY_BLOCKED_REQUEST_STATUS_CHANGE";
    /**
     * Fully qualified class name, used as the log tag for every callback and for the configure
     * call.
     */
    private static final String TAG = LCAPIManager.class.getName();

    private Context context;

    /**
     * Both queues are static, so every LCAPIManager instance shares them, including the
     * short-lived one in SellenoSDK; the constructor creates them once and never replaces them.
     */
    private static ArrayList<LCAPIRequest> beaconRequestQueue;
    private static ArrayList<LCAPIRequest> uiRequestQueue;

    /**
     * Returns the live shared list, not a copy, so a caller's changes affect what the next sweep
     * sees.
     */
    public static ArrayList<LCAPIRequest> getUiRequestQueue() {
        return uiRequestQueue;
    }

    public static ArrayList<LCAPIRequest> getBeaconRequestQueue() {
        return beaconRequestQueue;
    }

    /**
     * Creates the queues only on first construction; later instances reuse them with whatever
     * requests are still queued. The context is kept for broadcasts and for building the user.
     */
    public LCAPIManager(Context context) {
        if(uiRequestQueue == null){
            uiRequestQueue = new ArrayList<>();
        }
        if(beaconRequestQueue == null){
            beaconRequestQueue = new ArrayList<>();
        }
        this.context = context;
    }

    //add a request to the queue. It will automatically be executed
    private void addUiRequest(LCAPIRequest request) {
        // Appending alone does not start anything; the sweep after it is what calls execute on the
        // new request.
        uiRequestQueue.add(request);
        updateRequestQueue(uiRequestQueue);
    }
    /**
     * Sweeps only the beacon queue; pending UI requests wait for the next addUiRequest or the next
     * request callback.
     */
    private void addBeaconRequest(LCAPIRequest request) {
        beaconRequestQueue.add(request);
        updateRequestQueue(beaconRequestQueue);
    }

    //go through queue to execute pending requests, delete completed requests
    public void updateRequestQueue(ArrayList<LCAPIRequest> requestQueue) {
        Iterator<LCAPIRequest> iterator = requestQueue.iterator();
        while (iterator.hasNext()) {
            LCAPIRequest req = iterator.next();
            if(req.getRequestStatus() == LCAPIRequest.LCRequestStatus.PENDING){
                req.execute();
            } else if (req.getRequestStatus() == LCAPIRequest.LCRequestStatus.RUNNING) {
                // running requests stay in the queue
            } else if (req.getRequestStatus() == LCAPIRequest.LCRequestStatus.FAILED) {
                iterator.remove();
            } else if (req.getRequestStatus() == LCAPIRequest.LCRequestStatus.FINISHED) {
                iterator.remove();
            }
        }
    }

    /**
     * Broadcasts with the request's dispatch string as the action and status running, then sweeps
     * both queues regardless of which one holds the request.
     */
    @Override
    public void onRequestRunning(LCAPIRequest request) {
        Log.d(TAG, request.getDispatch() + " running");
        Intent intent = new Intent(request.getDispatch());
        intent.putExtra("status","running");
        // setPackage limits delivery to receivers in this app's own package, so other apps do not
        // get these status broadcasts.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        updateRequestQueue(uiRequestQueue);
        updateRequestQueue(beaconRequestQueue);
    }

    /**
     * Unlike the finished case, the failure broadcast carries only the status extra and no
     * response data; the sweep drops the request once its status reads FAILED.
     */
    @Override
    public void onRequestFailed(LCAPIRequest request) {
        Log.d(TAG, request.getDispatch() + " failed");
        Intent intent = new Intent(request.getDispatch());
        intent.putExtra("status","failed");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        updateRequestQueue(uiRequestQueue);
        updateRequestQueue(beaconRequestQueue);
    }

    /**
     * Receivers read the result under these extra keys: response, listdata, objectdata, stringdata
     * and intdata, alongside status finished.
     */
    @Override
    public void onRequestFinished(LCAPIRequest request) {
        Log.i(TAG, request.getDispatch() + " finished");
        //send a broadcast for any views awaiting this request
        //send data also in objects
        Intent intent = new Intent(request.getDispatch());
        intent.putExtra("status","finished");
        intent.putExtra("response",request.getResponse());
        // The list is added as a Parcelable list, so its elements must be Parcelable.
        intent.putParcelableArrayListExtra("listdata", request.getResponseList());
        intent.putExtra("objectdata", request.getResponseObject());
        intent.putExtra("stringdata", request.getResponseString());
        intent.putExtra("intdata", request.getResponseInt());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        updateRequestQueue(uiRequestQueue);
        updateRequestQueue(beaconRequestQueue);
    }

    /*
    LC public API methods
     */
    public void login(String email, String password, String deviceID) {
        // Reads the user again through getPersistentUser and passes its cached token along with
        // the credentials and device id.
        LCUser cachedUser = getPersistentUser();
        LCLoginRequest request = new LCLoginRequest(this, context, email, password, deviceID, cachedUser.getToken());
        addUiRequest(request);
    }

    public void logout(){
        LCUser cachedUser = getPersistentUser();
        LCLogoutRequest request = new LCLogoutRequest(this, context, cachedUser.getToken());
        addUiRequest(request);
    }

    /**
     * The remaining token-based calls follow the same shape: read the user, take its token, and
     * add a request to the UI queue.
     */
    public void getFoundCompanies() {
        LCUser cachedUser = getPersistentUser();
        LCFoundCompaniesRequest request = new LCFoundCompaniesRequest(this, cachedUser.getToken());
        addUiRequest(request);
    }

    /**
     * Company notification and block settings are separate requests with separate status actions,
     * although both take a company id and a flag.
     */
    public void updateCompanyNotification(int companyID, boolean receiveNotifications) {
        LCUser cachedUser = getPersistentUser();
        LCUpdateCompanyNotificationRequest request = new LCUpdateCompanyNotificationRequest(this, cachedUser.getToken(), companyID, receiveNotifications);
        addUiRequest(request);
    }
    public void updateCompanyBlocked(int companyID, boolean blockNotifications) {
        LCUser cachedUser = getPersistentUser();
        LCUpdateCompanyBlockedRequest request = new LCUpdateCompanyBlockedRequest(this, cachedUser.getToken(), companyID, blockNotifications);
        addUiRequest(request);
    }

    public void getInbox() {
        LCUser cachedUser = getPersistentUser();
        LCGetInboxRequest request = new LCGetInboxRequest(this, cachedUser.getToken());
        addUiRequest(request);
    }

    /**
     * deleteInboxItem and openInboxItem both take a promo id, not a position in the inbox list.
     */
    public void deleteInboxItem(int promoID) {
        LCUser cachedUser = getPersistentUser();
        LCDeleteInboxItemRequest request = new LCDeleteInboxItemRequest(this, cachedUser.getToken(), promoID);
        addUiRequest(request);
    }

    public void openInboxItem(int promoID) {
        LCUser cachedUser = getPersistentUser();
        LCOpenInboxRequest request = new LCOpenInboxRequest(this, cachedUser.getToken(), promoID);
        addUiRequest(request);
    }

    /**
     * Needs no user token, so it can be queued whether or not anyone is logged in.
     */
    public void getContentPage(String contentId) {
        LCGetContentPageRequest request = new LCGetContentPageRequest(this, contentId);
        addUiRequest(request);
    }

    /**
     * Takes the given user rather than the stored one, and passes the context to the request.
     */
    public void registerUser(LCUser user) {
        LCRegisterUserRequest request = new LCRegisterUserRequest(this, context, user);
        addUiRequest(request);
    }

    public void editProfile(LCUser user) {
        LCEditProfileRequest request = new LCEditProfileRequest(this, context, user);
        addUiRequest(request);
    }

    public void changePassword(String password) {
        LCUser cachedUser = getPersistentUser();
        LCChangePasswordRequest request = new LCChangePasswordRequest(this, cachedUser.getToken(), password);
        addUiRequest(request);
    }

    /**
     * Reads no stored user and sends only the email.
     */
    public void resetPassword(String email) {
        LCResetPasswordRequest request = new LCResetPasswordRequest(this, email);
        addUiRequest(request);
    }

    /**
     * Goes to the beacon queue with the API key and device id instead of a token; SellenoSDK saves
     * both on the user before calling this.
     */
    public void configureApi() {
        Log.d(TAG, "calling configure API");
        LCUser cachedUser = getPersistentUser();
        LCConfigureApiRequest request = new LCConfigureApiRequest(this, context, cachedUser.getApiKey(), cachedUser.getDeviceId());
        addBeaconRequest(request);
    }

    /**
     * Also on the beacon queue, so beacon traffic is swept separately from UI requests, and a UI
     * add never starts it.
     */
    public void registerFoundBeacons(ArrayList<LCBeacon> allDetectedLCBeacons, boolean isLive, double lat, double lon) {
        LCUser cachedUser = getPersistentUser();
        LCRegisterFoundBeaconsRequest request = new LCRegisterFoundBeaconsRequest(this, cachedUser.getToken(), allDetectedLCBeacons, isLive, lat, lon);
        addBeaconRequest(request);
    }

    public void updatePromoNotification(int promoID, boolean showNotification) {
        LCUser cachedUser = getPersistentUser();
        LCUpdatePromoNotificationRequest request = new LCUpdatePromoNotificationRequest(this, cachedUser.getToken(), promoID, showNotification);
        addUiRequest(request);
    }

    public void getSellenoLocations(double lat, double lon) {
        LCUser cachedUser = getPersistentUser();
        LCGetSellenoLocationsRequest request = new LCGetSellenoLocationsRequest(this, cachedUser.getToken(), lat, lon);
        addUiRequest(request);
    }

    /**
     * Both checks must pass: a user flagged as logged in but holding a zero-length token counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        LCUser user = getPersistentUser();
        return user.isLoggedIn() && user.getToken().length() > 0;
    }

    /**
     * Builds a new LCUser from the context on every call; the manager keeps no user of its own.
     */
    public LCUser getPersistentUser(){
        return new LCUser(context);
    }
}
