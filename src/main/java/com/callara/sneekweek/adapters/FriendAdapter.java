/*
 * Backs a pinned-section friends list in which each Friend's type picks one of four row layouts.
 * getView inflates a layout and caches its views in the matching holder on first use, then rebinds
 * text, avatars and click handlers on every call. It relies on getViewTypeCount and
 * getItemViewType so that a recycled row carries the holder for its type. Avatars load
 * asynchronously through the shared loader and are cropped by getCircleBitmap. Nearby rows hand a
 * friend or spot to the MainInterface listener, and share rows persist a toggle through
 * FriendDataSource and redraw it with reloadShareLocationButton.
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.FriendDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.fragments.MainInterface;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class FriendAdapter extends ArrayAdapter<Friend> implements
        PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Static, so every FriendAdapter uses the same ImageLoader singleton and the caches configured
     * in the constructor.
     */
    private final static ImageLoader imageLoader = ImageLoader.getInstance();
    int layoutResourceId;
    Context context;
    private SpotDataSource spotDataSource;
    /**
     * Same list passed to the ArrayAdapter superclass; getItem indexes it directly, so positions
     * map straight onto it.
     */
    List<Friend> itemList = null;
    /**
     * Parses each friend's latest location sync string; a value that does not match this exact
     * pattern leaves the time label blank. One instance is reused for every row.
     */
    private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Turns a parsed time into relative wording in Dutch for the time label.
     */
    private PrettyTime prettyTime = new PrettyTime(new Locale("nl"));

    private final DisplayImageOptions options;
    /**
     * Receives the friend or spot chosen in a nearby row.
     */
    private MainInterface mListener;

    public FriendAdapter(Context context, int layoutResourceId,
                         List<Friend> friends, MainInterface listener) {
        super(context, layoutResourceId, friends);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.itemList = friends;
        this.mListener = listener;
        // Created once, so each nearby row looks up its spot without building a new data source
        // per bind.
        spotDataSource = new SpotDataSource(context);

        // Both caches mean a repeated avatar URL is not fetched again. resetViewBeforeLoading has
        // no view to clear with loadImage, so getView clears the avatar itself.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public Friend getItem(int pos) {
        return itemList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FriendNearbyHolder friendsNearbyHolder = null;
        FriendShareHolder friendShareHolder = null;
        SectionHolder sectionHolder = null;
        EmptyHolder emptyHolder = null;

        // The holder class is chosen from item.type, which must agree with getItemViewType;
        // ListView then only hands back a convertView inflated for the same type, so the casts in
        // the else branch get the right holder.
        final Friend item = getItem(position);

        // Item types: 0 = section, 1 = nearby friend, 2 = share location, 3 = empty
        if (row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            if (item.type == 0) {
                row = inflater.inflate(R.layout.list_section_agenda, parent, false);
                sectionHolder = new SectionHolder();
                sectionHolder.title = (OpenSansTextView) row.findViewById(R.id.agenda_section_title);
                row.setTag(sectionHolder);
            } else if (item.type == 1) {
                row = inflater.inflate(R.layout.list_item_friends_nearby, parent, false);
                friendsNearbyHolder = new FriendNearbyHolder();
                friendsNearbyHolder.title = (OpenSansTextView) row
                        .findViewById(R.id.friend_nearby_title);
                friendsNearbyHolder.subtitle = (OpenSansTextView) row
                        .findViewById(R.id.friend_nearby_subtitle);
                friendsNearbyHolder.avatar = (ImageView) row
                        .findViewById(R.id.friend_nearby_avatar);
                friendsNearbyHolder.time = (OpenSansTextView) row
                        .findViewById(R.id.friend_nearby_time);
                friendsNearbyHolder.wrapperView = (RippleView) row
                        .findViewById(R.id.nearby_friend_wrapper);
                row.setTag(friendsNearbyHolder);
            } else if (item.type == 2) {
                row = inflater.inflate(R.layout.list_item_friend_location, parent, false);
                friendShareHolder = new FriendShareHolder();
                friendShareHolder.title = (OpenSansTextView) row
                        .findViewById(R.id.friend_share_location_title);
                friendShareHolder.avatar = (ImageView) row
                        .findViewById(R.id.friend_share_location_avatar);
                friendShareHolder.shareLocationButton = (Button) row
                        .findViewById(R.id.friend_share_location_button);

                row.setTag(friendShareHolder);
            } else if (item.type == 3) {
                row = inflater.inflate(R.layout.list_item_empty, parent, false);
                emptyHolder = new EmptyHolder();
                emptyHolder.title = (OpenSansTextView) row.findViewById(R.id.empty_item);
                row.setTag(emptyHolder);
            }

        } else {

            if (item.type == 0) {
                sectionHolder = (SectionHolder) row.getTag();
            } else if (item.type == 1) {
                friendsNearbyHolder = (FriendNearbyHolder) row.getTag();
            } else if (item.type == 2) {
                friendShareHolder = (FriendShareHolder) row.getTag();
            } else if (item.type == 3) {
                emptyHolder = (EmptyHolder) row.getTag();
            }
        }

        if (item.type == 3) {
            emptyHolder.title.setText(item.getName());
        } else if (item.type == 0) {
            sectionHolder.title.setText(item.getName());
        } else if (item.type == 1) {
            friendsNearbyHolder.title.setText(item.getName());

            // The spot lookup decides only the fallback subtitle and the click target; the
            // subtitle text itself comes from the friend's own spot name.
            final Spot spot = spotDataSource.getSpotById(item.getNearbySpot());

            if (spot != null) {
                friendsNearbyHolder.subtitle.setText(item.getSpotName());
            } else {
                // When getSpotById returns null, the subtitle falls back to the fixed text
                // "Centrum".
                friendsNearbyHolder.subtitle.setText("Centrum");
            }

            // Any exception from parsing, for example a missing value or one in another format,
            // sets an empty label rather than leaving the time of whatever friend the recycled row
            // last showed.
            try {
                // Parse the latest location sync timestamp
                Date time = sd.parse(item.getLatest_location_sync());
                friendsNearbyHolder.time.setText(prettyTime.format(time));
            } catch (Exception e) {
                friendsNearbyHolder.time.setText("");
            }

            // Final copy, because the loader and click listeners run after this call returns.
            final FriendNearbyHolder holder = friendsNearbyHolder;

            // The avatar is delivered asynchronously to the captured holder; the tag keeps a late
            // load from landing in a row that was recycled for another friend.
            holder.avatar.setImageDrawable(null);
            holder.avatar.setTag(item);
            imageLoader.loadImage(item.getAvatar(), options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // The tag is compared by identity, so a row rebound to another Friend
                            // ignores this bitmap.
                            if (holder.avatar.getTag() == item) {
                                holder.avatar.setImageBitmap(getCircleBitmap(loadedImage));
                            }
                        }
                    });

            // The listener is replaced on every bind, so a recycled row never acts on the friend
            // it showed before.
            friendsNearbyHolder.wrapperView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d("LS", item.getLatitude() + "");
                    Log.d("LS", item.getLongitude() + "");
                    Log.d("LS", (spot != null ? spot.getName() : null) + "");

                    // A friend whose latitude and longitude are both non-null and non-empty is
                    // shown directly. Otherwise the click falls back to the spot, and with neither
                    // the click does nothing.
                    if ((item.getLatitude() != null &&
                            item.getLongitude() != null) &&
                            (!"".equals(item.getLongitude()) &&
                                    !"".equals(item.getLatitude()))) {
                        Log.d("LS", "Show nearby friend");

                        mListener.onNearbyFriendInteraction(item);
                        FragmentManager fm = ((MainActivity) context).getSupportFragmentManager();
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry
                        // after the listener has acted. The cast requires the context to be
                        // MainActivity.
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    } else if (spot != null){
                        Log.d("LS", "Show nearby spot");
                        mListener.onPopularSpotInteraction(spot);
                        FragmentManager fm = ((MainActivity) context).getSupportFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    }

                }
            });


        } else if (item.type == 2) {
            friendShareHolder.title.setText(item.getName());

            /**
             * Reload share location button
             */
            reloadShareLocationButton(friendShareHolder, item);

            final FriendShareHolder holder = friendShareHolder;

            // Cleared and tagged exactly as in the nearby row, so a late avatar load cannot land
            // on a recycled share row.
            holder.avatar.setImageDrawable(null);
            holder.avatar.setTag(item);
            imageLoader.loadImage(item.getAvatar(), options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            if (holder.avatar.getTag() == item) {
                                holder.avatar.setImageBitmap(getCircleBitmap(loadedImage));
                            }
                        }
                    });

            friendShareHolder.shareLocationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A new FriendDataSource is created on each click to store the toggled value.
                    FriendDataSource friendDataSource = new FriendDataSource(context);

                    // The flag is flipped on the Friend object itself and then stored. A later
                    // rebind of this row therefore reads the new state, and the button is redrawn
                    // at once through the captured holder.
                    if (item.getShareLocation()) {
                        item.setShareLocation(false);
                        friendDataSource.updateShareLocation(false, item);
                    } else {
                        item.setShareLocation(true);
                        friendDataSource.updateShareLocation(true, item);
                    }

                    reloadShareLocationButton(holder, item);
                }
            });
        }

        return row;
    }

    /**
     * Shares show the red background with "GEDEELD", and non-shares the plain one with "DEEL". A
     * null item or type 3 changes nothing. The holder must be a FriendShareHolder, which getView
     * builds only for type 2.
     */
    public void reloadShareLocationButton(FriendShareHolder friendShareHolder, Friend item) {
        if (item != null && item.type != 3) {
            if (item.getShareLocation()) {
                friendShareHolder.shareLocationButton
                        .setBackgroundResource(R.drawable.roundedbutton2_red);
                friendShareHolder.shareLocationButton.setText("GEDEELD");
            } else {
                friendShareHolder.shareLocationButton
                        .setBackgroundResource(R.drawable.roundedbutton2);
                friendShareHolder.shareLocationButton.setText("DEEL");
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the input, showing the avatar only inside a
     * rounded shape and transparent elsewhere; the input bitmap is left as it is.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts the output fully transparent, so pixels outside the mask stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        // Draws the mask; only the colour's full alpha matters. For a 400 by 400 avatar the
        // 200-pixel radii meet and make a full circle, while a larger image gets only rounded
        // corners.
        canvas.drawRoundRect(rectF, 200, 200, paint);

        // SRC_IN keeps avatar pixels only where the mask has already been drawn, cutting the image
        // to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;

    }

    @Override
    public int getViewTypeCount() {
        // SECTION / NEARBY / SHARE LOCATION / EMPTY
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads getType(), which getView expects to match the type field it branches on.
        return getItem(position).getType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section headers stay pinned at the top while scrolling.
        return viewType == 0;
    }

    /**
     * Views of a nearby-friend row, found once at inflation; the avatar's tag holds the Friend
     * currently bound to the row.
     */
    static class FriendNearbyHolder {
        ImageView avatar;
        OpenSansTextView title;
        OpenSansTextView subtitle;
        OpenSansTextView time;
        RippleView wrapperView;
    }

    static class SectionHolder {
        OpenSansTextView title;
    }

    static class EmptyHolder {
        OpenSansTextView title;
    }

    /**
     * Views of a share-location row, found once at inflation; the avatar's tag works the same way
     * as in the nearby row.
     */
    static class FriendShareHolder {
        ImageView avatar;
        OpenSansTextView title;
        Button shareLocationButton;
    }
}
