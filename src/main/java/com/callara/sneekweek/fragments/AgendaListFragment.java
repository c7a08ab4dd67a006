/*
 * Lists agenda items in a pinned-section list and lets the user switch sets, search and hide
 * history. onCreate makes the two data sources; onCreateView wires the buttons and check box to
 * onClick and fills the list through reload. Every change, whether a button, the check box or a
 * search query, builds a fresh AgendaAdapter over a new list, with agendaType choosing which data
 * source query runs.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.AgendaAdapter;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.rest.models.Agenda;

import java.util.List;

/**
 * The agenda by day: all items (AgendaAdapter.AGENDA) or the user's own (MY_AGENDA), switched by
 * two buttons. Search looks in the set that is shown; the check box flips the user's hide-history
 * setting, which filters the list of all items. Needs a stored user.
 */
public class AgendaListFragment extends Fragment implements FragmentInterface, View.OnClickListener, SearchView.OnQueryTextListener {

    private MainInterface mListener;
    private AgendaDataSource agendaDataSource;
    private UserDataSource userDataSource;
    private PinnedSectionListView mListView;
    /**
     * Which set is shown: AgendaAdapter.AGENDA for all items, any other value for the user's own;
     * it starts on all items.
     */
    private int agendaType = AgendaAdapter.AGENDA;
    private String title = "Agenda";

    public AgendaListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getActivity is already set here, because onAttach runs before onCreate.
        agendaDataSource = new AgendaDataSource(getActivity());
        userDataSource = new UserDataSource(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda_list, container, false);

        view.findViewById(R.id.agenda_all_button).setOnClickListener(this);
        view.findViewById(R.id.agenda_my_button).setOnClickListener(this);
        CheckBox hideHistory = (CheckBox) view.findViewById(R.id.agenda_hide_history);
        // getUser must return a stored user here; a hide-history value of 1 shows as checked, any
        // other value as unchecked.
        hideHistory.setChecked(userDataSource.getUser().getHideHistory() == 1);
        hideHistory.setOnClickListener(this);

        mListView = (PinnedSectionListView) view.findViewById(android.R.id.list);
        mListView.setShadowVisible(false);
        reload();

        AnalyticsHelper.sendScreen("Agenda", "Screen", "Agenda view");
        return view;
    }

    @Override
    public void onClick(View v) {
        // All three views share this handler: a button tap only changes agendaType, while a check
        // box tap toggles the stored setting that the reload then reads. Every tap reloads, even a
        // tap on the button of the set already shown.
        if (v.getId() == R.id.agenda_all_button) {
            agendaType = AgendaAdapter.AGENDA;
        } else if (v.getId() == R.id.agenda_my_button) {
            agendaType = AgendaAdapter.MY_AGENDA;
        } else if (v.getId() == R.id.agenda_hide_history) {
            // The check box has already flipped its own state, so the stored value is toggled to
            // match rather than set from isChecked.
            userDataSource.toggleAgendaMode();
        }
        reload();
    }

    /**
     * Reads the full set for agendaType again, so any search text typed before no longer filters
     * the list.
     */
    private void reload() {
        if (agendaType == AgendaAdapter.AGENDA) {
            showItems(agendaDataSource.getItems());
        } else {
            showItems(agendaDataSource.getAddedItems());
        }
    }

    private void showItems(List<Agenda> items) {
        // agendaType is handed to the adapter as well, so it must be set before this call.
        mListView.setAdapter(new AgendaAdapter(getActivity(), R.layout.list_item_agenda, items, agendaType, mListener));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The menu is cleared first, so the search item is the only item on this screen.
        inflater.inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Zoeken...");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextChange(String searchQuery) {
        // Called on each typed or deleted character, so every keystroke runs a new query on the
        // set that is shown.
        if (agendaType == AgendaAdapter.AGENDA) {
            showItems(agendaDataSource.searchItems(searchQuery));
        } else {
            showItems(agendaDataSource.searchAddedItems(searchQuery));
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because the list already follows each change of the text.
        return false;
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
