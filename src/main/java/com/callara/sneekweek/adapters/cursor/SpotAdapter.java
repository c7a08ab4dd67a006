/*
 * Binds spot rows from a cursor into a single two-line layout. The first line is the spot name.
 * The second is the spot's type, followed by the artist in the primary colour when the row's
 * "title" column is set. getItemViewType(Cursor) decides whether the artist part is added, and the
 * position overload and getViewTypeCount report that split to the list, though both types use the
 * same layout.
 */
package com.callara.sneekweek.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.callara.sneekweek.R;
import com.callara.sneekweek.subclass.OpenSansTextView;

import java.text.SimpleDateFormat;

public class SpotAdapter extends CursorAdapter {

    private SimpleDateFormat sdFormat;
    private SimpleDateFormat sdFormatHour;
    private SimpleDateFormat sdFormatDay;

    private static final int WITH_ARTIST = 1;
    private static final int NO_ARTIST = 0;

    public SpotAdapter(Context context, Cursor c) {
        super(context, c, 0);

        sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdFormatHour = new SimpleDateFormat("HH:mm");
        sdFormatDay = new SimpleDateFormat("EE dd/MM");
    }

    static class ItemHolder {
        OpenSansTextView title;
        OpenSansTextView subtitle;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final ItemHolder item = new ItemHolder();

        int viewType = getItemViewType(cursor);
        View view;

        view = LayoutInflater.from(context).inflate(R.layout.list_item_spot, parent, false);
        item.title = (OpenSansTextView) view.findViewById(R.id.spot_title);
        item.subtitle = (OpenSansTextView) view.findViewById(R.id.spot_subtitle);
        view.setTag(item);

        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final ItemHolder item = (ItemHolder) view.getTag();

        item.title.setText(cursor.getString(cursor.getColumnIndex("name")));

        String spotType = cursor.getString(cursor.getColumnIndex("type"));
        // Only "cafe" and "plaza" map to string resources; any other type keeps this literal.
        String type = "Plein";

        if (spotType.equals("cafe")) {
            type = context.getResources().getString(R.string.type_cafe);
        } else if (spotType.equals("plaza")) {
            type = context.getResources().getString(R.string.type_plaza);
        }

        if (getItemViewType(cursor) == WITH_ARTIST) {
            String artist = cursor.getString(cursor.getColumnIndex("title"));
            // Drops the alpha byte and formats the rest as six hex digits for the font tag; for
            // example, 0xFFE53935 becomes "#E53935".
            String hexRedColor = String.format("#%06X", (0xFFFFFF & context.getResources().getColor(R.color.primaryColor)));
            Log.d("", hexRedColor);

            // The artist text is escaped before it goes into the HTML, so markup characters in it
            // show as written.
            String typeArtist = "<font color='" + hexRedColor + "'>" + " • " + TextUtils.htmlEncode(artist) + "</font>";

            // Html.fromHtml turns the font tag into a coloured span after the plain type text.
            item.subtitle.setText(Html.fromHtml(type + typeArtist));
        } else {
            item.subtitle.setText(type);
        }
    }

    public int getItemViewType(Cursor cursor) {
        int itemCount = cursor.getCount();

        // An empty cursor has no row to read, so it counts as having no artist; otherwise the
        // cursor must already be at the row being classified.
        if (itemCount > 0) {
            final String agendaItem = cursor.getString(cursor.getColumnIndex("title"));

            if (agendaItem != null) {
                return WITH_ARTIST;
            } else {
                return NO_ARTIST;
            }
        } else {
            return NO_ARTIST;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the cursor to this position, so the cursor overload reads that row.
        Cursor cursor = (Cursor) getItem(position);
        return getItemViewType(cursor);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
