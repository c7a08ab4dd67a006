/*
 * Turns a cursor of action rows into list items that reuse the spot row layout. newView inflates a
 * row once and caches its two text views in an ItemHolder tag; bindView, called for each row the
 * list shows, writes the current cursor row into them.
 */
package com.callara.sneekweek.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.callara.sneekweek.R;
import com.callara.sneekweek.subclass.OpenSansTextView;

/**
 * Binds the rows of ActionDataSource.searchActionsWithSpotCursor: the action's title, with the
 * joined spot's "name" as subtitle (null for actions without a matching spot).
 */
public class ActionAdapter extends CursorAdapter {

    public ActionAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    /**
     * Holds the row's text views, so bindView needs no findViewById on each bind.
     */
    static class ItemHolder {
        OpenSansTextView title;
        OpenSansTextView subtitle;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_spot, parent, false);
        ItemHolder item = new ItemHolder();
        item.title = (OpenSansTextView) view.findViewById(R.id.spot_title);
        item.subtitle = (OpenSansTextView) view.findViewById(R.id.spot_subtitle);
        view.setTag(item);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ItemHolder item = (ItemHolder) view.getTag();
        // The cursor must include both "title" and "name" columns, because getColumnIndex gives -1
        // for a missing one.
        item.title.setText(cursor.getString(cursor.getColumnIndex("title")));
        item.subtitle.setText(cursor.getString(cursor.getColumnIndex("name")));
    }
}
