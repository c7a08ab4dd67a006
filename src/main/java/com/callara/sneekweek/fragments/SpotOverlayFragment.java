/*
 * Shows a slide-down overlay card for one spot and sends the user's choices back to the hosting
 * activity. The host must hand over the spot through setSpotObject before the view is built.
 * onCreateView reads the spot at once to fill the title, description, type label and icon, start
 * an asynchronous image load and report the screen to analytics. The crowd gauge is sized later,
 * once layout has given it a width. onAttach and onDetach hold the activity as the MainInterface
 * callback that both buttons use.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.callara.sneekweek.R;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SpotOverlayFragment extends Fragment implements FragmentInterface {

    /**
     * Spot shown by this overlay; it is null until setSpotObject is called, and onCreateView
     * dereferences it without a check.
     */
    private Spot spotObject;
    /**
     * One loader shared by every overlay instance, since getInstance returns the library's
     * singleton.
     */
    private final static ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    /**
     * Hosting activity seen as MainInterface; set in onAttach and cleared in onDetach, so the
     * click handlers rely on the fragment still being attached.
     */
    private MainInterface mListener;

    /**
     * Factory method to create a new instance of this fragment.
     * The parameters are not used.
     *
     * @return A new instance of fragment SpotOverlayFragment.
     */
    public static SpotOverlayFragment newInstance(String param1, String param2) {
        return new SpotOverlayFragment();
    }

    public SpotOverlayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_spot_overlay, container, false);

        RelativeLayout overlayWrapper = (RelativeLayout) view.findViewById(R.id.spot_overlay_wrapper);

        Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_overlay);
        // An offset of 0 makes the slide-down start at once, overriding any offset set in the
        // animation resource.
        slideDownAnimation.setStartOffset(0);
        overlayWrapper.startAnimation(slideDownAnimation);

        final ImageView overlayImage = (ImageView) view.findViewById(R.id.spot_overlay_image);
        final OpenSansTextView overlayTitle = (OpenSansTextView) view.findViewById(R.id.spot_overlay_title);
        final OpenSansTextView overlayDescription = (OpenSansTextView) view.findViewById(R.id.spot_overlay_description);
        final Button overlayInformationButton = (Button) view.findViewById(R.id.spot_overlay_information_button);
        final ImageButton closeOverlay = (ImageButton) view.findViewById(R.id.spot_overlay_close);
        final ImageView spotTypeImage = (ImageView) view.findViewById(R.id.spot_overlay_type_image);
        final OpenSansTextView spotTypeName = (OpenSansTextView) view.findViewById(R.id.spot_overlay_type_name);
        final LinearLayout crowdedGauger = (LinearLayout) view.findViewById(R.id.spot_overlay_crowded_gauger);
        final View crowdedIndex = view.findViewById(R.id.spot_overlay_crowded_indication);

        overlayTitle.setText(spotObject.getName());
        overlayDescription.setText(spotObject.getDescription());

        // Fallback label for a type that matches none of the four values below. The comparisons
        // are exact and case-sensitive, so "Cafe" falls through to it, and getType must not return
        // null.
        String typeText = "Plein";
        if (spotObject.getType().equals("cafe")) {
            typeText = getActivity().getResources().getString(R.string.type_cafe);
        } else if (spotObject.getType().equals("plaza")) {
            typeText = getActivity().getResources().getString(R.string.type_plaza);
        } else if (spotObject.getType().equals("activity")) {
            typeText = getActivity().getResources().getString(R.string.type_activity);
        } else if (spotObject.getType().equals("restaurant")) {
            typeText = getActivity().getResources().getString(R.string.type_restaurant);
        }
        spotTypeName.setText(typeText);


        overlayInformationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the overlay first, then asks the host to show the details for this spot.
                mListener.closeSpotOverlay();
                mListener.onSpotItemInteraction(spotObject);
            }
        });

        closeOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.closeSpotOverlay();
            }
        });

        // Loads the bitmap asynchronously with memory and disk caching and EXIF orientation
        // applied. Only a completed load reaches the callback, so on failure the image view keeps
        // what the layout gives it.
        imageLoader.loadImage(spotObject.getImage(), new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                overlayImage.setImageBitmap(loadedImage);
            }
        });

        // Matches the same four type values as the label; an unknown type leaves the icon from the
        // layout unchanged.
        if (spotObject.getType().equals("cafe")) {
            spotTypeImage.setImageResource(R.drawable.icon_filter_club);
        } else if (spotObject.getType().equals("plaza")) {
            spotTypeImage.setImageResource(R.drawable.icon_filter_plaza);
        } else if (spotObject.getType().equals("activity")) {
            spotTypeImage.setImageResource(R.drawable.icon_filter_activity);
        } else if (spotObject.getType().equals("restaurant")) {
            spotTypeImage.setImageResource(R.drawable.icon_filter_restaurant);
        }

        // Size the crowd indicator once the gauge has been laid out
        ViewTreeObserver vto = crowdedGauger.getViewTreeObserver();
        // Widths are 0 until the first layout pass, so the indicator is sized in a global layout
        // callback instead of here.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("LS", "Popularity " + crowdedGauger.getWidth());
                int viewWidth = crowdedGauger.getWidth();
                Double popularity = spotObject.getPopularity();
                // Popularity is used as a percentage of the gauge width and rounded down: a 300 px
                // gauge at 40 gives floor(300 * 0.4) = 120 px. A null popularity throws when it is
                // unboxed.
                int indexWidth = (int) Math.floor(viewWidth * (popularity / 100.0d));

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) crowdedIndex.getLayoutParams();
                layoutParams.width = indexWidth;
                // setLayoutParams requests a new layout so that the width change takes effect.
                crowdedIndex.setLayoutParams(layoutParams);

                // The listener removes itself after its first run so the indicator is sized only
                // once. removeOnGlobalLayoutListener exists from API 16; older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    crowdedGauger.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    crowdedGauger.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Google analytics
        AnalyticsHelper.sendScreen("Spot overlay " + spotObject.getName(), "Screen", "Spot overlay "+spotObject.getId());

        return view;
    }

    @Override
    public void onResumeFragment() {
    }

    /**
     * Must be called before onCreateView runs; the spot is held only in this field, not in the
     * fragment's arguments bundle.
     */
    public void setSpotObject(Spot spot) {
        this.spotObject = spot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the activity does not implement MainInterface, rethrowing
            // the cast failure with a readable message.
            mListener = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity; the button handlers must not fire after
        // this point.
        mListener = null;
    }

}
