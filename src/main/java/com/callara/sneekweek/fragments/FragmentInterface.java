/*
 * Implemented by these fragments to set the action bar title and up button when they resume.
 */
package com.callara.sneekweek.fragments;

public interface FragmentInterface {
    void onResumeFragment();
}
