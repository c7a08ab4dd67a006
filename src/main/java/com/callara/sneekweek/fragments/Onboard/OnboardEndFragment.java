package com.callara.sneekweek.fragments.Onboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.rest.models.User;

/**
 * Last onboarding page; its button marks the stored user onboarded and closes onboarding. Before
 * registration has stored a user nothing is marked, so onboarding shows again on the next start.
 */
public class OnboardEndFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard_end, container, false);
        view.findViewById(R.id.onboard_end_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The user is read at tap time, so a user stored while onboarding was shown is found.
        UserDataSource userDataSource = new UserDataSource(getActivity());
        User user = userDataSource.getUser();
        if (user != null) {
            userDataSource.setOnboard(user.getId(), true);
        }
        // The activity closes whether or not a user was marked.
        getActivity().finish();
    }
}
