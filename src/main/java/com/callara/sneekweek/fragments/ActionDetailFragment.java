/*
 * Shows the details of one Action. onCreate takes the object handed to setActionObject, or loads
 * it from ActionDataSource by the id kept in the arguments, and onCreateView copies its fields
 * into the layout. The call-to-action button either forwards its link to the host activity through
 * MainInterface or is removed when there is nothing to open. onAttach and onDetach set and clear
 * that listener, and onResumeFragment puts the title captured in onCreateView into the activity's
 * action bar.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.ActionDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.subclass.OpenSansButton;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows one Action passed in with setActionObject; that call must come before the fragment is
 * added, or onCreate fails without arguments.
 */
public class ActionDetailFragment extends Fragment implements FragmentInterface {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * A static field, so one loader is shared by every instance of this fragment; getInstance
     * returns the library's singleton.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();

    private String mParam1;
    private String mParam2;
    private String oldTitle = "";
    private String title = "";

    private Action actionObject;

    /**
     * Images are cached in memory and on disk, and EXIF orientation is applied when decoding.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    private MainInterface mListener;

    /**
     * Both parameters are ignored; the Action comes from setActionObject, which keeps its id in
     * the arguments.
     */
    public static ActionDetailFragment newInstance(String param1, String param2) {
        ActionDetailFragment fragment = new ActionDetailFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public ActionDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A fragment the system recreates has only its arguments, which setActionObject filled.
        if (actionObject == null) actionObject = new ActionDataSource(getActivity()).getActionById(getArguments().getInt("action_id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_action_detail, container, false);

        final ImageView actionHeaderImage = (ImageView) view.findViewById(R.id.action_detail_image);
        OpenSansTextView actionTitle = (OpenSansTextView) view.findViewById(R.id.action_detail_title);
        OpenSansTextView actionDescription = (OpenSansTextView) view.findViewById(R.id.action_detail_content);
        OpenSansTextView actionLocation = (OpenSansTextView) view.findViewById(R.id.action_detail_location);
        OpenSansTextView actionPrice = (OpenSansTextView) view.findViewById(R.id.action_detail_price);
        RippleView actionButtonWrapper = (RippleView) view.findViewById(R.id.action_button_wrapper);
        OpenSansButton actionButton = (OpenSansButton) view.findViewById(R.id.action_button);

        // Kept in a field because onResumeFragment sets the action bar title from it; until this
        // view is built it is still empty.
        title = actionObject.getTitle();
        actionTitle.setText(actionObject.getTitle());
        actionDescription.setText(actionObject.getDescription());
        actionLocation.setText(actionObject.getLocation());
        actionPrice.setText(actionObject.getPrice());
        actionButton.setText(actionObject.getCta());

        // Loading is asynchronous: the header keeps the layout's image until the listener receives
        // the bitmap, and with no image URL nothing is requested.
        if (actionObject.getImage() != null) {
           imageLoader.loadImage(actionObject.getImage(), options, new SimpleImageLoadingListener() {
               @Override
               public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                   actionHeaderImage.setImageBitmap(loadedImage);
               }
           });
        }

        // The click target is the ripple wrapper, not the button, and it is wired only when both
        // link and title exist, since openUrl takes both.
        if (actionObject.getLink() != null && actionObject.getTitle() != null) {
            actionButtonWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is null after onDetach, so a click arriving then does nothing.
                    if (mListener != null && actionObject.getLink() != null) {
                        // A link containing "tel:" anywhere goes to the telephone call; every
                        // other link, such as a web address, goes to openUrl together with the
                        // action title.
                        if (actionObject.getLink().contains("tel:")) {
                            mListener.openTelephone(actionObject.getLink());
                        } else {
                            mListener.openUrl(actionObject.getLink(), actionObject.getTitle());
                        }
                    }
                }
            });
        }
        else {
            // Without a link or title, both the wrapper and the button are taken out of the
            // wrapper's parent, so no dead button shows; a wrapper with no parent is left as it
            // is.
            ViewGroup layout = (ViewGroup) actionButtonWrapper.getParent();
            if(null!=layout) {
                layout.removeView(actionButtonWrapper);
                layout.removeView(actionButton);
            }
        }
        // The screen name joins title and id; for example, title "Quiz" with id 7 gives "Action
        // Quiz 7".
        AnalyticsHelper.sendScreen("Action " + actionObject.getTitle() + " " + actionObject.getId(), "Screen", "Action " + actionObject.getId());
        return view;
    }

    /**
     * Keeps the object for immediate use and writes only its id into a fresh arguments Bundle,
     * replacing any earlier arguments; that id is what onCreate reloads after recreation.
     */
    public void setActionObject(Action actionObject) {
        this.actionObject = actionObject;
        Bundle args = new Bundle();
        args.putInt("action_id", actionObject.getId());
        setArguments(args);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes items the activity or other fragments added while this screen
        // shows.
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
        // Fails at attach time when the host does not implement MainInterface, rethrowing with a
        // message naming the activity.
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
