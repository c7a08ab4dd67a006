/*
 * Shows the stored news articles as a cursor-backed list. onCreateView makes the data source and
 * an ArticleAdapter over its articles cursor and keeps both in fields for onItemClick, which takes
 * the tapped row's cursor from the adapter, has the data source turn it into an Article and passes
 * that to the host. onAttach requires a MainInterface host.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.cursor.ArticleAdapter;
import com.callara.sneekweek.database.datasource.ArticleDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;

/**
 * Lists the stored news articles; a row hands its Article to the host, which opens its link.
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentInterface {

    private MainInterface mListener;
    /**
     * Set in onCreateView; onItemClick uses it to read rows, and taps only arrive once the list is
     * shown.
     */
    private ArticleDataSource articleDataSource;
    /**
     * Kept so onItemClick can ask it for the cursor row of a position.
     */
    private CursorAdapter mAdapter;
    private String title = "Nieuws";

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        articleDataSource = new ArticleDataSource(getActivity());
        // The cursor is queried once here, so the list shows the articles stored when the view was
        // created.
        mAdapter = new ArticleAdapter(getActivity(), articleDataSource.getArticles());

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        AnalyticsHelper.sendScreen("News", "Screen", "News view");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips the tap when no host is attached, since no one could open the article.
        if (mListener != null) {
            // The adapter's cursor is moved to the tapped row, which cursorToArticle reads.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            mListener.openNewsItem(articleDataSource.cursorToArticle(cursor));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Emptying the menu keeps other screens' items off this one.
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
