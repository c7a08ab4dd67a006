/*
 * Shows one Spot as a header with its image and description, followed by a pinned-section list of
 * its agenda entries. onCreate takes the spot from setSpot or reloads it by the stored id.
 * onCreateView picks the agenda query by spot type: artist entries by artist id, or the spot's
 * entries by spot id with a show-on-map action. Tapping an agenda row opens the linked artist or
 * spot through MainInterface, whose reference onAttach sets and onDetach clears.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.andexert.library.RippleView;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.AgendaAdapter;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentInterface {
    private MainInterface mListener;
    private SpotDataSource spotDataSource;
    private static final ImageLoader imageLoader = ImageLoader.getInstance();

    private ListAdapter mAdapter;
    private PinnedSectionListView mListView;

    private String oldTitle = "";
    private String title = "";

    /**
     * Rows backing the adapter; onItemClick indexes into this same list, so it must stay the list
     * handed to AgendaAdapter.
     */
    public List<Agenda> agendaItems = new ArrayList<Agenda>();

    public Spot spot;

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    public static ItemDetailFragment newInstance(String param1, String param2) {
        return new ItemDetailFragment();
    }

    /**
     * The spot is kept directly, and its id is saved as the only argument so onCreate can reload
     * it after recreation.
     */
    public void setSpot(Spot spot) {
        this.spot = spot;
        Bundle args = new Bundle();
        args.putInt("spot_id", spot.getId());
        setArguments(args);
    }

    public ItemDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept for the fragment's lifetime because onItemClick looks up spots on each tap.
        spotDataSource = new SpotDataSource(getActivity());
        // A fragment the system recreates has only its arguments, which setSpot filled.
        if (spot == null) spot = spotDataSource.getSpotById(getArguments().getInt("spot_id"));
        // The title is fixed here, before any view exists, so both onCreateView and
        // onResumeFragment can use it.
        title = spot.getName();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_item_detail, container, false);
        // Inflated without a parent because addHeaderView attaches it to the list.
        View headerView = inflater.inflate(R.layout.item_detail_header, null, false);
        RippleView showOnMapView = (RippleView) headerView.findViewById(R.id.item_header_map_wrapper);

        OpenSansTextView headerDescription = (OpenSansTextView) headerView.findViewById(R.id.item_header_text);
        headerDescription.setText(spot.getDescription());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        final ImageView itemHeaderImage = (ImageView) headerView.findViewById(R.id.item_header_image);
        // Loaded asynchronously with its own options, which cache in memory and on disk with no
        // fade; the bitmap is set when the listener fires.
        imageLoader.loadImage(spot.getImage(),
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        itemHeaderImage.setImageBitmap(loadedImage);
                    }
                });


        mListView = (PinnedSectionListView) view.findViewById(android.R.id.list);
        // The header takes list position 0, so positions passed to onItemClick run one ahead of
        // agendaItems indexes; onItemClick subtracts it.
        mListView.addHeaderView(headerView);


        AgendaDataSource agendaDataSource = new AgendaDataSource(getActivity());
        agendaDataSource.open();

        Log.d("", spot.getType());

        // The type string picks the branch: "artist" empties the map control and lists entries by
        // artist id, while any other type lists entries by spot id.
        if (spot.getType().equals("artist")){
            Log.d("", "" + spot.getId());

            agendaItems = agendaDataSource.getSectionItemsByArtistId(spot.getId());

            Log.d("", "" + agendaItems);

            // Emptying the ripple wrapper removes its map control, and no click listener is
            // attached in this branch.
            showOnMapView.removeAllViews();

            // mListener was set in onAttach, which runs before onCreateView, so the adapter
            // receives the attached activity.
            mAdapter = new AgendaAdapter(
                    getActivity(),
                    R.layout.list_item_agenda,
                    agendaItems,
                    AgendaAdapter.ARTIST_AGENDA, mListener);
        }
        else {
            agendaItems = agendaDataSource.getSectionItemsBySpotId(spot.getId());

            showOnMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPopularSpotInteraction(spot);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry,
                    // returning to the root screen after telling the activity which spot to show.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });

            mAdapter = new AgendaAdapter(
                    getActivity(),
                    R.layout.list_item_agenda,
                    agendaItems,
                    AgendaAdapter.SPOT_AGENDA, mListener);
        }

        mListView.setAdapter(mAdapter);
        mListView.setShadowVisible(false);
        mListView.setOnItemClickListener(this);

        AnalyticsHelper.sendScreen("Item " + spot.getName() + " " + spot.getId(), "Screen", "Item " + spot.getId());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header first, so the agenda index is that many lower; the
        // header itself opens nothing.
        int index = position - mListView.getHeaderViewsCount();
        // Rejects taps on the header (negative index) and positions past the agenda; with one
        // header, list position 3 maps to agendaItems index 2.
        if (index >= 0 && agendaItems.size() > index) {
            Agenda agenda = agendaItems.get(index);
            int artistId = agenda.getArtistId();
            // A non-zero artist id makes the row open that artist's spot record; zero falls back
            // to the entry's own spot.
            if (artistId != 0) {
                Spot spot = spotDataSource.getSpotById(artistId);
                mListener.onSpotItemInteraction(spot);
            } else {
                Spot spot = spotDataSource.getSpotById(agenda.getSpotId());
                mListener.onSpotItemInteraction(spot);
            }
        }
    }

    @Override
    public void onResumeFragment() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
