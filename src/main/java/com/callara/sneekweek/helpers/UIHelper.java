/*
 * Provides shared UI helpers: rewriting image URLs from one fixed API host prefix to another,
 * pushing fragments onto the back stack with slide animations, and showing short toasts about
 * agenda changes. Every fragment method passes four animation ids to the eight-argument
 * addFragmentOnce, which does the tag check and the commit.
 */
package com.callara.sneekweek.helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.callara.sneekweek.R;

public class UIHelper {

    /**
     * Change API image urls
     */
    public static String changeImage(String image) {
        if (image != null) {
            // Replaces every occurrence of the fixed prefix; a string without it comes back
            // unchanged.
            return image.replace("http://api.staging-host.example", "https://api.live-host.example");
        }
        // A null image gives an empty string rather than null.
        return "";
    }

    /**
     * Add Fragment to stack
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        int enteranim = R.anim.slide_in_right;
        int exitanim = R.anim.slide_out_left;
        int popanim = R.anim.slide_in_right;
        int popexit = R.anim.slide_out_left;
        // Passing true adds the fragment even when one with this tag already exists, so repeated
        // calls stack duplicates on the back stack.
        addFragmentOnce(fragmentManager, fragment, tag, enteranim, exitanim, popanim, popexit, true);
    }

    /**
     * Add Fragment to stack, but only add it once
     */
    public static void addFragmentOnlyOnce(FragmentManager fragmentManager, Fragment fragment, String tag) {
        int enteranim = R.anim.slide_in_right;
        int exitanim = R.anim.slide_out_left;
        int popanim = R.anim.slide_in_right;
        int popexit = R.anim.slide_out_left;
        addFragmentOnce(fragmentManager, fragment, tag, enteranim, exitanim, popanim, popexit);
    }

    /**
     * Add Fragment to stack, but only add it once
     */
    public static void addFragmentOnlyOnceWithSlideDown(FragmentManager fragmentManager, Fragment fragment, String tag) {
        // Uses the vertical slide pair for both entering and popping, instead of the horizontal
        // pair used above.
        int enteranim = R.anim.slide_down;
        int exitanim = R.anim.slide_up;
        int popanim = R.anim.slide_down;
        int popexit = R.anim.slide_up;
        addFragmentOnce(fragmentManager, fragment, tag, enteranim, exitanim, popanim, popexit);
    }

    /**
     * Add Fragment to stack, but only add it once
     */
    public static void addFragmentOnce(FragmentManager fragmentManager, Fragment fragment, String tag, int enteranim, int exitanim, int popanim, int popexit) {
        // Passing false skips the add whenever a fragment with this tag is already registered.
        addFragmentOnce(fragmentManager, fragment, tag, enteranim, exitanim, popanim, popexit, false);
    }

    /**
     * Add Fragment to stack unless one with the same tag exists, or always when multiple is set
     */
    public static void addFragmentOnce(FragmentManager fragmentManager, Fragment fragment, String tag, int enteranim, int exitanim, int popanim, int popexit, Boolean multiple) {
        // commit() only schedules a transaction, so flushing first lets findFragmentByTag see
        // fragments committed just before; without it two quick calls could both find nothing and
        // add twice.
        fragmentManager.executePendingTransactions();
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);

        // multiple is unboxed only when a fragment with the tag exists, so it must not be null in
        // that case.
        if (existingFragment == null || multiple) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enteranim, exitanim, popanim, popexit);
            // add keeps the current fragment underneath, and the tag names both the fragment and
            // its back-stack entry, so popping returns to the previous screen.
            transaction.add(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
        }
    }

    /**
     * Shows a short Dutch toast saying an item was added to the agenda.
     */
    public static void showItemAddedToAgenda(Context context) {
        Toast.makeText(context, "Item toegevoegd aan je agenda", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short Dutch toast saying an item was removed from the agenda.
     */
    public static void showItemDeletedFromAgenda(Context context) {
        Toast.makeText(context, "Item verwijderd uit je agenda", Toast.LENGTH_SHORT).show();
    }

}
