/*
 * Binds Spot objects as artist rows in one of two layouts, chosen by whether the spot has an
 * upcoming show. Rows with a show get a subtitle with the show's day and spot name and a live line
 * with its start and end times, with the spot looked up through SpotDataSource on each bind. Rows
 * without one show only the name and avatar. Each bind also starts an asynchronous avatar load
 * whose result getCircleBitmap crops before display.
 */
package com.callara.sneekweek.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArtistAdapter extends ArrayAdapter<Spot> {
    //Define variables and constants
    int layoutResourceId;
    Context context;
    List<Spot> itemList = null;

    private AgendaDataSource agendaDataSource;
    private SpotDataSource spotDataSource;
    /**
     * Shared ImageLoader singleton; it needs a configuration set up before the first load.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options;

    //Date formats
    private SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdFormatHour = new SimpleDateFormat("HH:mm");
    /**
     * These formats use the default locale and time zone, so the weekday name in the subtitle
     * follows the device language.
     */
    private SimpleDateFormat sdFormatDay = new SimpleDateFormat("EE dd/MM");

    /**
     * The context must be an Activity, since getView casts it to get an inflater; the list is the
     * same object handed to ArrayAdapter and backs getItem.
     */
    public ArtistAdapter(Context c, int layoutResourceId, List<Spot> itemList) {
        super(c, layoutResourceId, itemList);
        this.layoutResourceId = layoutResourceId;
        this.context = c;
        this.itemList = itemList;

        // Initialize display options for the ImageLoader
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        //Instantiate data source for agenda
        this.agendaDataSource = new AgendaDataSource(context);
        this.spotDataSource = new SpotDataSource(context);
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
        // Ids are the positions, so they change when the list shifts.
        return position;
    }

    /***
     * Convert views to data to put in the row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder itemHolder = null;

        // Read before inflation because the upcoming show decides the layout.
        final Spot item = getItem(position);

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            if (item.getUpcomingShow() != null) {
                row = inflater.inflate(layoutResourceId, parent, false);
                //Initialize views for data holder
                itemHolder = new ItemHolder();
                itemHolder.title = (OpenSansTextView) row.findViewById(R.id.artist_title);
                itemHolder.subtitle = (OpenSansTextView) row.findViewById(R.id.artist_subtitle);
                itemHolder.liveTitle = (OpenSansTextView) row.findViewById(R.id.artist_liveTitle);
                itemHolder.avatar = (ImageView) row.findViewById(R.id.artist_avatar);

                row.setTag(itemHolder);
            } else {
                // This layout's holder has only title and avatar; subtitle and liveTitle stay
                // null, so the show block below is guarded by the same test.
                row = inflater.inflate(R.layout.list_item_artist_noagenda, parent, false);
                //Initialize views for data holder
                itemHolder = new ItemHolder();
                itemHolder.title = (OpenSansTextView) row.findViewById(R.id.artist_title);
                itemHolder.avatar = (ImageView) row.findViewById(R.id.artist_avatar);

                row.setTag(itemHolder);
            }


        } else {
            // getItemViewType sorts rows by the same test, so a recycled row always has the layout
            // this item needs.
            itemHolder = (ItemHolder) row.getTag();
        }

        // Set for both layouts, since both have a title view.
        itemHolder.title.setText(item.getName());

        if (item.getUpcomingShow() != null) {
            // Dates and the spot are looked up every time the row is bound. If the spot is
            // missing or a date fails to parse, the catch below clears the texts.
            Spot spot = spotDataSource.getSpotById(item.upcoming_show.getSpotId());

            Date startDate;
            Date endDate;
            try {
                // For a show from 20:00 to 21:30 the live line reads • Live (20:00 - 21:30), and
                // the subtitle joins the short weekday and day/month with the spot name.
                startDate = sdFormat.parse(item.upcoming_show.start_date.getDate());
                endDate = sdFormat.parse(item.upcoming_show.end_date.getDate());
                String day = sdFormatDay.format(startDate);
                String startTime = sdFormatHour.format(startDate);
                String endTime = sdFormatHour.format(endDate);
                itemHolder.subtitle.setText(day + " - " + spot.getName());
                itemHolder.liveTitle.setText("• Live (" + startTime + " - " + endTime + ")");
            } catch (Exception e) {
                Log.d("", "Unable to parse date");
                itemHolder.subtitle.setText("");
                itemHolder.liveTitle.setText("");
            }
        }
        //Rounded Image for avatar
        final ItemHolder holder = itemHolder;
        // Builds a new set of options on each bind; the options field is not used here. The avatar
        // is cleared first, and a load is shown only while the row still shows this artist.
        holder.avatar.setImageDrawable(null);
        holder.avatar.setTag(item);
        imageLoader.loadImage(item.getAvatar(), new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null avatar URL completes with a null bitmap, which getCircleBitmap can't take.
                if (loadedImage != null && holder.avatar.getTag() == item) {
                    // When no bitmap arrives the avatar stays cleared, with no fallback image.
                    holder.avatar.setImageBitmap(getCircleBitmap(loadedImage));
                }
            }
        });

        return row;

    }

    /**
     * Gives a circular crop by masking the image with an opaque rounded rectangle of radius 200
     * under SRC_IN; inputs up to 400 pixels square come out round, and larger ones keep rounded
     * corners.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 200;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /***
     * Pairs data with corresponding views
     */
    static class ItemHolder {
        OpenSansTextView title;
        OpenSansTextView subtitle;
        OpenSansTextView liveTitle;
        ImageView avatar;
    }

    /**
     * Must cover the two values getItemViewType returns, 0 and 1, or ListView rejects the type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Rows with and without an upcoming show use different layouts
    @Override
    public int getItemViewType(int position) {
        // 0 means the show layout and 1 the no-agenda layout; getView picks the inflated layout by
        // the same test.
        return getItem(position).getUpcomingShow() != null ? 0 : 1;
    }
}
