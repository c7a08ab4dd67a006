/*
 * Binds a list of Spot objects to rows with a title and a subtitle, reusing recycled rows through
 * a holder attached as the row's tag so each view is looked up only once per row.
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

import java.text.SimpleDateFormat;
import java.util.List;

public class ActivityAdapter extends ArrayAdapter<Spot> {
    //Define variables and constants
    int layoutResourceId;
    Context context;
    List<Spot> itemList = null;


    //Date formats
    private SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdFormatDay = new SimpleDateFormat("EEEE dd MMM");


    /**
     * The same list object goes to ArrayAdapter and into itemList, so getItem and the base class's
     * count read one list. The context must be an Activity, since getView casts it to get an
     * inflater.
     */
    public ActivityAdapter(Context c, int layoutResourceId, List<Spot> itemList) {
        super(c, layoutResourceId, itemList);
        this.layoutResourceId = layoutResourceId;
        this.context = c;
        this.itemList = itemList;
    }

    /***
     * Return item from specific position
     */
    @Override
    public Spot getItem(int pos) {
        return itemList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    /***
     * Convert views to data to put in the row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder itemHolder = null;

        // A new row gets its holder attached as the tag; a recycled row reuses that holder, which
        // works because the adapter has a single row layout.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            //Initialize views for data holder
            itemHolder = new ItemHolder();
            itemHolder.title = (OpenSansTextView) row.findViewById(R.id.spot_title);
            itemHolder.subtitle = (OpenSansTextView) row.findViewById(R.id.spot_subtitle);

            row.setTag(itemHolder);

        } else {
            itemHolder = (ItemHolder) row.getTag();
        }

        Spot item = getItem(position);

        itemHolder.title.setText(item.getName());

        // Every row gets the same fixed subtitle; nothing from the Spot is used for it.
        itemHolder.subtitle.setText("Vandaag");

        return row;

    }

    /***
     * Pairs data with corresponding views
     */
    static class ItemHolder {
        OpenSansTextView title;
        OpenSansTextView subtitle;
    }
}
