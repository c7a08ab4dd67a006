/*
 * Binds artist rows from a cursor into list items, with one of two layouts chosen by whether the
 * row's "title" column is null. getItemViewType(Cursor) decides the type for both newView, which
 * inflates the layout, and bindView, which fills it. The position overload and getViewTypeCount
 * let the list recycle each layout only for rows of the same type. For rows with a show, bindView
 * parses the start and end columns, formats the day and times, and marks the show live when it
 * spans the current moment. Avatars load asynchronously, are clipped by getCircleBitmap and are
 * applied only if the view still expects that image.
 */
package com.callara.sneekweek.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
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
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.callara.sneekweek.R;
import com.callara.sneekweek.helpers.UIHelper;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArtistAdapter extends CursorAdapter {

    /**
     * Parses the stored "start_date" and "end_date" text; the two formats below render a parsed
     * date as a time of day and as a short weekday with day/month.
     */
    private SimpleDateFormat sdFormat;
    private SimpleDateFormat sdFormatHour;
    private SimpleDateFormat sdFormatDay;

    /**
     * View type ids; the list uses them as indices, so they must stay between 0 and
     * getViewTypeCount() - 1.
     */
    private static final int UPCOMING_SHOW = 1;
    private static final int NO_SHOW = 0;

    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options;

    public ArtistAdapter(Context context, Cursor c) {
        super(context, c, 0);

        sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdFormatHour = new SimpleDateFormat("HH:mm");
        sdFormatDay = new SimpleDateFormat("EE dd/MM");
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .resetViewBeforeLoading(true)
                .build();
    }

    static class ItemHolder {
        OpenSansTextView title;
        OpenSansTextView subtitle;
        OpenSansTextView liveTitle;
        ImageView avatar;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final ItemHolder item = new ItemHolder();

        int viewType = getItemViewType(cursor);
        View view;

        // Both branches look up the same ids and differ only in the inflated layout, so the holder
        // has the same shape for either type.
        if (viewType == UPCOMING_SHOW) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_artist, parent, false);
            item.title = (OpenSansTextView) view.findViewById(R.id.artist_title);
            item.avatar = (ImageView) view.findViewById(R.id.artist_avatar);
            item.subtitle = (OpenSansTextView) view.findViewById(R.id.artist_subtitle);
            item.liveTitle = (OpenSansTextView) view.findViewById(R.id.artist_liveTitle);
            view.setTag(item);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_artist_noagenda, parent, false);
            item.title = (OpenSansTextView) view.findViewById(R.id.artist_title);
            item.avatar = (ImageView) view.findViewById(R.id.artist_avatar);
            item.subtitle = (OpenSansTextView) view.findViewById(R.id.artist_subtitle);
            item.liveTitle = (OpenSansTextView) view.findViewById(R.id.artist_liveTitle);
            view.setTag(item);
        }


        return view;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final ItemHolder item = (ItemHolder) view.getTag();
        // Clears the recycled avatar so the previous row's picture isn't shown while the new one
        // loads.
        item.avatar.setImageDrawable(null);

        // Only rows with a show have dates to format; any failure to read or parse them, including
        // a null column, clears both text views.
        if (getItemViewType(cursor) == UPCOMING_SHOW) {
            try {
                final Date startDate = sdFormat.parse(cursor.getString(cursor.getColumnIndex("start_date")));
                final Date endDate = sdFormat.parse(cursor.getString(cursor.getColumnIndex("end_date")));
                final Date currentDate = new Date();

                String date = sdFormatDay.format(startDate);
                String startTime = sdFormatHour.format(startDate);
                String endTime = sdFormatHour.format(endDate);

                item.subtitle.setText(date + " - " + cursor.getString(cursor.getColumnIndex("place_name")));

                // Live only strictly between start and end: with start 20:00, end 22:00 and now
                // 21:00 the text becomes "• Live (20:00 - 22:00)" in the primary colour; at 22:00
                // or later it shows "(20:00 - 22:00)" in grey.
                if (startDate.before(currentDate) && endDate.after(currentDate)) {
                    //Show is ongoing
                    item.liveTitle.setText("• Live (" + startTime + " - " + endTime + ")");
                    item.liveTitle.setTextColor(context.getResources().getColor(R.color.primaryColor));
                } else {
                    item.liveTitle.setText("(" + startTime + " - " + endTime + ")");
                    item.liveTitle.setTextColor(context.getResources().getColor(R.color.greyAccentColor));
                }

            } catch (Exception e) {
                Log.d("", "Unable to parse date");
                item.subtitle.setText("");
                item.liveTitle.setText("");
            }
        }

        item.title.setText(cursor.getString(cursor.getColumnIndex("name")));

        String avatarURL = cursor.getString(cursor.getColumnIndex("avatar"));

        // A null avatar shows the built-in icon with CENTER_INSIDE so it isn't cropped; loaded
        // avatars use CENTER_CROP, only while the row still shows this avatar.
        item.avatar.setTag(UIHelper.changeImage(avatarURL));
        if (avatarURL != null) {
            imageLoader.loadImage(UIHelper.changeImage(avatarURL), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!imageUri.equals(item.avatar.getTag())) return;
                    item.avatar.setImageBitmap(getCircleBitmap(loadedImage));
                    item.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        } else {
            item.avatar.setImageResource(R.drawable.icon_music_purple);
            item.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Reads the "title" column of the cursor's current row, so the caller must have moved the
     * cursor to the row being classified; a non-null value means an upcoming show.
     */
    public int getItemViewType(Cursor cursor) {

        final String agendaItem = cursor.getString(cursor.getColumnIndex("title"));

        if (agendaItem != null) {
            return UPCOMING_SHOW;
        } else {
            return NO_SHOW;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the shared cursor to this position before returning it,
        // which the cursor overload relies on.
        Cursor cursor = (Cursor) getItem(position);
        return getItemViewType(cursor);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two ids that getItemViewType can return.
        return 2;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size that holds only the part of the source
     * falling inside a rounded rectangle with a 200 px corner radius.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 200;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so pixels outside the shape stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, so only the mask's alpha
        // matters, not its colour; a 400x400 source, whose 200 px corners meet, comes out as a
        // full circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
