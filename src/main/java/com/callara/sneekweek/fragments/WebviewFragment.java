/*
 * Shows one web page inside MainActivity under a title the caller chooses. The caller creates the
 * fragment, sets url and title through the setters, then adds it; onCreateView loads url into a
 * WebView and onResumeFragment puts title on the action bar.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.helpers.AnalyticsHelper;

/**
 * Loads one URL in a WebView under the given title; setUrl and setTitle must be called before the
 * view is created.
 */
public class WebviewFragment extends Fragment implements FragmentInterface {

    private MainInterface mListener;
    /**
     * Must be set by setUrl before onCreateView, which loads it and also puts it in the analytics
     * screen name.
     */
    private String url;
    /**
     * Empty rather than null, so a page with no title set shows a blank action bar title.
     */
    private String title = "";

    public WebviewFragment() {
        // Required empty public constructor
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Links followed inside the page stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        // The screen name includes the URL, so each page is reported as its own screen.
        AnalyticsHelper.sendScreen("Webview " + url, "Screen", "Webview view");
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so no item from another screen shows over the page.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reads title at the time of the call, so a setTitle made afterwards shows only on the next
     * call.
     */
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
