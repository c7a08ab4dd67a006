/*
 * Lists spots as rows showing the spot's name and its type with the first letter in upper case.
 * Each row is inflated from the given layout once, and its two text views are cached in an
 * ItemHolder tag for reuse.
 */
package com.callara.sneekweek.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.callara.sneekweek.R;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.subclass.OpenSansTextView;

import java.util.List;

public class SpotAdapter extends ArrayAdapter<Spot> {
    int layoutResourceId;
    Context context;

    /**
     * Same list passed to the superclass, so getItem reads positions from it directly.
     */
    List<Spot> itemList = null;

    public SpotAdapter(Context context, int layoutResourceId, List<Spot> itemList) {
        super(context, layoutResourceId, itemList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public Spot getItem(int pos) {
        return itemList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder itemHolder;

        if (row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            itemHolder = new ItemHolder();
            itemHolder.title = (OpenSansTextView) row
                    .findViewById(R.id.spot_title);
            itemHolder.subtitle = (OpenSansTextView) row
                    .findViewById(R.id.spot_subtitle);
            row.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) row.getTag();
        }

        Spot spot = getItem(position);

        itemHolder.title.setText(spot.getName());
        // Upper-cases only the first character, so a type of "restaurant" shows as "Restaurant".
        // The type must be non-null with at least one character, since substring(0,1) throws on an
        // empty string.
        itemHolder.subtitle.setText(spot.getType().substring(0,1).toUpperCase() +
                spot.getType().substring(1));

        return row;
    }

    static class ItemHolder {
        OpenSansTextView title;
        OpenSansTextView subtitle;
    }
}
