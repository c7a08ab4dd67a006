/*
 * Binds popular-spot rows from a cursor into list items that show a name, a localized type, a
 * friend count, a background image and a popularity bar. bindView fills the holder made by newView
 * and starts an image load guarded by the view's tag. It then sizes the bar from the "popularity"
 * column relative to the screen width. That width is kept in the shared indexWidth field, which
 * getView reads right after the base getView has run bindView for the same position, and then sets
 * on the bar again.
 */
package com.callara.sneekweek.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callara.sneekweek.R;
import com.callara.sneekweek.helpers.UIHelper;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PopularSpotAdapter extends CursorAdapter {

    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options;

    /**
     * Bar width in pixels from the most recent bindView; it is meaningful only for the row that
     * was just bound.
     */
    private int indexWidth = 0;

    public PopularSpotAdapter(Context context, Cursor c) {
        super(context, c, 0);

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
        OpenSansTextView type;
        OpenSansTextView friendCount;
        ImageView backgroundImage;
        LinearLayout popularityWrapper;
        View popularityIndex;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_popular_spot, parent, false);
        ItemHolder item = new ItemHolder();
        item.title = (OpenSansTextView) convertView.findViewById(R.id.popular_spot_title);
        item.backgroundImage = (ImageView) convertView.findViewById(R.id.popular_spot_background);
        item.type = (OpenSansTextView) convertView.findViewById(R.id.popular_spot_type);
        item.popularityWrapper = (LinearLayout) convertView.findViewById(R.id.popular_spot_indication);
        item.popularityIndex = convertView.findViewById(R.id.popular_spot_index);
        item.friendCount = (OpenSansTextView) convertView.findViewById(R.id.popular_spot_friend);
        convertView.setTag(item);
        return convertView;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        final ItemHolder item = (ItemHolder) view.getTag();
        // Clears the recycled picture and shows the grey accent colour behind the image until the
        // new one arrives.
        item.backgroundImage.setImageDrawable(null);
        item.backgroundImage.setBackgroundColor(context.getResources().getColor(R.color.greyAccentColor));

        item.title.setText(cursor.getString(cursor.getColumnIndex("name")));

        String spotType = cursor.getString(cursor.getColumnIndex("type"));
        // Types other than the four mapped below keep this literal default.
        String type = "Plein";

        if (spotType.equals("cafe")) {
            type = context.getResources().getString(R.string.type_cafe);
        } else if (spotType.equals("plaza")) {
            type = context.getResources().getString(R.string.type_plaza);
        } else if (spotType.equals("activity")) {
            type = context.getResources().getString(R.string.type_activity);
        } else if (spotType.equals("restaurant")) {
            type = context.getResources().getString(R.string.type_restaurant);
        }

        item.type.setText(type);

        int amount = cursor.getInt(cursor.getColumnIndex("friend_count"));

        // The singular form is used only for exactly one; zero and larger counts take the plural.
        if (amount == 1) item.friendCount.setText(amount + " vriend");
        else item.friendCount.setText(amount + " vrienden");

        String backgroundImageURL = cursor.getString(cursor.getColumnIndex("image"));

        // Shown only while the row still shows this image; a slow load can finish after the view
        // was rebound to another spot.
        item.backgroundImage.setTag(UIHelper.changeImage(backgroundImageURL));
        imageLoader.loadImage(UIHelper.changeImage(backgroundImageURL), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(item.backgroundImage.getTag())) item.backgroundImage.setImageBitmap(loadedImage);
            }
        });

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        float scale = context.getResources().getDisplayMetrics().density;
        Double percentage = cursor.getDouble(cursor.getColumnIndex("popularity"));

        // 80 dp converted to pixels, plus 0.5, which is subtracted from the screen width to give
        // the widest possible bar.
        float padding = 80 * context.getResources().getDisplayMetrics().density + 0.5f;
        int maxSize = (int) (size.x - padding);

        // "popularity" is read as a percentage of maxSize: on a 1080 px wide screen at density 3,
        // padding is 240.5, maxSize is 839, and a popularity of 50 gives floor(419.5) = 419 px.
        indexWidth = (int) Math.floor(maxSize * (percentage / 100));

        // The cast assumes the bar sits in a LinearLayout; setting the params again makes the new
        // width take effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.popularityIndex.getLayoutParams();
        params.width = indexWidth;
        item.popularityIndex.setLayoutParams(params);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // first let the base implementation instantiate the view
        final View result = super.getView(position, convertView, parent);

        // then apply the last computed index width
        LinearLayout popularityWrapper = (LinearLayout) result.findViewById(R.id.popular_spot_indication);
        View popularityIndex = result.findViewById(R.id.popular_spot_index);

        // indexWidth holds this position's value at this point because the base getView calls
        // bindView, which sets it, before returning.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)popularityIndex.getLayoutParams();
        params.width = indexWidth;
        popularityIndex.setLayoutParams(params);

        return result;
    }
}
