package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.helpers.Database;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

/**
 * Facebook login asking for the friends permission. The login activity's result comes back in
 * onActivityResult and goes to the CallbackManager, which calls onSuccess, onCancel or onError.
 */
public class FacebookLoginFragment extends Fragment implements FragmentInterface, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {

    private MainInterface mListener;
    private CallbackManager callbackManager;
    private UserDataSource userDataSource;
    private String title = "Vrienden";

    public FacebookLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // One manager per fragment. It is registered on the button and fed in onActivityResult, so
        // both must use this instance.
        callbackManager = CallbackManager.Factory.create();
        userDataSource = new UserDataSource(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_login, container, false);

        LoginButton loginButton = (LoginButton) view.findViewById(R.id.facebook_login_button);
        // Only the friends permission is asked for. The "me" request below needs only id and name.
        loginButton.setReadPermissions("user_friends");
        // Started from this fragment, so the result arrives in this fragment's onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, this);

        AnalyticsHelper.sendScreen("Facebook login", "Screen", "Facebook login view");
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, none of onSuccess, onCancel or onError is ever called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the token, asks Facebook for the user's id and name, reads the friends and replaces
     * this screen with the friends screen, so back from there goes to the screen below this one.
     * The "me" answer arrives later in onCompleted.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        // Stored before the Graph request, so the token is kept even if that request fails.
        userDataSource.updateFacebookAccessToken(accessToken.getToken());

        GraphRequest request = GraphRequest.newMeRequest(accessToken, this);
        Bundle parameters = new Bundle();
        // Limits the answer to the two fields onCompleted reads.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        // Asynchronous. This screen is popped below before the answer comes, so onCompleted can
        // run after this fragment is gone.
        request.executeAsync();

        // Starts right after login, without waiting for the "me" answer.
        Database.getFriends(getActivity());
        getActivity().getSupportFragmentManager().popBackStack();
        // popBackStack is queued, not immediate, so this fragment is still attached and mListener
        // is still set here.
        mListener.openFriends(true);
    }

    /**
     * The Graph "me" answer; on a failed request the object is null and nothing is stored.
     */
    @Override
    public void onCompleted(JSONObject me, GraphResponse response) {
        if (me != null) {
            // optString does not throw when a field is missing, where getString would.
            userDataSource.updateFacebookData(me.optString("id"), me.optString("name"));
        }
    }

    @Override
    public void onCancel() {
        // Only logged. The user stays on this screen and can press the button again.
        Log.d("FB", "Login cancelled");
    }

    @Override
    public void onError(FacebookException e) {
        // Only logged. The login button stays available for another try.
        Log.d("FB", "Login failed: " + e.getMessage());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Leaves this screen with no menu actions.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResumeFragment() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
