package com.callara.sneekweek.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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

/**
 * Binds article rows (columns "published", "title", "image") to list_item_article; newView builds
 * the holder once per recycled row and bindView refills it.
 */
public class ArticleAdapter extends CursorAdapter {

    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    private SimpleDateFormat sdFormat;
    private SimpleDateFormat sdFormatDay;
    private final DisplayImageOptions options;

    public ArticleAdapter(Context context, Cursor c) {
        super(context, c, 0);

        // Parses the stored "published" text; a value in any other shape throws and clears the
        // date text.
        sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Display form, e.g. "2015-08-14 20:30:00" becomes "14 August 2015" in the device locale.
        sdFormatDay = new SimpleDateFormat("d MMMM yyyy");
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .resetViewBeforeLoading(true)
                .build();
    }

    static class ItemHolder {
        OpenSansTextView articleTitle;
        OpenSansTextView articleDate;

        ImageView articleImage;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_article, parent, false);
        ItemHolder item = new ItemHolder();
        item.articleTitle = (OpenSansTextView) convertView.findViewById(R.id.article_title);
        item.articleDate = (OpenSansTextView) convertView.findViewById(R.id.article_date);
        item.articleImage = (ImageView) convertView.findViewById(R.id.article_image);
        convertView.setTag(item);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ItemHolder item = (ItemHolder) view.getTag();
        // Clears the image left over from the recycled row so it isn't shown until the new load
        // finishes.
        item.articleImage.setImageDrawable(null);

        String publishDate;
        try {
            // Any failure here, including a null column value, is caught below and the date view
            // is cleared, so it never keeps the text from the row it was recycled from.
            final Date date = sdFormat.parse(cursor.getString(cursor.getColumnIndex("published")));
            publishDate = sdFormatDay.format(date);
            item.articleDate.setText(publishDate);

        } catch (Exception e) {
            Log.d("Exception", "Unable to parse date");
            item.articleDate.setText("");
        }

        item.articleTitle.setText(cursor.getString(cursor.getColumnIndex("title")));

        String backgroundImageURL = cursor.getString(cursor.getColumnIndex("image"));

        // The listener writes into the holder it captured, only while the view still shows this
        // image; a slow load can finish after the view was rebound to another row.
        item.articleImage.setTag(UIHelper.changeImage(backgroundImageURL));
        imageLoader.loadImage(UIHelper.changeImage(backgroundImageURL), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(item.articleImage.getTag())) item.articleImage.setImageBitmap(loadedImage);
            }
        });
    }
}
