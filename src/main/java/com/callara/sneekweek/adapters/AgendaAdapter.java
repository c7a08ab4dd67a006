/*
 * Binds Agenda entries into a list with pinned section headers: entries whose list type is 1
 * become header rows showing a title that stick to the top while scrolling, and all others become
 * item rows. For item rows, the spot and artist are read from SpotDataSource on every bind, and
 * agendaType decides the layout, which texts are filled, what a tap opens and what the add button
 * does. The add button writes the added flag through AgendaDataSource and mirrors it onto the
 * in-memory Agenda; in MY_AGENDA it removes the entry and refreshes the list. Artist avatars load
 * asynchronously and are cropped by getCircleBitmap before display.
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

import com.andexert.library.RippleView;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.fragments.MainInterface;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.helpers.UIHelper;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.subclass.OpenSansTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class AgendaAdapter extends ArrayAdapter<Agenda> implements PinnedSectionListView.PinnedSectionListAdapter {
	//Define variables and constants
	int layoutResourceId;
	Context context;
	List<Agenda> itemList = null;
    /**
     * Must stay fixed once rows exist: it picks the item layout only at inflation, and the spot
     * layout has no subtitle view, so a recycled spot-style row later bound as AGENDA or MY_AGENDA
     * would have a null subtitle.
     */
    public int agendaType;
    private MainInterface mListener;
	private SpotDataSource spotDataSource;
	private AgendaDataSource agendaDataSource;
	/**
	 * Shared ImageLoader singleton; it must be initialized with a configuration before the first
	 * avatar load, or loadImage throws.
	 */
	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options;


	/**
	 * The format of the string which we get back from the database.
	 */
	private SimpleDateFormat sd;

	/**
	 *  The format of the string which we want to display
	 */
	private SimpleDateFormat hourFormatting;

    /**
     * Values for agendaType. AGENDA and MY_AGENDA rows show the spot name as subtitle; SPOT_AGENDA
     * and ARTIST_AGENDA use the spot layout, which has none.
     */
    public static final int AGENDA = 0;
    public static final int MY_AGENDA = 1;
    public static final int SPOT_AGENDA = 2;
    public static final int ARTIST_AGENDA = 3;

	public AgendaAdapter(Context context, int layoutResourceId, List<Agenda> itemList, int agendaType, MainInterface mListener) {
		super(context, layoutResourceId, itemList);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.itemList = itemList;
        this.agendaType = agendaType;
        this.mListener = mListener;

		//Instantiate DataSources
		this.spotDataSource = new SpotDataSource(context);
		this.agendaDataSource = new AgendaDataSource(context);

		//Initialize dateformat
		this.sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.hourFormatting = new SimpleDateFormat("HH:mm");

		// Initialize display options for the ImageLoader
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * Get the current item by the global position
	 */
	@Override
	public Agenda getItem(int pos) {
		return itemList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get the current view to render
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemHolder itemHolder = null;
		SectionHolder sectionHolder = null;

		// Read before inflation because its list type decides whether a header or an item layout
		// is inflated.
		final Agenda item = getItem(position);

		if (row == null) {
			//Inflate the view
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			//Assign the holder (list type 1 is a section header)
			if (item.getListType() == 1) {
				row = inflater.inflate(R.layout.list_section_agenda, parent, false);
				sectionHolder = new SectionHolder();
				sectionHolder.title = (OpenSansTextView) row.findViewById(R.id.agenda_section_title);

				row.setTag(sectionHolder);
			} else {
                // Spot-style rows leave subtitle null; the later subtitle step runs only for
                // AGENDA and MY_AGENDA, so it never touches that null.
                if(agendaType == SPOT_AGENDA || agendaType == ARTIST_AGENDA) {
                    row = inflater.inflate(R.layout.list_item_agenda_spot, parent, false);

                    //Initialize views for data holder
                    itemHolder = new ItemHolder();
                    itemHolder.title = (OpenSansTextView) row.findViewById(R.id.agenda_artist_title);
                    itemHolder.time = (OpenSansTextView) row.findViewById(R.id.agenda_artist_subtitle);
                    itemHolder.avatar = (ImageView) row.findViewById(R.id.agenda_artist_avatar);
                    itemHolder.addedButton = (ImageView) row.findViewById(R.id.agenda_artist_add);
                    itemHolder.wrapperView = (RippleView) row.findViewById(R.id.agenda_wrapper_view);
                } else {
                    row = inflater.inflate(layoutResourceId, parent, false);
                    //Initialize views for data holder
                    itemHolder = new ItemHolder();
                    itemHolder.title = (OpenSansTextView) row.findViewById(R.id.agenda_artist_title);
                    itemHolder.subtitle = (OpenSansTextView) row.findViewById(R.id.agenda_artist_subtitle);
                    itemHolder.time = (OpenSansTextView) row.findViewById(R.id.agenda_artist_time);
                    itemHolder.avatar = (ImageView) row.findViewById(R.id.agenda_artist_avatar);
                    itemHolder.addedButton = (ImageView) row.findViewById(R.id.agenda_artist_add);
                    itemHolder.wrapperView = (RippleView) row.findViewById(R.id.agenda_wrapper_view);
                }

				row.setTag(itemHolder);
			}
		} else {
			// ListView hands back only rows of the same view type, which getItemViewType takes
			// from the list type, so the tag holds the matching holder class here.
			if (item.getListType() == 1) {
				sectionHolder = (SectionHolder) row.getTag();
			} else {
				itemHolder = (ItemHolder) row.getTag();
			}
		}

		//Use list type to fill the list
		if (item.getListType() == 1) {
			sectionHolder.title.setText(item.getTitle());
		} else {
            //Clear the avatar
            itemHolder.avatar.setImageDrawable(null);

            //Get the spot and the artist
            final Spot spot = spotDataSource.getSpotById(item.getSpotId());
            final Spot artist = spotDataSource.getSpotById(item.getArtistId());


            // In ARTIST_AGENDA the title shows the spot's name, or nothing when the spot is
            // missing; other types show the entry's own title.
            if(agendaType == AgendaAdapter.ARTIST_AGENDA) {
                if(spot != null) itemHolder.title.setText(spot.getName());
                else itemHolder.title.setText("");
            } else {
                itemHolder.title.setText(item.getTitle());
            }

			//Parse the datetimes to get the hours
            String parsedStart = null;
            String parsedEnd = null;
			// Any failure, such as a missing date or an unparsable string, leaves one or both
			// values null. For times 21:30:00 to 23:00:00 the row shows (21:30 - 23:00); if only
			// the end fails, the parsed start is discarded too and the text is cleared.
			try {
                parsedStart = hourFormatting.format(sd.parse(item.start_date.getDate()));//start date
                parsedEnd = hourFormatting.format(sd.parse(item.end_date.getDate()));//end date
			} catch (Exception e) {
				Log.d("", "Unable to parse date");
			}

			//Check if does not contain error, cannot parse the date
			if (parsedStart != null && parsedEnd != null) {
				itemHolder.time.setText("(" + (parsedStart) + " - " + (parsedEnd) + ")");
			} else {
                itemHolder.time.setText("");
			}

            if(agendaType == AgendaAdapter.AGENDA || agendaType == AgendaAdapter.MY_AGENDA) {
                if(spot != null) {
                    itemHolder.subtitle.setText("" + spot.getName());
                } else {
                    itemHolder.subtitle.setText("");
                }
            }

            // Outside MY_AGENDA the icon follows the added flag, 1 for added and any other value
            // for not added; in MY_AGENDA every row shows the delete icon.
            if(agendaType != AgendaAdapter.MY_AGENDA) {
                if(item.getAdded() == 1) {
                    itemHolder.addedButton.setImageResource(R.drawable.icon_agenda_added);
                } else {
                    itemHolder.addedButton.setImageResource(R.drawable.icon_agenda_add);
                }
            } else {
                itemHolder.addedButton.setImageResource(R.drawable.icon_agenda_delete);
            }

            //Rounded Image for avatar, set only while the row still shows this item
            final ItemHolder holder = itemHolder;
            // The match is by reference, so only this exact Agenda object, not an equal copy, lets
            // a late result reach the row.
            holder.avatar.setTag(item);
            // ARTIST_AGENDA rows, rows with no artist and artists without an avatar URL all get
            // the clock icon, centered without cropping.
            if(artist != null && agendaType != ARTIST_AGENDA) {
                if(artist.getAvatar() != null) {
                    imageLoader.loadImage(artist.getAvatar(), options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null && holder.avatar.getTag() == item) {
                                holder.avatar.setImageBitmap(getCircleBitmap(loadedImage));
                                holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    });
                } else {
                    //Nothing to put in the imageview, so let make use of the default photo
                    holder.avatar.setImageResource(R.drawable.icon_clock);
                    holder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            } else {
                itemHolder.avatar.setImageResource(R.drawable.icon_clock);
                itemHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            //Need an OnClick on the Ripple Wrapper View
            itemHolder.wrapperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(agendaType == ARTIST_AGENDA) {
                        if(spot != null) {
                            mListener.onSpotItemInteraction(spot, true);
                        }
                    } else {
                        if (artist != null) {
                            mListener.onSpotItemInteraction(artist, true);
                        } else if (agendaType != SPOT_AGENDA) {
                            if (spot != null) {
                                mListener.onSpotItemInteraction(spot, true);
                            }
                        }
                    }
                }
            });

            //Get the added information
            itemHolder.addedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(agendaType != AgendaAdapter.MY_AGENDA) {
                        Log.d("Agenda ADDED", "" + item.getAdded());
                        if(item.getAdded() == 0) {
                            agendaDataSource.setItemAdded(item.getId(), 1);
                            item.setAdded(1);
                            UIHelper.showItemAddedToAgenda(context);
                            holder.addedButton.setImageResource(R.drawable.icon_agenda_added);
                            AnalyticsHelper.sendScreen("Agenda added", "Agenda", item.getId() + " " + item.getTitle());
                        } else {
                            agendaDataSource.setItemAdded(item.getId(), 0);
                            item.setAdded(0);
                            UIHelper.showItemDeletedFromAgenda(context);
                            holder.addedButton.setImageResource(R.drawable.icon_agenda_add);
                            AnalyticsHelper.sendScreen("Agenda removed", "Agenda", item.getId() + " " + item.getTitle());
                        }
                    } else {
                        agendaDataSource.setItemAdded(item.getId(), 0);
                        // ArrayAdapter keeps the list passed to its constructor, so this removal
                        // also shrinks its count. position was captured at bind time;
                        // notifyDataSetChanged rebinds the visible rows so their listeners capture
                        // the shifted positions.
                        itemList.remove(position);
                        UIHelper.showItemDeletedFromAgenda(context);
                        AnalyticsHelper.sendScreen("Agenda removed", "Agenda", item.getId() + " " + item.getTitle());
                        notifyDataSetChanged();
                    }
                }
            });
		}

		return row;

	}

    /**
     * Draws an opaque rounded rectangle the size of the input, then draws the input with SRC_IN so
     * only its pixels inside that shape survive and the rest stay transparent. Only the paint's
     * alpha matters under SRC_IN, not its gray. With a 200-pixel corner radius, a square of up to
     * 400 pixels per side comes out as a circle, while a 600-pixel square keeps straight edges
     * with 200-pixel rounded corners.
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
    /**
     * Handles the holders for the sections
     */
    static class SectionHolder {
        OpenSansTextView title;
    }

	/**
	 * Pairs data with corresponding views
	 */
	static class ItemHolder {
		OpenSansTextView title;
		OpenSansTextView subtitle;
		OpenSansTextView time;
		ImageView avatar;
        ImageView addedButton;
        RippleView wrapperView;
	}

	/**
	 * Two view types: 0 for item rows and 1 for headers. getItemViewType returns the list type as
	 * is, so every entry's list type must be 0 or 1, the range ListView accepts for this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getListType();
	}

	/**
	 * Type 1 header rows are the ones PinnedSectionListView keeps pinned at the top.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
