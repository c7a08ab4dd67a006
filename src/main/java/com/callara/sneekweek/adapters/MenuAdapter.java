/*
 * Fills the side menu with one row per Constants.Views entry, each with a title string, a
 * background image and an icon. The constructor decodes all sixteen bitmaps from resources at once
 * and keeps them in public fields. getView then only picks the matching pair for the row's enum
 * constant and never decodes while the list scrolls. Every row uses the one layout passed in and
 * is recycled through a MenuHolder stored as the view's tag.
 */
package com.callara.sneekweek.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callara.sneekweek.R;
import com.callara.sneekweek.helpers.Constants;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<Constants.Views> {

    /**
     * A background and an icon for each of the eight menu entries, decoded once and held for as
     * long as the adapter is.
     */
    public Bitmap artistBG = null;
    public Bitmap artistIcon = null;
    public Bitmap clubBG = null;
    public Bitmap clubIcon = null;
    public Bitmap restaurantBG = null;
    public Bitmap restaurantIcon = null;
    public Bitmap activityBG = null;
    public Bitmap activityIcon = null;
    public Bitmap agendaBG = null;
    public Bitmap agendaIcon = null;
    public Bitmap actionBG = null;
    public Bitmap actionIcon = null;
    public Bitmap newsBG = null;
    public Bitmap newsIcon = null;
    public Bitmap aboutBG = null;
    public Bitmap aboutIcon = null;

    int layoutResourceId;
    Context context;

    /**
     * Same list passed to the superclass; getItem and getView index it directly.
     */
    List<Constants.Views> menuList = null;

    public MenuAdapter(Context context, int layoutResourceId, List<Constants.Views> menuList) {
        super(context, layoutResourceId, menuList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.menuList = menuList;

        // All sixteen decodes run on the thread that creates the adapter, so construction takes
        // longer but binding a row is only an assignment.
        artistBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_artists);
        artistIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_artists);
        clubBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_club);
        clubIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_clubs);
        restaurantBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_restaurant);
        restaurantIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_restaurant);
        activityBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_activities);
        activityIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_activities);
        agendaBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_agenda);
        agendaIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_agenda);
        actionBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_actions);
        actionIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_actions);
        newsBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_news);
        newsIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_news);
        aboutBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_about);
        aboutIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_icon_about);
    }

    @Override
    public Constants.Views getItem(int pos) {
        return menuList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MenuHolder menuHolder;

        // A null convertView means a fresh row, so the single layout is inflated and its views
        // cached in the tag. Otherwise the tag from the earlier inflation is reused, which is safe
        // because every row has the same layout.
        if (row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            menuHolder = new MenuHolder();
            menuHolder.backgroundView = row.findViewById(R.id.menu_background_view);
            menuHolder.backgroundImage = (ImageView) row
                    .findViewById(R.id.menu_background_image);
            menuHolder.menuTitle = (TextView) row.findViewById(R.id.menu_title);
            menuHolder.iconImage = (ImageView) row.findViewById(R.id.menu_icon);
            row.setTag(menuHolder);
        } else {
            menuHolder = (MenuHolder) row.getTag();
        }

        // Each listed constant sets the title, background and icon together. That is needed
        // because a recycled row would otherwise keep the images of the entry it showed before.
        switch(menuList.get(position)) {
            case ARTIST:
                menuHolder.menuTitle.setText(R.string.menu_title_artist);
                menuHolder.backgroundImage.setImageBitmap(artistBG);
                menuHolder.iconImage.setImageBitmap(artistIcon);
                break;
            case NIGHTLIFE:
                menuHolder.menuTitle.setText(R.string.menu_title_nightlife);
                menuHolder.backgroundImage.setImageBitmap(clubBG);
                menuHolder.iconImage.setImageBitmap(clubIcon);
                break;
            case RESTAURANTS:
                menuHolder.menuTitle.setText(R.string.menu_title_restaurants);
                menuHolder.backgroundImage.setImageBitmap(restaurantBG);
                menuHolder.iconImage.setImageBitmap(restaurantIcon);
                break;
            case ACTIVITIES:
                menuHolder.menuTitle.setText(R.string.menu_title_activities);
                menuHolder.backgroundImage.setImageBitmap(activityBG);
                menuHolder.iconImage.setImageBitmap(activityIcon);
                break;
            case AGENDA:
                menuHolder.menuTitle.setText(R.string.menu_title_agenda);
                menuHolder.backgroundImage.setImageBitmap(agendaBG);
                menuHolder.iconImage.setImageBitmap(agendaIcon);
                break;
            case ACTIONS:
                menuHolder.menuTitle.setText(R.string.menu_title_actions);
                menuHolder.backgroundImage.setImageBitmap(actionBG);
                menuHolder.iconImage.setImageBitmap(actionIcon);
                break;
            case NEWS:
                menuHolder.menuTitle.setText(R.string.menu_title_news);
                menuHolder.backgroundImage.setImageBitmap(newsBG);
                menuHolder.iconImage.setImageBitmap(newsIcon);
                break;
            case ABOUT:
                menuHolder.menuTitle.setText(R.string.menu_title_about);
                menuHolder.backgroundImage.setImageBitmap(aboutBG);
                menuHolder.iconImage.setImageBitmap(aboutIcon);
                break;
            // Any other constant leaves the row showing whatever it last displayed.
            default:
                break;
        }


        return row;
    }



    /**
     * View references looked up once per inflated row so rebinding skips findViewById.
     */
    static class MenuHolder {
        View backgroundView;
        ImageView backgroundImage;
        TextView menuTitle;
        ImageView iconImage;
    }
}
